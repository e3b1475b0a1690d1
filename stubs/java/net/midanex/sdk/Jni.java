/*
 * Stand-in for the native real-time engine (libRtcc.so) and the cloud reached through it. The real
 * engine is not available here; this plain Java class does the engine's part so the SDK runs:
 * it accepts frames, pointers, share actions and data-channel messages and keeps a readable record
 * of them, answers the platform name, the latency (µs) and a stats history, connects, places and
 * ends calls, and reports back to Rtcc and Call the way the engine does, synchronously on the
 * calling thread. The static accessors and controls below the natives are for a run or a test.
 */
package net.midanex.sdk;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Jni {

    /**
     * A frame the engine accepted. {@code kind} is one of the KIND_* values; fields a send path
     * does not have are 0 or null.
     */
    public static final class SentFrame {
        public final String kind;
        public final int width;
        public final int height;
        /** Row stride or padding, as given. */
        public final int stride;
        public final int orientation;
        public final int format;
        /** Byte length, for thumbnails. */
        public final int length;
        /** Message id, for thumbnails. */
        public final String messageId;
        public final long timestamp;

        SentFrame(String kind, int width, int height, int stride, int orientation, int format, int length,
                String messageId) {
            this.kind = kind;
            this.width = width;
            this.height = height;
            this.stride = stride;
            this.orientation = orientation;
            this.format = format;
            this.length = length;
            this.messageId = messageId;
            this.timestamp = System.currentTimeMillis();
        }

        @Override public String toString() {
            return kind + "[" + width + "x" + height + "]";
        }
    }

    /**
     * A pointer the engine sent to the remote side.
     */
    public static final class Pointer {
        public final float x;
        public final float y;
        public final int flag;

        Pointer(float x, float y, int flag) {
            this.x = x;
            this.y = y;
            this.flag = flag;
        }

        @Override public String toString() {
            return "Pointer{" + x + ", " + y + ", " + flag + "}";
        }
    }

    public static final String KIND_DC_SHARE = "dc-share";
    public static final String KIND_DC_SHARE_STOP = "dc-share-stop";
    public static final String KIND_SHARE_BITMAP = "share-bitmap";
    public static final String KIND_SHARE_BUFFER = "share-buffer";
    public static final String KIND_VIDEO_BITMAP = "video-bitmap";
    public static final String KIND_VIDEO_BYTES = "video-bytes";
    public static final String KIND_VIDEO_BUFFER = "video-buffer";
    public static final String KIND_THUMBNAIL = "thumbnail";

    private static final Object LOCK = new Object();

    // What the engine knows.
    private static boolean reachable = true;
    private static String environment;
    private static String activeCallId;
    private static int callCount;
    private static long latencyMicros = 25_000;
    private static int qualityLocal = 10;
    private static int qualityRemote = 10;

    // The record.
    private static final List<SentFrame> frames = new ArrayList<>();
    private static final List<Pointer> pointers = new ArrayList<>();
    private static final List<String> shareActions = new ArrayList<>();
    private static final Map<String, List<String>> messages = new LinkedHashMap<>();
    private static final List<Call.StatsHistory.Nqi> qualitySamples = new ArrayList<>();

    private Jni() {
    }

    // region Natives: frames

    static boolean nDCShareSend(byte[] data, int width, int height, int stride, int format, int id) {
        return accept(new SentFrame(KIND_DC_SHARE, width, height, stride, 0, format, data.length, null));
    }

    static void nDCShareSendStop(int id) {
        accept(new SentFrame(KIND_DC_SHARE_STOP, 0, 0, 0, 0, 0, 0, null));
    }

    static boolean nSendShareBitmap(Bitmap bitmap, int rowPadding, int orientation, int format) {
        return accept(new SentFrame(KIND_SHARE_BITMAP, bitmap.getWidth(), bitmap.getHeight(), rowPadding,
                orientation, format, 0, null));
    }

    static boolean nSendShareByteBuffer(ByteBuffer data, int width, int height, int rowPadding,
            int orientation, int format) {
        return accept(new SentFrame(KIND_SHARE_BUFFER, width, height, rowPadding, orientation, format,
                data.remaining(), null));
    }

    static boolean nSendVideoBitmap(Bitmap bitmap, int rowPadding, int orientation, int format) {
        return accept(new SentFrame(KIND_VIDEO_BITMAP, bitmap.getWidth(), bitmap.getHeight(), rowPadding,
                orientation, format, 0, null));
    }

    static boolean nSendVideoByteArray(byte[] data, int width, int height, int rowPadding, int orientation,
            int format) {
        return accept(new SentFrame(KIND_VIDEO_BYTES, width, height, rowPadding, orientation, format,
                data.length, null));
    }

    static boolean nSendVideoByteBuffer(ByteBuffer data, int width, int height, int rowPadding,
            int orientation, int format) {
        return accept(new SentFrame(KIND_VIDEO_BUFFER, width, height, rowPadding, orientation, format,
                data.remaining(), null));
    }

    static boolean nDCThumbnailSend(byte[] data, int length, int id, String messageId) {
        return accept(new SentFrame(KIND_THUMBNAIL, 0, 0, 0, 0, 0, length, messageId));
    }

    static void nSendSharePointer(float x, float y, int flag) {
        synchronized (LOCK) {
            if (activeCallId != null) {
                pointers.add(new Pointer(x, y, flag));
            }
        }
    }

    /**
     * Frames are taken only while a call is active in the engine.
     */
    private static boolean accept(SentFrame frame) {
        synchronized (LOCK) {
            if (activeCallId == null) {
                return false;
            }
            frames.add(frame);
            return true;
        }
    }

    // endregion

    // region Natives: stats

    static String nGetRealtimePlatformName() {
        synchronized (LOCK) {
            return environment == null ? "" : environment;
        }
    }

    static long nGetNetworkLatency() {
        synchronized (LOCK) {
            return environment == null ? 0 : latencyMicros;
        }
    }

    /**
     * The quality samples taken, then one FPS entry per second in which video frames were sent.
     */
    static Call.StatsHistory nDumpStatsHistory() {
        synchronized (LOCK) {
            final List<Call.StatsHistory.Entry> entries = new ArrayList<Call.StatsHistory.Entry>(qualitySamples);
            long second = -1;
            int count = 0;
            for (SentFrame frame : frames) {
                if (!frame.kind.startsWith("video-")) {
                    continue;
                }
                final long frameSecond = frame.timestamp / 1000;
                if (frameSecond != second) {
                    if (count > 0) {
                        entries.add(new Call.StatsHistory.Fps(second * 1000, count));
                    }
                    second = frameSecond;
                    count = 0;
                }
                count++;
            }
            if (count > 0) {
                entries.add(new Call.StatsHistory.Fps(second * 1000, count));
            }
            return new Call.StatsHistory(entries);
        }
    }

    static int[] nGetQualityIndicator(String callId) {
        synchronized (LOCK) {
            if (!callId.equals(activeCallId)) {
                return null;
            }
            qualitySamples.add(new Call.StatsHistory.Nqi(System.currentTimeMillis(), qualityLocal, qualityRemote));
            return new int[]{qualityLocal, qualityRemote};
        }
    }

    // endregion

    // region Natives: connection and calls

    /**
     * Connects to the cloud. Answers CONNECTED, or NETWORK_UNREACHABLE when the cloud is made
     * unreachable, or AUTHENTICATION_FAILED for an empty application id or user.
     */
    static void nConnect(String appId, String user, String env) {
        final Rtcc.Error error;
        synchronized (LOCK) {
            if (!reachable) {
                error = Rtcc.Error.NETWORK_UNREACHABLE;
            } else if (appId == null || appId.isEmpty() || user == null || user.isEmpty()) {
                error = Rtcc.Error.AUTHENTICATION_FAILED;
            } else {
                error = null;
                environment = env;
            }
        }
        if (error != null) {
            Rtcc.instance().onConnectionError(error);
        } else {
            Rtcc.instance().onConnected(user);
        }
    }

    /**
     * Ends the active call, then closes the connection.
     */
    static void nDisconnect() {
        endActiveCall();
        synchronized (LOCK) {
            environment = null;
        }
        Rtcc.instance().onDisconnected();
    }

    /**
     * Places a call: reported created (CREATING), then ACTIVE, then the video sending when enabled.
     */
    static void nPlaceCall(boolean audio, boolean video, int width, int height) {
        final String callId;
        synchronized (LOCK) {
            callId = "call-" + (++callCount);
            activeCallId = callId;
        }
        final CallManager manager = Rtcc.instance().call();
        manager.onCallCreated(callId);
        final Call call = manager.find(callId);
        if (call == null) {
            return;
        }
        call.onState(Call.CallState.ACTIVE);
        if (video && call.getState() == Call.CallState.ACTIVE) {
            call.onVideoSending(true);
        }
    }

    static void nHangup(String callId) {
        synchronized (LOCK) {
            if (!callId.equals(activeCallId)) {
                return;
            }
        }
        endActiveCall();
    }

    /**
     * Sends a share request to the remote side, which answers it: STARTSHARE starts the call's
     * screenshare sending, STOPSHARE stops it.
     */
    static boolean nSendShareAction(String callId, String action) {
        synchronized (LOCK) {
            if (!callId.equals(activeCallId)) {
                return false;
            }
            shareActions.add(action);
        }
        final Call call = Rtcc.instance().call().find(callId);
        if (call != null) {
            call.onShareSending(Call.ShareAction.STARTSHARE.name().equals(action));
        }
        return true;
    }

    static boolean nDCSendMessage(String callId, String action, String payload) {
        synchronized (LOCK) {
            if (!callId.equals(activeCallId)) {
                return false;
            }
            List<String> sent = messages.get(action);
            if (sent == null) {
                sent = new ArrayList<>();
                messages.put(action, sent);
            }
            sent.add(payload);
            return true;
        }
    }

    static void nSetMicroMuted(String callId, boolean muted) {
        // The engine mutes the call's micro; nothing here reads it back.
    }

    private static void endActiveCall() {
        final String callId;
        synchronized (LOCK) {
            callId = activeCallId;
            activeCallId = null;
        }
        if (callId == null) {
            return;
        }
        final Call call = Rtcc.instance().call().find(callId);
        if (call != null) {
            call.onState(Call.CallState.ENDED);
        }
    }

    // endregion

    // region Record: read by a run or a test

    /** The frames accepted, oldest first (share, video, data-channel, thumbnails, share stops). */
    public static List<SentFrame> sentFrames() {
        synchronized (LOCK) {
            return Collections.unmodifiableList(new ArrayList<>(frames));
        }
    }

    /** The pointers sent to the remote side, oldest first. */
    public static List<Pointer> sentPointers() {
        synchronized (LOCK) {
            return Collections.unmodifiableList(new ArrayList<>(pointers));
        }
    }

    /** The share actions sent ("STARTSHARE", "STOPSHARE"), oldest first. */
    public static List<String> sentShareActions() {
        synchronized (LOCK) {
            return Collections.unmodifiableList(new ArrayList<>(shareActions));
        }
    }

    /** The payloads sent on the data channel for the given action, oldest first. */
    public static List<String> sentMessages(String action) {
        synchronized (LOCK) {
            final List<String> sent = messages.get(action);
            return sent == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<>(sent));
        }
    }

    /** The actions something was sent for on the data channel, in first-use order. */
    public static List<String> sentMessageActions() {
        synchronized (LOCK) {
            return Collections.unmodifiableList(new ArrayList<>(messages.keySet()));
        }
    }

    /** The id of the call active in the engine, or null. */
    public static String activeCallId() {
        synchronized (LOCK) {
            return activeCallId;
        }
    }

    // endregion

    // region Controls: what the network and the remote side do

    /** Makes the cloud (un)reachable for the next connects. */
    public static void setReachable(boolean value) {
        synchronized (LOCK) {
            reachable = value;
        }
    }

    /** The network latency the engine measures, in µs (25000 until set). */
    public static void setLatencyMicros(long value) {
        synchronized (LOCK) {
            latencyMicros = value;
        }
    }

    /** The call quality the engine measures, 0 to 10 each side (10 until set). */
    public static void setQuality(int local, int remote) {
        synchronized (LOCK) {
            qualityLocal = local;
            qualityRemote = remote;
        }
    }

    /** The remote side sends a pointer; it reaches the active call's PointerReceiver. */
    public static void receivePointer(float x, float y, int flag) {
        final Call call = activeCall();
        if (call != null) {
            call.onPointer(x, y, flag);
        }
    }

    /** The remote side starts or stops sharing its screen with the active call. */
    public static void receiveShare(boolean sharing) {
        final Call call = activeCall();
        if (call != null) {
            call.onShareReceiving(sharing);
        }
    }

    /** A frame of the remote screenshare arrives at the active call. */
    public static void receiveShareFrame(Frame frame) {
        final Call call = activeCall();
        if (call != null) {
            call.onShareFrame(frame);
        }
    }

    /** The recorder of the active call changes state. */
    public static void receiveRecorderState(boolean recording, boolean paused) {
        final Call call = activeCall();
        if (call != null) {
            call.onRecorder(recording, paused);
        }
    }

    /**
     * Restarts the engine: the record is cleared, the settings are back to their defaults, and Rtcc
     * drops what the engine had reported (IDLE, no user, no call) without posting anything.
     */
    public static void reset() {
        synchronized (LOCK) {
            reachable = true;
            environment = null;
            activeCallId = null;
            latencyMicros = 25_000;
            qualityLocal = 10;
            qualityRemote = 10;
            frames.clear();
            pointers.clear();
            shareActions.clear();
            messages.clear();
            qualitySamples.clear();
        }
        Rtcc.instance().onEngineReset();
    }

    private static Call activeCall() {
        final String callId = activeCallId();
        return callId == null ? null : Rtcc.instance().call().find(callId);
    }

    // endregion
}
