package net.midanex.sdk;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.midanex.sdk.camera.Logger;
import net.midanex.sdk.event.call.StatusEvent;

/**
 * One call, placed through {@link CallManager#place(Options)}. Its state and modules change when the engine
 * reports it; every state change is posted on the bus as a {@link StatusEvent}.
 */
public class Call {

    private static final Logger log = Logger.get(Logger.LogTag.ENGINE);

    /**
     * The life cycle of a call: CREATING, ACTIVE, then ENDED.
     */
    public enum CallState {
        CREATING, ACTIVE, ENDED
    }

    /**
     * Screenshare requests sent to the remote side.
     */
    public enum ShareAction {
        STARTSHARE, STOPSHARE
    }

    /**
     * The executor the calls into the engine run on: one background thread, in submission order.
     */
    public enum CallExecutors {
        INSTANCE;

        private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override public Thread newThread(Runnable runnable) {
                final Thread thread = new Thread(runnable, "rtcc-call");
                thread.setDaemon(true);
                return thread;
            }
        });

        public Executor executor() {
            return executor;
        }
    }

    final String callId;
    final Sink.ScreenshareSink screenshareSink;
    final Sink.DataChannelSink dataChannelSink;
    final ActionSender actionSender;
    final ShareReceiver shareReceiver;

    private final Rtcc rtcc;
    private final ScreenshareModule screenshareModule;
    private final VideoModule video = new VideoModule();
    private final AudioModule audio;
    private final RecorderModule recorder = new RecorderModule();
    private final ShareState shareState = new ShareState();

    private volatile CallState state = CallState.CREATING;
    private long activeSince = -1;
    private long endedAt = -1;

    Call(Rtcc rtcc, String callId, Options settings) {
        this.rtcc = rtcc;
        this.callId = callId;
        this.screenshareSink = new Sink.ScreenshareSink(rtcc, this);
        this.dataChannelSink = new Sink.DataChannelSink(rtcc, this);
        this.actionSender = new ActionSender();
        this.shareReceiver = new ShareReceiver();
        this.screenshareModule = new ScreenshareModule(rtcc, this, ScreenshareModule.PointerSender.DEFAULT, shareReceiver);
        this.audio = new AudioModule(!settings.audio);
    }

    public ScreenshareModule screenshareModule() {
        return screenshareModule;
    }

    public Sink.DataChannelSink dataChannelSink() {
        return dataChannelSink;
    }

    /**
     * @return the local video of the call
     */
    public VideoModule videoModule() {
        return video;
    }

    /**
     * @return the call's current state
     */
    public CallState getState() {
        return state;
    }

    /**
     * @return the call id the engine gave the call
     */
    public String getCallId() {
        return callId;
    }

    /**
     * @return the microphone of the call
     */
    public AudioModule audio() {
        return audio;
    }

    /**
     * @return the recording of the call
     */
    public RecorderModule recording() {
        return recorder;
    }

    /**
     * @return the screenshare state of the call
     */
    public ShareState shareState() {
        return shareState;
    }

    /**
     * @return the current quality sample of the call, or null when not ACTIVE or when the engine
     * has none
     */
    public QualityIndicator getQualityIndicator() {
        if (state != CallState.ACTIVE) {
            return null;
        }
        final int[] values = Jni.nGetQualityIndicator(callId);
        return values == null ? null : QualityIndicator.create(values[0], values[1]);
    }

    /**
     * @return the time spent ACTIVE, in ms: 0 before, frozen once ENDED
     */
    public synchronized long getActiveDuration() {
        if (activeSince < 0) {
            return 0;
        }
        final long end = endedAt >= 0 ? endedAt : SystemClock.elapsedRealtime();
        return end - activeSince;
    }

    /**
     * Hangs up. ENDED follows, posted on the bus.
     */
    public void hangup() {
        if (state == CallState.ENDED) {
            return;
        }
        log.info("hangup(%s)", callId);
        Jni.nHangup(callId);
    }

    /**
     * Sends a message on the call's data channel.
     * @param action the action the message is for
     * @param payload the message
     * @return true if the engine accepted it; false when the call is not ACTIVE
     */
    public boolean sendDataChannelMessage(String action, String payload) {
        if (action == null) {
            log.error("[action] must not be null");
            return false;
        }
        if (state != CallState.ACTIVE) {
            log.warn("[Call] must be [ACTIVE] to send [%s] but is [%s]", action, state);
            return false;
        }
        return Jni.nDCSendMessage(callId, action, payload);
    }

    @Override public String toString() {
        return "Call{" + callId + ", " + state + "}";
    }

    // region Engine callbacks

    void onState(CallState newState) {
        synchronized (this) {
            if (state == CallState.ENDED || state == newState) {
                return;
            }
            state = newState;
            if (newState == CallState.ACTIVE) {
                activeSince = SystemClock.elapsedRealtime();
            } else if (newState == CallState.ENDED) {
                endedAt = SystemClock.elapsedRealtime();
                if (activeSince < 0) {
                    activeSince = endedAt;
                }
            }
        }
        if (newState == CallState.ENDED) {
            // The shares stop with the call, then nothing can be bound or sent any more.
            screenshareModule.setSending(false);
            screenshareModule.setReceiving(false);
            screenshareModule.teardown();
            screenshareSink.teardown();
            dataChannelSink.teardown();
            shareReceiver.frameStore.teardown();
            video.setSending(false);
            recorder.recorder.set(false, false);
            rtcc.call().onCallEnded(this);
        }
        rtcc.bus.post(new StatusEvent(this, newState));
    }

    void onShareSending(boolean sending) {
        screenshareModule.setSending(sending);
    }

    void onShareReceiving(boolean receiving) {
        screenshareModule.setReceiving(receiving);
    }

    void onShareFrame(Frame frame) {
        shareReceiver.onFrame(frame);
    }

    void onPointer(float x, float y, int flag) {
        screenshareModule.dispatchPointer(x, y, flag);
    }

    void onVideoSending(boolean sending) {
        video.setSending(sending && state == CallState.ACTIVE);
    }

    void onRecorder(boolean recording, boolean paused) {
        recorder.recorder.set(recording, paused);
    }

    // endregion

    /**
     * Sends the screenshare requests to the remote side.
     */
    final class ActionSender {
        void send(ShareAction action, String id) {
            Jni.nSendShareAction(id, action.name());
        }
    }

    /**
     * Receives the remote screenshare while started: each frame is stored and handed to the
     * started consumer.
     */
    final class ShareReceiver implements ShareController {
        final FrameStore frameStore = new FrameStore();
        private volatile boolean started;

        @Override public void start() {
            started = true;
        }

        @Override public void stop() {
            started = false;
        }

        void onFrame(Frame frame) {
            if (!started || frame == null) {
                return;
            }
            frameStore.store(frame);
            final ScreenshareConsumer consumer = screenshareModule.getConsumer();
            if (consumer != null && consumer.isStarted()) {
                consumer.onFrame(frame);
            }
        }
    }

    /**
     * Keeps the last received frame, to replay it to a consumer bound later.
     */
    static final class FrameStore {
        private Frame lastFrame;

        synchronized void store(Frame frame) {
            lastFrame = frame;
        }

        synchronized Frame lastFrame() {
            return lastFrame;
        }

        synchronized void teardown() {
            lastFrame = null;
        }
    }

    /**
     * The call's microphone.
     */
    public final class AudioModule {
        private volatile boolean muted;

        AudioModule(boolean muted) {
            this.muted = muted;
        }

        /**
         * @return true while the microphone is muted
         */
        public boolean isMuted() {
            return muted;
        }

        /**
         * Mutes or unmutes the microphone. Ignored once the call has ENDED.
         */
        public void setMuted(boolean mute) {
            if (state == CallState.ENDED) {
                return;
            }
            Jni.nSetMicroMuted(callId, mute);
            muted = mute;
        }
    }

    /**
     * The call's recording.
     */
    public static final class RecorderModule {
        private final Recorder recorder = new Recorder();

        RecorderModule() {
        }

        /**
         * @return the recorder
         */
        public Recorder recorder() {
            return recorder;
        }
    }

    /**
     * The call's screenshare, as read from its {@link ScreenshareModule}.
     */
    public final class ShareState {
        ShareState() {
        }

        /**
         * @return true while the remote side's screenshare is received
         */
        public boolean isReceiving() {
            return screenshareModule.isReceiving();
        }

        /**
         * @return true while the call sends a screenshare
         */
        public boolean isSending() {
            return screenshareModule.isSending();
        }

        /**
         * @return the bound screenshare producer, or null
         */
        public Object getProducer() {
            return screenshareModule.getProducer();
        }
    }

    /**
     * The settings CameraHelper opens the camera with.
     */
    public static class CallSettings {
        public static final CameraProfiles.Resolution DEFAULT_RESOLUTION = CameraProfiles.Resolution.VGA;

        private CameraProfiles.CameraProfile cameraProfile;
        private CameraProfiles.Resolution previewResolution = DEFAULT_RESOLUTION;
        private int fps = 30;
        private float zoom;
        private boolean torch;
        private boolean videoStabilization;
        private String colorEffect = "none";
        private boolean continuousFocus = true;

        /**
         * @return the camera to open, or null for the default one
         */
        public CameraProfiles.CameraProfile getCameraProfile() {
            return cameraProfile;
        }

        public void setCameraProfile(CameraProfiles.CameraProfile cameraProfile) {
            this.cameraProfile = cameraProfile;
        }

        public CameraProfiles.Resolution getPreviewResolution() {
            return previewResolution;
        }

        public void setPreviewResolution(CameraProfiles.Resolution previewResolution) {
            if (previewResolution == null) {
                throw new IllegalArgumentException("[previewResolution] must not be null");
            }
            this.previewResolution = previewResolution;
        }

        /**
         * @return frames per second
         */
        public int getFps() {
            return fps;
        }

        public void setFps(int fps) {
            this.fps = fps;
        }

        /**
         * @return the zoom, as a ratio of the camera's maximum zoom in [0, 1]
         */
        public float getZoom() {
            return zoom;
        }

        public void setZoom(float zoom) {
            this.zoom = zoom;
        }

        public boolean isTorch() {
            return torch;
        }

        public void setTorch(boolean torch) {
            this.torch = torch;
        }

        public boolean isVideoStabilization() {
            return videoStabilization;
        }

        public void setVideoStabilization(boolean videoStabilization) {
            this.videoStabilization = videoStabilization;
        }

        /**
         * @return a Camera.Parameters color effect, such as "none" or "mono"
         */
        public String getColorEffect() {
            return colorEffect;
        }

        public void setColorEffect(String colorEffect) {
            this.colorEffect = colorEffect;
        }

        public boolean isContinuousFocus() {
            return continuousFocus;
        }

        public void setContinuousFocus(boolean continuousFocus) {
            this.continuousFocus = continuousFocus;
        }
    }

    /**
     * The settings a call is placed with: audio, video and the video resolution. By default audio
     * and video at VGA.
     */
    public static class Options {
        boolean audio = true;
        boolean video = true;
        VideoModule.Resolution resolution = VideoModule.Resolution.VGA;

        public Options() {
        }

        /**
         * @param audio whether the call sends audio; without it the microphone starts muted
         */
        public Options audio(boolean audio) {
            this.audio = audio;
            return this;
        }

        /**
         * @param video whether the call sends video
         */
        public Options video(boolean video) {
            this.video = video;
            return this;
        }

        public Options resolution(VideoModule.Resolution resolution) {
            if (resolution == null) {
                throw new IllegalArgumentException("[resolution] must not be null");
            }
            this.resolution = resolution;
            return this;
        }

        Options copy() {
            return new Options().audio(audio).video(video).resolution(resolution);
        }
    }

    /**
     * A quality sample of a call, local (uplink) and remote (downlink), each from 0 (worst) to 10.
     */
    public static final class QualityIndicator {
        public final int local;
        public final int remote;

        private QualityIndicator(int local, int remote) {
            this.local = local;
            this.remote = remote;
        }

        public static QualityIndicator create(int local, int remote) {
            return new QualityIndicator(local, remote);
        }

        @Override public String toString() {
            return "QualityIndicator{local=" + local + ", remote=" + remote + "}";
        }
    }

    /**
     * The stats the engine kept: quality (NQI) and frame rate (FPS) entries, oldest first.
     */
    public static final class StatsHistory {
        private final List<Entry> entries;

        public StatsHistory(List<? extends Entry> entries) {
            this.entries = Collections.unmodifiableList(new ArrayList<Entry>(entries));
        }

        public List<Entry> entries() {
            return entries;
        }

        /**
         * An entry: {@link Fps} (FPS) or {@link Nqi} (NQI).
         */
        public abstract static class Entry {
            /** When the entry was taken, in ms since the epoch. */
            public final long timestamp;

            Entry(long timestamp) {
                this.timestamp = timestamp;
            }
        }

        /**
         * Frames of video sent during one second.
         */
        public static final class Fps extends Entry {
            public final int fps;

            public Fps(long timestamp, int fps) {
                super(timestamp);
                this.fps = fps;
            }

            @Override public String toString() {
                return "Fps{" + timestamp + ", " + fps + "}";
            }
        }

        /**
         * A network quality sample, as {@link QualityIndicator}.
         */
        public static final class Nqi extends Entry {
            public final int local;
            public final int remote;

            public Nqi(long timestamp, int local, int remote) {
                super(timestamp);
                this.local = local;
                this.remote = remote;
            }

            @Override public String toString() {
                return "Nqi{" + timestamp + ", " + local + "/" + remote + "}";
            }
        }
    }
}
