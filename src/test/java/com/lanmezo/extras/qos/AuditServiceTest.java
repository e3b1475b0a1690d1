/*
 * Drives the audit service under Robolectric against a local fake backend and records each audit
 * event posted on the SDK bus as a short string, so a test can compare the exact order of steps.
 * setUp starts the simulated process, resets the native layer, starts the backend and registers
 * the recorder; tearDown undoes this and clears the service's static instance, so no session
 * carries over to the next test. Each test starts the service through start(), then advances the
 * main looper so the timed steps run. The tests cover a full run with upload, an abort from the
 * notification, a start while the SDK is busy, and an unreachable cloud.
 */
package com.lanmezo.extras.qos;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import net.midanex.sdk.Jni;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.bus.Subscribe;
import net.midanex.sdk.Room;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.Backend;
import testing.AndroidProcess;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class AuditServiceTest {

    /** AuditEvents as posted: "Started", "HardwareStep ACTIVE", "sample SUCCESS/SUCCESS"… */
    private final List<String> events = new ArrayList<>();
    /**
     * Sample events become "sample local/remote", other step events "TaskClass STATE", and
     * anything else its simple class name, such as "Started", "Finished" or "Aborted".
     */
    private final Object recorder = new Object() {
        @Subscribe
        public void on(AuditEvent event) {
            if (event instanceof AuditEvent.Step.Call) {
                AuditEvent.Step.Call call = (AuditEvent.Step.Call) event;
                events.add("sample " + call.getLocalStatus() + "/" + call.getRemoteStatus());
            } else if (event instanceof AuditEvent.Step) {
                QualityCheck task = ((AuditEvent.Step) event).getTask();
                events.add(task.getClass().getSimpleName() + " " + task.getState());
            } else {
                events.add(event.getClass().getSimpleName());
            }
        }
    };
    private Application app;
    private Backend backend;
    private ServiceController<AuditService> controller;

    @Before
    public void setUp() throws Exception {
        app = (Application) AndroidProcess.start();
        // Reset here and again in tearDown, so native state such as an active call id is not
        // carried from one test to the next.
        Jni.reset();
        backend = Backend.start();
        Rtcc.instance().bus().register(recorder);
        // Granted before any test starts the service, so the permission is already in place when
        // the audit runs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @After
    public void tearDown() throws Exception {
        Rtcc.instance().bus().unregister(recorder);
        // controller is set only once start() ran; the service instance is taken off the bus too,
        // so a later test's events can't reach it.
        if (controller != null) Rtcc.instance().bus().unregister(controller.get());
        backend.stop();
        Jni.reset();
        // Needed because the session outlives the destroyed service, as the first test shows with
        // getCurrentSession after destroy.
        AuditService.clearInstance();
    }

    /** Starts the audit as an app does; Android hands the intent to the service. */
    private AuditService start() {
        // AuditService.start only queues the intent on the shadow application;
        // getNextStartedService takes it back, and create().startCommand(0, 1) runs onCreate and
        // onStartCommand with flags 0 and start id 1.
        AuditService.start(app);
        controller = Robolectric.buildService(AuditService.class, shadowOf(app).getNextStartedService());
        return controller.create().startCommand(0, 1).get();
    }

    private void networkType(int type) {
        // LTE is uploaded as "MOBILE_4G"; UMTS, a 3G type, gives a WARNING network type status in
        // the last test.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(type);
    }

    @Test
    public void auditRunsEveryStepAndUploadsTheReport() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3 GiB, 3,221,225,472 bytes, and is expected unchanged as hardwareTotalRam.
        memory.totalMem = 3L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        shadowOf((BatteryManager) app.getSystemService(Context.BATTERY_SERVICE))
                .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        networkType(TelephonyManager.NETWORK_TYPE_LTE);

        AuditService service = start();
        QualityReport report = AuditService.getCurrentSession();
        // Waiting until the call step is ACTIVE first means its timers exist when virtual time is
        // advanced.
        Wait.until(() -> report.callStep.hasState(QualityReport.State.ACTIVE));
        // The call is placed after 400 ms, then sampled every 500 ms until 60 samples are kept.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
        // "Finished" is posted last, after the stats step, so once it appears the upload is in the
        // fake backend.
        Wait.until(() -> events.contains("Finished"));

        // Expected sequence: 8 events up to the call step, 60 samples, then 4 more, 72 entries in
        // all.
        List<String> expected = new ArrayList<>(List.of("Started", "HardwareStep ACTIVE", "HardwareStep DONE",
                "CameraStep ACTIVE", "CameraStep DONE", "NetworkStep ACTIVE", "NetworkStep DONE",
                "HistoryQualityCheck ACTIVE"));
        expected.addAll(Collections.nCopies(60, "sample SUCCESS/SUCCESS"));
        expected.addAll(List.of("HistoryQualityCheck DONE", "StatsStep ACTIVE", "StatsStep DONE", "Finished"));
        assertEquals(expected, events);
        // No active call id means the call was hung up when the call step ended.
        assertNull(Jni.activeCallId());

        JSONObject sent = backend.qos.reports.get(0);
        assertEquals(3L << 30, sent.getLong("hardwareTotalRam"));
        assertEquals(80, sent.getInt("hardwareBatteryLevel"));
        assertTrue(sent.getBoolean("cameraFlashlight"));
        assertEquals("FAILURE", sent.getString("cameraStatus"));
        assertEquals("MOBILE_4G", sent.getString("networkType"));
        assertEquals("prod", sent.getString("networkPlatform"));
        assertEquals(25, sent.getInt("networkLatency"));
        assertEquals("SUCCESS", sent.getString("callStatus"));
        assertEquals(60, sent.getJSONArray("nqi").length());
        // The overall status is the worst step result, so the FAILURE camera status alone makes it
        // FAILURE.
        assertEquals("FAILURE", sent.getString("status"));
        // The message is passed as the assertion message, so a mismatch shows the whole text.
        assertTrue(report.statsStep.message, report.statsStep.message.endsWith("received: FAILURE"));

        // Android destroys the service that stopped itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // After destroy the service is idle, yet the finished report stays reachable until
        // clearInstance drops it.
        controller.destroy();
        assertTrue(AuditService.isIdle());
        assertSame(report, AuditService.getCurrentSession());
        AuditService.clearInstance();
        assertNull(AuditService.getCurrentSession());
    }

    @Test
    public void stopActionOfTheNotificationAbortsTheAudit() throws Exception {
        AuditService service = start();
        QualityReport report = AuditService.getCurrentSession();
        Wait.until(() -> report.callStep.hasState(QualityReport.State.ACTIVE));
        // Two seconds is past the 400 ms call placement, so a call is active when the stop action
        // is sent.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(Jni.activeCallId());

        // Action 0 of the foreground notification is the stop action; sending its PendingIntent
        // and idling the looper makes the service ask to be stopped.
        shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();
        shadowOf(getMainLooper()).idle();
        assertEquals(AuditService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        // A further minute of virtual time shows nothing runs after the abort: no more samples, no
        // stats step, no upload.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));

        assertEquals(List.of("sample SUCCESS/SUCCESS", "HistoryQualityCheck ABORTED", "Aborted"),
                events.subList(events.size() - 3, events.size()));
        assertTrue(report.hasState(QualityReport.State.ABORTED));
        assertNull(Jni.activeCallId());
        assertTrue(AuditService.isIdle());
        assertTrue(backend.qos.reports.isEmpty());
    }

    @Test
    public void startWhileRtccIsNotIdleAbortsAtTheNetworkStep() throws Exception {
        // A connected Rtcc makes the audit non-idle before it starts.
        Rtcc.instance().connect(Room.builder("app", "user").environment("prod"));
        assertFalse(AuditService.isIdle());

        AuditService service = start();
        Wait.until(() -> events.contains("Aborted"));

        // The first five events are "Started" and the hardware and camera steps; the network step
        // aborts and no later step runs.
        assertEquals(List.of("NetworkStep ACTIVE", "NetworkStep ABORTED", "Aborted"), events.subList(5, events.size()));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(Jni.activeCallId());
    }

    /** A connection error ends the network step and skips the call step. */
    @Test
    public void unreachableCloudSkipsTheCallAndStillReports() throws Exception {
        // With the cloud unreachable the network step still finishes, but the call step is aborted
        // without samples.
        Jni.setReachable(false);
        networkType(TelephonyManager.NETWORK_TYPE_UMTS);

        start();
        Wait.until(() -> events.contains("Finished"));

        assertEquals(List.of("NetworkStep ACTIVE", "NetworkStep DONE", "HistoryQualityCheck ABORTED",
                "StatsStep ACTIVE", "StatsStep DONE", "Finished"), events.subList(5, events.size()));
        JSONObject sent = backend.qos.reports.get(0);
        // Latency stays -1 when it was never measured, and scores FAILURE.
        assertEquals(-1, sent.getInt("networkLatency"));
        // toQualityStatus: UNDEFINED (unknown RAM) gives no status.
        assertEquals("WARNING", sent.getString("networkTypeStatus"));
        assertEquals("FAILURE", sent.getString("networkLatencyStatus"));
        // An empty sample history scores FAILURE, as QualityCheckTest shows.
        assertEquals("FAILURE", sent.getString("callStatus"));
        assertFalse(sent.has("hardwareTotalRamStatus"));
    }
}
