/*
 * Scores each audit step without the service: fields are set directly on a fresh step, finish() is
 * called where needed, and the result is compared. The hardware cases show that a step reports
 * UNDEFINED until finished and FAILURE once aborted. StatsStep.worst merges results so that
 * UNDEFINED counts only when nothing else is present.
 */
package com.lanmezo.extras.qos;

import static com.lanmezo.extras.qos.QualityReport.Result.FAILURE;
import static com.lanmezo.extras.qos.QualityReport.Result.SUCCESS;
import static com.lanmezo.extras.qos.QualityReport.Result.UNDEFINED;
import static com.lanmezo.extras.qos.QualityReport.Result.WARNING;
import static org.junit.Assert.assertEquals;

import com.lanmezo.universal.quality.QualityOfService.NetworkType;

import net.midanex.sdk.Call;

import org.junit.Test;

/** Each step's status: thresholds on its values, scored once DONE. */
public class QualityCheckTest {

    /**
     * 1,073,741,824 bytes; the RAM bands sit at 1 GiB and 2 GiB.
     */
    private static final long GIB = 1L << 30;

    /**
     * Does not call finish, so the per-metric getters can be read while getStatus stays UNDEFINED.
     */
    private static HardwareStep hardware(int cores, long kHz, long ram, int battery) {
        HardwareStep step = new HardwareStep();
        step.cpuCoreCount = cores;
        step.cpuCoreSpeedKHz = kHz;
        step.totalRam = ram;
        step.batteryLevel = battery;
        return step;
    }

    @Test
    public void hardware() {
        // CPU bands from these cases: 4 cores at 1,500,000 kHz pass, 4 at 1,000,000 warn, 2 at
        // 999,999 fail, and 8 cores pass with speed 0, unknown.
        assertEquals(SUCCESS, hardware(4, 1_500_000, 0, -1).getCpuStatus());
        assertEquals(SUCCESS, hardware(8, 0, 0, -1).getCpuStatus()); // speed unknown
        assertEquals(WARNING, hardware(4, 1_000_000, 0, -1).getCpuStatus());
        assertEquals(FAILURE, hardware(2, 999_999, 0, -1).getCpuStatus());
        // RAM 0 is unknown and gives UNDEFINED; 2 GiB passes, exactly 1 GiB warns and one byte
        // less fails.
        assertEquals(UNDEFINED, hardware(4, 0, 0, -1).getRamStatus());
        assertEquals(SUCCESS, hardware(4, 0, 2 * GIB, -1).getRamStatus());
        assertEquals(WARNING, hardware(4, 0, GIB, -1).getRamStatus());
        assertEquals(FAILURE, hardware(4, 0, GIB - 1, -1).getRamStatus());
        // Battery -1 is unknown; 50 passes, 49 warns and 19 fails.
        assertEquals(UNDEFINED, hardware(4, 0, 0, -1).getBatteryStatus());
        assertEquals(SUCCESS, hardware(4, 0, 0, 50).getBatteryStatus());
        assertEquals(WARNING, hardware(4, 0, 0, 49).getBatteryStatus());
        assertEquals(FAILURE, hardware(4, 0, 0, 19).getBatteryStatus());

        // Battery 30 lies in the warning band; the status is WARNING only after finish, and abort
        // turns the finished step to FAILURE.
        HardwareStep step = hardware(4, 0, 3 * GIB, 30);
        assertEquals(UNDEFINED, step.getStatus());
        step.finish();
        assertEquals(WARNING, step.getStatus());
        step.abort();
        assertEquals(FAILURE, step.getStatus());
    }

    /**
     * Finishes the step so getStatus returns the scored result instead of UNDEFINED.
     */
    private static QualityReport.Result camera(boolean autofocus, boolean flashlight, boolean zoom, boolean usb) {
        CameraStep step = new CameraStep();
        step.autofocus = autofocus;
        step.flashlight = flashlight;
        step.zoom = zoom;
        step.usb = usb;
        step.finish();
        return step.getStatus();
    }

    @Test
    public void camera() {
        // All but USB pass; without flash it warns; USB alone warns; without autofocus and USB it
        // fails even with flash and zoom.
        assertEquals(SUCCESS, camera(true, true, true, false));
        assertEquals(WARNING, camera(true, false, true, false));
        assertEquals(WARNING, camera(false, false, false, true));
        assertEquals(FAILURE, camera(false, true, true, false));
    }

    private static NetworkStep network(NetworkType type, boolean connected, int latency) {
        NetworkStep step = new NetworkStep();
        step.type = type;
        step.connected = connected;
        step.latency = latency;
        step.finish();
        return step;
    }

    @Test
    public void network() {
        // A null type is UNDEFINED even with a connection and low latency.
        assertEquals(UNDEFINED, network(null, true, 20).getStatus());
        assertEquals(SUCCESS, network(NetworkType.WIFI, true, 150).getStatus());
        assertEquals(WARNING, network(NetworkType.MOBILE_3G, true, 20).getStatus());
        assertEquals(FAILURE, network(NetworkType.MOBILE_2G, true, 20).getStatus());
        // Latency 300 only warns and 301 fails; a lost connection fails at any latency.
        assertEquals(WARNING, network(NetworkType.MOBILE_5G, true, 300).getStatus());
        assertEquals(FAILURE, network(NetworkType.MOBILE_4G, true, 301).getStatus());
        assertEquals(FAILURE, network(NetworkType.WIFI, false, 20).getStatus());
    }

    /**
     * Arguments come in pairs, local then remote quality value for each sample.
     */
    private static HistoryQualityCheck history(int... localThenRemote) {
        HistoryQualityCheck history = new HistoryQualityCheck();
        for (int i = 0; i < localThenRemote.length; i += 2) {
            history.addIndicator(Call.QualityIndicator.create(localThenRemote[i], localThenRemote[i + 1]));
        }
        history.finish();
        return history;
    }

    @Test
    public void call() {
        // resultFor bands: 7 passes, 5 warns, 4 fails.
        assertEquals(SUCCESS, HistoryQualityCheck.resultFor(7));
        assertEquals(WARNING, HistoryQualityCheck.resultFor(5));
        assertEquals(FAILURE, HistoryQualityCheck.resultFor(4));
        // Mean less deviation, rounded: 8 and 6 give 6; 9 and 4 give 4; 7, 7 and 8 give 6.86, so 7.
        HistoryQualityCheck history = history(8, 9, 6, 4);
        assertEquals(6.0, history.localScore(), 1e-9);
        assertEquals(WARNING, history.localResult());
        assertEquals(FAILURE, history.remoteResult());
        assertEquals(SUCCESS, history(7, 7, 7, 7, 8, 8).getStatus());
        // Local 10 and 10 score 10, remote 5 and 5 score 5, so the worse side decides the WARNING.
        assertEquals(WARNING, history(10, 5, 10, 5).getStatus());
        // No samples at all give FAILURE.
        assertEquals(FAILURE, history().getStatus());
    }

    /** The overall status is read while the stats step itself still runs; the worst result wins. */
    @Test
    public void stats() {
        // UNDEFINED is skipped unless every input is UNDEFINED.
        assertEquals(UNDEFINED, StatsStep.worst(UNDEFINED, UNDEFINED));
        assertEquals(SUCCESS, StatsStep.worst(UNDEFINED, SUCCESS));
        assertEquals(WARNING, StatsStep.worst(WARNING, SUCCESS));
        assertEquals(FAILURE, StatsStep.worst(SUCCESS, FAILURE, WARNING));

        // The other steps never finish and stay UNDEFINED, which worst skips, so only the camera
        // step's result shapes the overall status.
        QualityReport report = new QualityReport();
        report.cameraStep.autofocus = true;
        report.cameraStep.finish();
        report.statsStep.start();
        assertEquals(WARNING, report.statsStep.getOverallStatus());
        assertEquals(UNDEFINED, report.getStatus());
        report.statsStep.finish();
        assertEquals(WARNING, report.getStatus());
    }
}
