/*
 * Foreground service that runs one quality report session through a fixed chain of checks:
 * hardware, camera, network connection, a test call, then a stats upload. advance() is the single
 * dispatcher: it finds the first incomplete step and starts it if still pending, and each step's
 * completion path ends it through finishStep or abortStep and calls advance again, until the
 * session finishes and the service stops itself. Results arrive asynchronously from background
 * tasks, delayed handler posts, SDK bus events and the upload callback, and each one checks
 * isCurrent first, so a callback from a step that has already ended does nothing. Progress is
 * published on the SDK bus as AuditEvent objects, and the static currentSession keeps the last
 * report readable after the service is gone.
 */
package com.lanmezo.extras.qos;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.lanmezo.universal.Core;
import com.lanmezo.universal.api.Environment;
import com.lanmezo.universal.quality.QualityOfService;
import com.lanmezo.universal.quality.QualityUploader;
import com.lanmezo.universal.internal.ui.UniversalNotification;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.midanex.sdk.Call;
import net.midanex.sdk.Rtcc;
import net.midanex.sdk.event.call.StatusEvent;
import net.midanex.sdk.Room;
import net.midanex.sdk.VideoModule;

/**
 * Quality of Service audit service, handles data collection for a connection-level quality report.
 */
public class AuditService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy; isIdle uses it to tell whether a service is alive.
     */
    private static AuditService instance;
    /**
     * Outlives the service instance and is cleared only by clearInstance, so callers can read the
     * last report after the service stops.
     */
    private static QualityReport currentSession;
    /**
     * Built once in the static block: a video-only call at VGA resolution with audio off.
     */
    private static final Call.Options callOptions;

    /**
     * Timeout for the call step, posted 60 s after the call is placed. The weak reference keeps a
     * queued task from holding a destroyed service in memory.
     */
    private static class CallCheckTask implements Runnable {

        private final WeakReference<AuditService> serviceRef;
        private final HistoryQualityCheck step;

        CallCheckTask(AuditService service, HistoryQualityCheck history) {
            this.serviceRef = new WeakReference<>(service);
            this.step = history;
        }

        @Override
        public void run() {
            final AuditService service = this.serviceRef.get();

            // Do nothing if the step has changed
            if (service == null || !service.isCurrent(step)) {
                return;
            }

            // abortStep clears the delegate, so a later ENDED event for this call is ignored by
            // onCallStatusEvent.
            service.abortStep(step);
            // The call step now counts as complete in advance because it is ABORTED, so advance
            // moves on to the stats step.
            service.advance();
        }
    }

    /**
     * Main-thread handler; background results and delayed work come back through it before
     * touching session state.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Null until startSession creates the report; startSession never replaces an existing one.
     */
    QualityReport session;
    private final Rtcc rtcc = Rtcc.instance();

    static {
        final Call.Options settingsBuilder = new Call.Options();
        settingsBuilder.audio(false);
        settingsBuilder.video(true);
        settingsBuilder.resolution(VideoModule.Resolution.VGA);
        callOptions = settingsBuilder;
    }

    /**
     * The call step ends on whichever comes first while it is still current: monitorCall reaching
     * its limit, an ENDED status event, or the 60 s CallCheckTask.
     */
    private void startCallStep() {
        final HistoryQualityCheck history = this.session.callStep;
        this.beginStep(history);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Do nothing if the step has changed
                if (!isCurrent(history))
                {
                    return;
                }

                // Once the call reports ACTIVE, onCallStatusEvent mutes audio and starts the
                // polling in monitorCall.
                rtcc.call().place(callOptions);

                // End the call step after one minute at the latest
                handler.postDelayed(new CallCheckTask(AuditService.this, history), TimeUnit.SECONDS.toMillis(60));
            }
        }, 400);
    }

    /**
     * Collection runs on the AsyncTask pool with a 555 ms pause before and after it; the step is
     * closed on the main thread.
     */
    private void startCameraStep() {
        final CameraStep cameraStep = this.session.cameraStep;
        this.beginStep(cameraStep);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(555);

                // Fills the flashlight, autofocus, zoom and usb fields that startStatsStep later
                // copies into the upload.
                CameraStep.collect(getApplicationContext(), cameraStep);

                SystemClock.sleep(555);
                // Back to the main thread so the isCurrent check, finishStep and advance run on
                // the same thread as the handler-posted tasks.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCurrent(cameraStep))
                        {
                            return;
                        }

                        // Collection results are kept on the step itself, and finishStep moves the
                        // step on with finish().
                        finishStep(cameraStep);
                        advance();
                    }
                });


            }
        });
    }

    /**
     * Same pattern as the camera step; collect fills the CPU, RAM and battery fields read by
     * startStatsStep.
     */
    private void startHardwareStep() {
        final HardwareStep hardwareStep = session.hardwareStep;
        this.beginStep(hardwareStep);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(555);

                HardwareStep.collect(getApplicationContext(), hardwareStep);

                SystemClock.sleep(555);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Do nothing if the step has changed
                        if (!isCurrent(hardwareStep)) {
                            return;
                        }
                        finishStep(hardwareStep);
                        advance();
                    }
                });
            }
        });
    }

    /**
     * Only begins the connection; the step is ended later by onRtccStatus on CONNECTED or by
     * onRtccError.
     */
    private void startNetworkStep() {
        final NetworkStep networkStep = session.networkStep;
        this.beginStep(networkStep);

        // Any SDK state other than IDLE aborts both this step and the whole session instead of
        // using that connection.
        if (rtcc.status() != Rtcc.Status.IDLE) {
            this.abortStep(networkStep);
            this.abortSession();
            return;
        }

        final Environment environment = Core.settings().defaultEnvironment().get();
        Room.ConnectionOptions.Builder connectionOptionsBuilder;
        // A null default environment falls back to PROD; each environment picks its own room
        // builder and environment name.
        switch (environment == null ? Environment.PROD : environment) {
            case QUALIF: {
                final Room.Builder qualifBuilder = Room.builder("YOUR_QUALIF_APP_ID", "probe-qualif@probe-lab");
                qualifBuilder.environment("qualif");
                connectionOptionsBuilder = qualifBuilder;
                break;
            }
            case PPR: {
                final Room.Builder pprBuilder = Room.builder("YOUR_PPR_APP_ID", "probe-ppr@probe-lab");
                pprBuilder.environment("ppr");
                connectionOptionsBuilder = pprBuilder;
                break;
            }
            case PROD: {
                // Default case for prod
                final Room.Builder prodBuilder = Room.builder("YOUR_PROD_APP_ID", "probe@probe-lab");
                prodBuilder.environment("prod");
                connectionOptionsBuilder = prodBuilder;
                break;
            }
            default:
                return;
        }

        rtcc.connect(connectionOptionsBuilder);
    }

    /**
     * Gathers the results of every earlier step into one QualityOfService record and uploads it;
     * the upload callback ends this step.
     */
    private void startStatsStep() {
        final StatsStep statsStep = this.session.statsStep;
        this.beginStep(statsStep);
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(200);

                // A null history leaves both sample lists empty; entries that are neither Nqi nor
                // Fps are skipped.
                final Call.StatsHistory history = Rtcc.instance().stats().getStatsHistory();
                final List<QualityOfService.NqiSample> nqi = new ArrayList<>();
                final List<QualityOfService.FpsSample> fps = new ArrayList<>();
                if (history != null) {
                    for (Call.StatsHistory.Entry entry : history.entries()) {
                        if (entry instanceof Call.StatsHistory.Nqi) {
                            nqi.add(new QualityOfService.NqiSample((Call.StatsHistory.Nqi) entry));
                        } else if (entry instanceof Call.StatsHistory.Fps) {
                            fps.add(new QualityOfService.FpsSample((Call.StatsHistory.Fps) entry));
                        }
                    }
                }
                final QualityOfService qos = new QualityOfService();
                qos.status = toQualityStatus(session.statsStep.getOverallStatus());
                qos.hardwareStatus = toQualityStatus(session.hardwareStep.getStatus());
                qos.hardwareCpuCoreSpeedKHz = session.hardwareStep.cpuCoreSpeedKHz;
                // Core speed and core count both take their status from the single getCpuStatus
                // result.
                qos.hardwareCpuCoreSpeedKHzStatus = toQualityStatus(session.hardwareStep.getCpuStatus());
                qos.hardwareCpuCoreCount = session.hardwareStep.cpuCoreCount;
                qos.hardwareCpuCoreCountStatus = toQualityStatus(session.hardwareStep.getCpuStatus());
                qos.hardwareTotalRam = session.hardwareStep.totalRam;
                qos.hardwareTotalRamStatus = toQualityStatus(session.hardwareStep.getRamStatus());
                qos.hardwareBatteryLevel = session.hardwareStep.batteryLevel;
                qos.hardwareBatteryLevelStatus = toQualityStatus(session.hardwareStep.getBatteryStatus());
                qos.cameraStatus = toQualityStatus(session.cameraStep.getStatus());
                qos.cameraFlashlight = session.cameraStep.flashlight;
                qos.cameraAutofocus = session.cameraStep.autofocus;
                qos.cameraZoom = session.cameraStep.zoom;
                qos.cameraUsb = session.cameraStep.usb;
                qos.networkStatus = toQualityStatus(session.networkStep.getStatus());
                // A network type that was never collected is reported as UNKNOWN rather than null.
                qos.networkType = session.networkStep.type != null ? session.networkStep.type : QualityOfService.NetworkType.UNKNOWN;
                qos.networkTypeStatus = toQualityStatus(session.networkStep.getTypeStatus());
                qos.networkPlatform = session.networkStep.platform;
                qos.networkLatency = session.networkStep.latency;
                qos.networkLatencyStatus = toQualityStatus(session.networkStep.getLatencyStatus());
                qos.callStatus = toQualityStatus(session.callStep.getStatus());
                qos.callUplink = session.callStep.localScore();
                qos.callUplinkStatus = toQualityStatus(session.callStep.localResult());
                qos.callDownlink = session.callStep.remoteScore();
                qos.callDownlinkStatus = toQualityStatus(session.callStep.remoteResult());
                qos.nqi = nqi;
                qos.fps = fps;

                // A failed upload aborts the step and the session, while a response finishes the
                // step and lets advance finish the session.
                QualityUploader.upload(qos, new QualityUploader.Callback() {
                    @Override
                    public void onFailure() {
                        // Do nothing if the step has changed
                        if (!AuditService.this.isCurrent(statsStep)) {
                            return;
                        }
                        abortStep(statsStep);
                        AuditService.this.abortSession();
                    }

                    @Override
                    public void onResponse(String message) {
                        // The message is stored before the isCurrent check, so the step keeps it
                        // even when it is no longer current.
                        statsStep.message = message;

                        // Do nothing if the step has changed
                        if (!AuditService.this.isCurrent(statsStep)) {
                            return;
                        }

                        finishStep(statsStep);
                        AuditService.this.advance();
                    }
                });
            }
        });
    }

    /**
     * With no call, or one already ENDED, this only disconnects, and only when the SDK is not
     * IDLE. Otherwise it hangs up and lets a one-off listener disconnect when ENDED arrives. That
     * separate listener is needed because onDestroy unregisters the service's own handlers before
     * calling this.
     */
    private void stopCall() {
        final Rtcc.Status status = rtcc.status();
        final Call call = rtcc.call().current();
        if (call == null || call.getState() == Call.CallState.ENDED) {
            if (status != Rtcc.Status.IDLE) {
                rtcc.disconnect();
            }
        } else {
            rtcc.bus().register(new Object() {
                @net.midanex.sdk.bus.Subscribe
                public void onCallStatusEvent(StatusEvent event) {
                    final Rtcc rtcc = Rtcc.instance();
                    if (event.getStatus() == Call.CallState.ENDED) {
                        rtcc.disconnect();
                        rtcc.bus().unregister(this);
                    }
                }
            });
            call.hangup();
        }
    }

    /**
     * Complete means DONE for hardware, camera and stats, and DONE or ABORTED for network and
     * call. An incomplete step is started only when PENDING, so a second call while a step runs
     * starts nothing. Example: hardware DONE, camera DONE, network ABORTED and call PENDING leads
     * to startCallStep.
     */
    final void advance() {
        if (session == null) {
            return;
        }

        // An aborted session never resumes.
        if (session.hasState(QualityReport.State.ABORTED)) {
            return;
        }

        // Started on the first call; isCurrent checks the session's ACTIVE state for every step
        // callback.
        if (session.hasState(QualityReport.State.PENDING)) {
            session.start();
        }

        if (!session.hardwareStep.hasState(QualityReport.State.DONE)) {
            if (session.hardwareStep.hasState(QualityReport.State.PENDING)) {
                this.startHardwareStep();
            }
        } else if (!session.cameraStep.hasState(QualityReport.State.DONE)) {
            if (session.cameraStep.hasState(QualityReport.State.PENDING)) {
                this.startCameraStep();
            }
        } else if (!session.networkStep.hasState(QualityReport.State.DONE) && !session.networkStep.hasState(QualityReport.State.ABORTED)) {
            if (session.networkStep.hasState(QualityReport.State.PENDING)) {
                this.startNetworkStep();
            }
        } else if (!session.callStep.hasState(QualityReport.State.DONE) && !session.callStep.hasState(QualityReport.State.ABORTED)) {
            if (session.callStep.hasState(QualityReport.State.PENDING)) {
                this.startCallStep();
            }
        } else if (!session.statsStep.hasState(QualityReport.State.DONE)) {
            if (session.statsStep.hasState(QualityReport.State.PENDING)) {
                this.startStatsStep();
            }
        } else {
            // Every step is complete: mark the report finished, announce it, and stop the service,
            // whose onDestroy calls abortSession only when the session is not DONE.
            session.finish();
            rtcc.bus().post(new AuditEvent.Finished(session));
            stopSelf();
        }
    }

    /**
     * On API 26 and later the channel must exist before the notification is posted. The
     * notification stays ongoing with an indeterminate progress bar, and its stop action
     * broadcasts to AuditServiceReceiver.
     */
    private void showForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            final NotificationChannel channel = new NotificationChannel(getString(R.string.universal_extras_qos_notification_channel_id),
                    getText(R.string.universal_extras_qos_notification_channel_name),
                    NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }

        final NotificationCompat.Action stopAction = new NotificationCompat.Action(R.drawable.universal_extras_qos_ic_close_black_24dp,
                getText(R.string.universal_extras_qos_notification_action_stop),
                AuditServiceReceiver.createStopIntent(this));

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.universal_extras_qos_notification_channel_id));
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_STATUS)
                .setColor(androidx.core.content.ContextCompat.getColor(this, R.color.universal_colorNotification))
                .setShowWhen(true)
                .setOngoing(true)
                .setAutoCancel(false)
                .addAction(stopAction)
                .setLocalOnly(true)
                .setOnlyAlertOnce(true)
                .setLargeIcon(Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? UniversalNotification.getLargeIcon(this) : null)
                .setSmallIcon(R.drawable.universal_extras_qos_ic_network_check_white_24dp)
                .setContentTitle(getText(R.string.universal_extras_qos_notification_title))
                .setProgress(0, 0, true);

        final Notification notification = builder.build();
        // Called from onCreate so the service enters the foreground soon after start() uses
        // startForegroundService.
        startForeground(R.id.universal_extras_qos_notification_id, notification);
    }

    /**
     * Repeated onStartCommand calls on the same instance keep the running session instead of
     * resetting it.
     */
    private void startSession() {
        if (session != null) {
            return;
        }

        // The instance field and the static field point to the same report.
        currentSession = session = new QualityReport();
        rtcc.bus().post(new AuditEvent.Started(session));

        this.advance();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is only driven through start and stop.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Reacts only while the call step is current; any other status is ignored.
     */
    @net.midanex.sdk.bus.Subscribe
    public void onCallStatusEvent(StatusEvent event) {
        final HistoryQualityCheck history = session.callStep;
        if (isCurrent(history)) {
            switch (event.getStatus()) {
                case ACTIVE:
                    // Start quality indicators
                    event.getCall().audio().setMuted(true);
                    this.monitorCall(history);
                    break;
                case ENDED:
                    // Ending the call before the monitor finishes closes the step with
                    // abortStep.
                    this.abortStep(history);
                    this.advance();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Lets isIdle report a running service even before any session exists.
        instance = this;

        // Registers the @Subscribe handlers below. They act only while isCurrent
        // holds for their step.
        rtcc.bus().register(this);
        this.showForegroundNotification();
    }

    /**
     * Unregistering first keeps the hangup and disconnect below from reaching this service's
     * handlers after it is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        rtcc.bus().unregister(this);

        if (session != null && !session.hasState(QualityReport.State.DONE)) {
            this.abortSession();
        }

        this.stopCall();

        // Once this is null, isIdle returns true as soon as the SDK is also IDLE.
        instance = null;
    }

    /**
     * Network data is collected as not connected. DISCONNECTED aborts the session, while any other
     * error finishes the network step and aborts the call step, so advance skips the call and goes
     * to the stats upload.
     */
    @net.midanex.sdk.bus.Subscribe
    public void onRtccError(Rtcc.Error error) {
        final NetworkStep networkStep = session.networkStep;
        if (!isCurrent(networkStep)) {
            return;
        }

        NetworkStep.collect(getApplicationContext(), rtcc, false, networkStep);
        if (error == Rtcc.Error.DISCONNECTED) {
            this.abortStep(networkStep);
            this.abortSession();
        } else {
            this.finishStep(networkStep);
            this.abortStep(session.callStep);
            this.advance();
        }
    }

    /**
     * Other statuses are ignored; CONNECTED records network data as connected and moves on to the
     * call step.
     */
    @net.midanex.sdk.bus.Subscribe
    public void onRtccStatus(Rtcc.Status status) {
        if (status == Rtcc.Status.CONNECTED) {
            final NetworkStep networkStep = session.networkStep;
            if (!isCurrent(networkStep)) {
                return;
            }

            NetworkStep.collect(getApplicationContext(), rtcc, true, networkStep);
            this.finishStep(networkStep);
            this.advance();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.startSession();
        // Not recreated by the system after being killed, so an interrupted session is not
        // restarted.
        return START_NOT_STICKY;
    }

    /**
     * Clear the reference to the last audit session.
     */
    public static void clearInstance() {
        currentSession = null;
    }

    /**
     * Aborts the session and its current step only once and posts Aborted, but stopSelf runs on
     * every call.
     */
    final void abortSession() {
        if (session != null && !session.hasState(QualityReport.State.ABORTED)) {
            session.abort();

            final QualityCheck delegate = session.delegate;
            if (delegate != null) {
                abortStep(delegate);
            }

            rtcc.bus().post(new AuditEvent.Aborted(session));
        }
        this.stopSelf();
    }

    /**
     * Start the audit service.
     *
     * @param context the calling context
     */
    public static void start(Context context) {
        final Intent intent = new Intent(context, AuditService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Stop the audit service.
     *
     * @param context the calling context
     */
    public static void stop(Context context) {
        final Intent intent = new Intent(context, AuditService.class);
        context.stopService(intent);
    }

    /**
     * True only when no service instance exists and the SDK reports IDLE.
     */
    public static boolean isIdle() {
        return instance == null && Rtcc.instance().status() == Rtcc.Status.IDLE;
    }

    /**
     * The delegate marks the running step; isCurrent compares it by identity.
     */
    private void beginStep(QualityCheck step) {
        session.delegate = step;
        step.start();
        rtcc.bus().post(new AuditEvent.Step(session, step));
    }

    /**
     * Check if a step is still up to date.
     *
     * @param step the step to check.
     * @return true if the reference is up to date, false otherwise.
     */
    final boolean isCurrent(QualityCheck step) {
        // Example: once finishStep sets the delegate to null, a late callback for that step gets
        // false and returns.
        return session.hasState(QualityReport.State.ACTIVE) && session.delegate == step && step.hasState(QualityReport.State.ACTIVE);
    }

    /**
     * The delegate is cleared before the state change, and the Step event lets listeners read the
     * step's new state.
     */
    private void abortStep(QualityCheck step) {
        session.delegate = null;
        step.abort();
        rtcc.bus().post(new AuditEvent.Step(session, step));
    }

    public static QualityReport getCurrentSession() {
        return currentSession;
    }

    /**
     * Same order as abortStep, but the step ends as finished.
     */
    private void finishStep(QualityCheck step) {
        session.delegate = null;
        step.finish();
        rtcc.bus().post(new AuditEvent.Step(session, step));
    }

    /**
     * Actively monitor call status and log values on each interval.
     *
     * @param step the step to check.
     */
    private void monitorCall(final HistoryQualityCheck step) {
        if (!isCurrent(step)) {
            return;
        }

        final Call call = rtcc.call().current();
        if (call == null || call.getState() != Call.CallState.ACTIVE) {
            return;
        }

        Call.QualityIndicator qi;
        // When the SDK is not CONNECTED a zero sample (0, 0) is recorded instead of reading the
        // call's indicator.
        if (rtcc.status() == Rtcc.Status.CONNECTED) {
            qi = call.getQualityIndicator();
        } else {
            qi = Call.QualityIndicator.create(0, 0);
        }

        // A null indicator records nothing for this round, but polling still continues.
        if (qi != null) {
            step.addIndicator(qi);
            rtcc.bus().post(new AuditEvent.Step.Call(session,
                    step, qi.local, qi.remote));
        }

        // Polling stops when the history is full, or when call.getActiveDuration() exceeds 120000 ms,
        // which is two minutes.
        if (step.isFull() || call.getActiveDuration() > TimeUnit.MINUTES.toMillis(2)) {
            finishStep(step);
            advance();
            // advance runs before call.hangup(), so the ENDED event that follows finds the step no
            // longer current and is ignored.
            call.hangup();
            return;
        }

        // At 500 ms per round the two-minute limit allows about 240 samples unless the history
        // fills up first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                monitorCall(step);
            }
        }, 500);
    }

    /**
     * A null result and any value outside the three mapped ones both give null.
     */
    private static QualityOfService.Status toQualityStatus(QualityReport.Result result) {
        if (result == null) {
            return null;
        }

        switch (result) {
            case SUCCESS:
                return QualityOfService.Status.SUCCESS;
            case WARNING:
                return QualityOfService.Status.WARNING;
            case FAILURE:
                return QualityOfService.Status.FAILURE;
            default:
                return null;
        }
    }

}
