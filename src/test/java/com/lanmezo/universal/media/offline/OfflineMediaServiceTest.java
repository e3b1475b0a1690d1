/*
 * Tests OfflineMediaService, which uploads a list of file and content URIs into a backend upload
 * session. The service is driven by start intents and by the actions on its foreground
 * notification. Each UploadProgressEvent is recorded as "running current/total title", so the log
 * shows the counters and the notification title at that moment. start passes the usecase,
 * reference, object id and URI list as extras. press taps a notification action through its
 * broadcast receiver and delivers the resulting start intent. deliver calls onStartCommand with
 * rising start ids. The backend records each session and the parts of its files.
 */
package com.lanmezo.universal.media.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lanmezo.universal.Core;
import com.lanmezo.universal.api.Environment;
import com.lanmezo.universal.internal.ui.NotificationChannels;

import net.midanex.sdk.Rtcc;
import net.midanex.sdk.bus.Subscribe;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.Backend;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import backend.OfflineRoutes;
import testing.AndroidProcess;
import testing.Reach;
import testing.Wait;

@RunWith(RobolectricTestRunner.class)
public class OfflineMediaServiceTest {
    /**
     * The foreground notification's id; title() and press both look the notification up by it.
     */
    private static final int ID = NotificationChannels.OFFLINE_MEDIA_UPLOADER.notificationId();

    private Application app;
    private Backend backend;
    private ShadowNotificationManager notifications;
    private ServiceController<OfflineMediaService> service;
    /**
     * Incremented by deliver, so each onStartCommand call gets a new start id.
     */
    private int startId;
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onProgress(UploadProgressEvent event) {
        // The title is read when the event arrives, pairing each progress step with what the
        // notification shows.
        events.add(event.isRunning() + " " + event.getCurrent() + "/" + event.getTotal() + " " + title());
    }

    @Before
    public void setUp() throws Exception {
        app = (Application) AndroidProcess.start();
        backend = Backend.start();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Rtcc.instance().bus().register(this);
    }

    @After
    public void tearDown() throws Exception {
        Rtcc.instance().bus().unregister(this);
        backend.stop();
    }

    @Test
    public void uploadsEachFileInOrderThenStops() throws Exception {
        Reach.signedInAgent();
        // A gallery's content URI (OfflineFiles copies it) and a file URI.
        Uri photo = Uri.parse("content://media/external/images/photo.jpg");
        // The shadow resolver serves these bytes whenever the photo URI is opened.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream("jpeg bytes".getBytes()));
        start(photo, file("notes.txt", "text"));

        Wait.until(() -> shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        // One running event per file, then a final event with running false that stays at 2/2.
        assertEquals(Arrays.asList("true 1/2 Uploading files 1/2", "true 2/2 Uploading files 2/2",
                "false 2/2 Uploading files 2/2"), events);
        String id = backend.offline.sessions.keySet().iterator().next();
        JSONObject session = backend.offline.sessions.get(id);
        // The session holds the file count and the three values passed as extras by start.
        assertEquals("2 usecase-1 ref obj-9", session.getInt("file-count") + " " + session.getString("usecase")
                + " " + session.getString("reference") + " " + session.getString("object-id"));
        Map<String, OfflineRoutes.Part> files = backend.offline.files.get(id);
        // Parts are keyed by their 1-based position in the URI list; the content URI keeps its
        // last path segment as the file name.
        assertEquals("photo.jpg image/jpeg jpeg bytes", describe(files.get("1")));
        assertEquals("notes.txt text/plain text", describe(files.get("2")));
    }

    @Test
    public void pauseHoldsTheNextFileUntilResumed() throws Exception {
        Reach.signedInAgent();
        start(file("a.jpg", "a"), file("b.jpg", "b"));
        press("Pause");
        // The title changes at once; "Upload paused" follows, and by then the session exists but
        // holds no file.
        assertEquals("Pausing upload", title());

        Wait.until(() -> "Upload paused".equals(title()));
        String id = backend.offline.sessions.keySet().iterator().next();
        assertTrue(backend.offline.files.get(id).isEmpty());
        press("Resume");

        // After Resume both files are sent and the final, non-running event reports 2/2.
        Wait.until(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals(2, backend.offline.files.get(id).size());
        assertEquals("false 2/2 Uploading files 2/2", events.get(events.size() - 1));
    }

    @Test
    public void cancelPostsTheFinalEventAndStops() throws Exception {
        Reach.signedInAgent();
        start(file("a.jpg", "a"), file("b.jpg", "b"));
        press("Pause");
        Wait.until(() -> "Upload paused".equals(title()));
        // Cancel while paused stops the service at once. The final event keeps the paused title,
        // and the session receives no file.
        press("Cancel");

        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertEquals("false 1/2 Upload paused", events.get(events.size() - 1));
        assertTrue(backend.offline.files.values().iterator().next().isEmpty());
    }

    @Test
    public void aRefusedFileIsSentAgainAfterItsDelay() throws Exception {
        Reach.signedInAgent();
        start(file("a.jpg", "first"));
        press("Pause");
        Wait.until(() -> "Upload paused".equals(title()));
        // The backend no longer knows the session: the file is refused (401).
        String id = backend.offline.sessions.keySet().iterator().next();
        // The removed map is kept so it can be put back before the resend.
        Map<String, OfflineRoutes.Part> files = backend.offline.files.remove(id);
        press("Resume");

        // Waits until a delayed task appears on the main looper, which is the resend waiting out
        // its delay.
        Wait.until(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        backend.offline.files.put(id, files);
        // Ten seconds of looper time let the resend run against the restored session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Wait.until(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals("a.jpg image/jpeg first", describe(files.get("1")));
    }

    @Test
    public void cancelWhileAFileIsInFlightSendsNoMore() throws Exception {
        Reach.signedInAgent();
        start(file("a.jpg", "a"), file("b.jpg", "b"));
        Wait.until(() -> !events.isEmpty()); // a is sent
        while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5); // its reply waits for the main thread
        // Cancel lands before a's reply is handled. Idling then processes that reply, and the
        // final event stays at 1/2, with b never started.
        press("Cancel");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("true 1/2 Uploading files 1/2", "false 1/2 Uploading files 1/2"), events);
    }

    @Test
    public void pauseAndResumeWhileAFileIsInFlightSendItOnce() throws Exception {
        Reach.signedInAgent();
        start(file("a.jpg", "a"), file("b.jpg", "b"));
        Wait.until(() -> !events.isEmpty()); // a is sent
        press("Pause");
        OfflineMediaService.resumeService(app); // as the paused notification's action does
        // Pause and resume both arrive while a is in flight; the resume goes through the same
        // start-intent path as a tap.
        deliver(shadowOf(app).getNextStartedService());

        String id = backend.offline.sessions.keySet().iterator().next();
        Wait.until(() -> shadowOf(service.get()).isStoppedBySelf() && backend.offline.files.get(id).size() == 2);
        // Counts the API log lines for POSTs to the files endpoint: two means a once and b once.
        long sends = ShadowLog.getLogsForTag("UNIVERSAL_API").stream()
                .filter(log -> log.msg.startsWith("--> POST") && log.msg.endsWith("/files")).count();
        assertEquals(2, sends);
        assertEquals("false 2/2 Uploading files 2/2", events.get(events.size() - 1));
    }

    @Test
    public void aMalformedSessionReplyEndsTheUpload() throws Exception {
        Reach.signedInAgent();
        MockWebServer server = new MockWebServer();
        // A 201 reply whose data object is empty. Every environment's base URL points at this
        // server, so the session request lands here.
        server.enqueue(new MockResponse().setResponseCode(201).setBody("{\"data\":{}}"));
        for (Environment environment : Environment.values()) {
            Core.settings().setBaseUrl(environment, server.url("/").toString());
        }
        start(file("a.jpg", "a"));

        Wait.until(() -> shadowOf(service.get()).isStoppedBySelf());
        // A single non-running event at 0/1, and the title carries no counter.
        assertEquals(Arrays.asList("false 0/1 Uploading files"), events);
        server.shutdown();
    }

    /** The process was killed: a sticky restart, or a tapped action, finds no upload and stops. */
    @Test
    public void aFreshInstanceStopsOnARestartOrAnAction() throws Exception {
        OfflineMediaService restarted = Robolectric.buildService(OfflineMediaService.class).create().get();
        // A null intent, as a sticky restart delivers: the service returns START_NOT_STICKY and
        // stops.
        assertEquals(Service.START_NOT_STICKY, restarted.onStartCommand(null, 0, 1));
        assertTrue(shadowOf(restarted).isStoppedBySelf());

        service = Robolectric.buildService(OfflineMediaService.class).create();
        // The cancel broadcast starts a fresh instance. It still enters the foreground under ID
        // before stopping, as checked below.
        new OfflineMediaService.OfflineNotificationActionReceiver().onReceive(app, new Intent("OFFLINE_UPLOAD_CANCEL"));
        deliver(shadowOf(app).getNextStartedService());
        assertEquals(ID, shadowOf(service.get()).getLastForegroundNotificationId());
        assertTrue(shadowOf(service.get()).isForegroundStopped() && shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void noSessionWithoutAnAgent() throws Exception {
        // No signed-in agent here, so no session reaches the backend.
        start(file("a.jpg", "a"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(backend.offline.sessions.isEmpty());
    }

    private Uri file(String name, String content) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes());
        return Uri.fromFile(file);
    }

    private void start(Uri... files) {
        ArrayList<String> uris = new ArrayList<>();
        for (Uri file : files) uris.add(file.toString());
        Intent intent = new Intent(app, OfflineMediaService.class).putExtra("string_usecase", "usecase-1")
                .putExtra("string_reference", "ref").putExtra("string_object_id", "obj-9")
                .putStringArrayListExtra("string_uri_list", uris);
        service = Robolectric.buildService(OfflineMediaService.class, intent).create();
        deliver(intent);
        assertEquals(ID, shadowOf(service.get()).getLastForegroundNotificationId());
    }

    /** Taps a notification action: its broadcast reaches the manifest's receiver, whose start intent reaches the service. */
    private void press(String action) throws Exception {
        for (Notification.Action a : notifications.getNotification(ID).actions) {
            if (a.title.toString().equals(action)) {
                Intent broadcast = shadowOf(a.actionIntent).getSavedIntent();
                // The receiver class registered in the manifest for this broadcast is instantiated
                // and invoked directly.
                String receiver = app.getPackageManager().queryBroadcastReceivers(broadcast, 0).get(0).activityInfo.name;
                ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(app, broadcast);
            }
        }
        // The receiver's start intent is handed to the running instance rather than to a new one.
        deliver(shadowOf(app).getNextStartedService());
    }

    /** Hands a start intent to the running service as Android does (the controller would also idle the looper). */
    private void deliver(Intent intent) {
        // The pre-increment gives the first delivered intent start id 1.
        service.get().onStartCommand(intent, 0, ++startId);
    }

    private String title() {
        return String.valueOf(notifications.getNotification(ID).extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String describe(OfflineRoutes.Part part) {
        return part.fileName + " " + part.contentType + " " + part.content.utf8();
    }
}
