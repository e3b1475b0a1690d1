/*
 * Sends frames through a call's screenshare, video and data-channel sinks and checks what Jni
 * recorded for each. setUp reaches an active call and takes the screenshare and data-channel sinks
 * from it; it builds the video sink directly. Sends run on a fresh thread through off(), and
 * sent() formats Jni.sentFrames() as one line per frame. The tests pin down the order of the
 * checks each send makes (thread, connection, argument, sharing state, frame limits), the recorded
 * layouts, Sink.fitScale and the thumbnail's JPEG quality loop.
 */
package net.midanex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.AndroidProcess;
import testing.Reach;

@RunWith(RobolectricTestRunner.class)
public class SinkTest {

    Call call;
    Sink.ScreenshareSink share;
    Sink.VideoSink video;
    Sink.DataChannelSink channel;
    /**
     * 8x6 is 48 pixels; at four bytes a pixel that gives the 192-byte length the data-channel
     * entries record.
     */
    final Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);

    @Before
    public void setUp() throws Exception {
        AndroidProcess.start();
        call = Reach.activeCall();
        share = call.screenshareSink;
        video = new Sink.VideoSink(Rtcc.instance(), call);
        channel = call.dataChannelSink();
    }

    @After
    public void tearDown() {
        Jni.reset();
    }

    /** Runs a send on a background thread, as the sinks require. */
    static <T> T off(Callable<T> job) throws Exception {
        // Waits up to 10 seconds, so a send that hangs fails the test with a TimeoutException
        // instead of blocking it.
        FutureTask<T> task = new FutureTask<>(job);
        new Thread(task).start();
        try {
            return task.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            // Rethrows the sink's own exception, so assertThrows sees IllegalArgumentException
            // rather than ExecutionException.
            throw (Exception) e.getCause();
        }
    }

    static List<String> sent() {
        List<String> out = new ArrayList<>();
        for (Jni.SentFrame f : Jni.sentFrames()) {
            // The fields are, in order: kind, WxH, stride, orientation, format, length and message
            // id, e.g. "share-buffer 8x6 2 90 1 48 null".
            out.add(f.kind + " " + f.width + "x" + f.height + " " + f.stride + " " + f.orientation + " " + f.format
                    + " " + f.length + " " + f.messageId);
        }
        return out;
    }

    static Bitmap noise(int side) {
        // Seeded with the side, so each size gives the same image on every run. Random opaque
        // pixels compress poorly, which pushes the JPEG sizes up.
        Random random = new Random(side);
        int[] colors = new int[side * side];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        return Bitmap.createBitmap(colors, side, side, Bitmap.Config.ARGB_8888);
    }

    static int jpegSize(Bitmap b, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.size();
    }

    @Test
    public void eachSendReachesTheEngineAsWritten() throws Exception {
        // The screenshare sink accepts frames only once sharing has started; before that,
        // sendBitmap returns false.
        call.screenshareModule().start();
        ByteBuffer buffer = ByteBuffer.allocate(48);
        assertTrue(off(() -> share.sendBitmap(bitmap)
                && share.sendByteBuffer(buffer, 8, 6, 2, 90, 1)
                && video.sendVideoBitmap(bitmap)
                && video.sendVideoByteArray(new byte[72], 8, 6, 0, 270, 17)
                && video.sendVideoByteBuffer(buffer, 8, 6, 4, 0, 35)
                && video.sendThumbnail(bitmap, "m1")
                && channel.sendDataChannelBitmap(bitmap)));
        // stopSending also runs off the main thread; it adds the dc-share-stop entry.
        off(() -> {
            channel.stopSending();
            return null;
        });
        // The thumbnail's length is its JPEG size, known only after encoding, so the test only
        // bounds it below 32768.
        int thumbnail = Jni.sentFrames().get(5).length;
        assertTrue(thumbnail > 0 && thumbnail < 32768);
        // Bitmap sends record stride 0, format 3 and length 0. The data-channel copy records
        // stride 32 (8 pixels × 4 bytes) and length 192. The thumbnail carries no size, only its
        // message id m1.
        assertEquals(Arrays.asList("share-bitmap 8x6 0 0 3 0 null", "share-buffer 8x6 2 90 1 48 null",
                "video-bitmap 8x6 0 0 3 0 null", "video-bytes 8x6 0 270 17 72 null", "video-buffer 8x6 4 0 35 48 null",
                "thumbnail 0x0 0 0 0 " + thumbnail + " m1", "dc-share 8x6 32 0 3 192 null",
                "dc-share-stop 0x0 0 0 0 0 null"), sent());

        call.hangup();
        // After hangup the data-channel sink refuses the send and records nothing more, so the
        // count stays 8.
        assertFalse(off(() -> channel.sendDataChannelBitmap(bitmap)));
        assertEquals(8, Jni.sentFrames().size());
    }

    @Test
    public void theDataChannelSendsFourBytesPerPixelWithTheBuffersStride() throws Exception {
        // RGB_565 holds two bytes a pixel, yet the record shows stride 32 and length 192, so the
        // bitmap goes out at four bytes a pixel.
        Bitmap rgb565 = Bitmap.createBitmap(8, 6, Bitmap.Config.RGB_565);
        assertTrue(off(() -> channel.sendDataChannelBitmap(rgb565)));
        assertEquals(Arrays.asList("dc-share 8x6 32 0 3 192 null"), sent());
    }

    @Test
    public void gatesRunInTheirWrittenOrder() throws Exception {
        // Called on the test's main thread, the thread check throws before any other gate.
        assertThrows(IllegalStateException.class, () -> video.sendVideoBitmap(bitmap));
        // ready but not sharing: null is refused first, then the frame
        assertThrows(IllegalArgumentException.class, () -> off(() -> share.sendBitmap(null)));
        // With a valid bitmap but sharing not started, the send returns false.
        assertFalse(off(() -> share.sendBitmap(bitmap)));

        call.screenshareModule().start();
        Bitmap recycled = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        recycled.recycle();
        ByteBuffer buffer = ByteBuffer.allocate(4);
        // Every send here is refused: the recycled bitmaps, 1920x1081 and 1081x1920, a zero width,
        // and orientations 361 and -1.
        assertFalse(off(() -> share.sendBitmap(recycled) || video.sendVideoBitmap(recycled)
                || channel.sendDataChannelBitmap(recycled)
                || share.sendByteBuffer(buffer, 1920, 1081, 0, 0, 1) || share.sendByteBuffer(buffer, 0, 6, 0, 0, 1)
                || video.sendVideoByteArray(new byte[4], 1081, 1920, 0, 0, 1)
                || video.sendVideoByteBuffer(buffer, 8, 6, 0, 361, 1)
                || video.sendVideoByteArray(new byte[4], 8, 6, 0, -1, 1)));
        // 1080x1920 and 1920x1080 both pass, and so does orientation 360, so each bound is
        // inclusive.
        assertTrue(off(() -> share.sendByteBuffer(buffer, 1080, 1920, 0, 0, 1)
                && video.sendVideoByteBuffer(buffer, 1920, 1080, 0, 360, 1)));
        assertEquals(2, Jni.sentFrames().size());

        // Disconnecting makes the sinks not ready.
        Rtcc.instance().disconnect();
        // not ready: the share and data-channel sinks answer false before looking at the bitmap
        assertFalse(off(() -> share.sendBitmap(null) || channel.sendDataChannelBitmap(null)
                || share.sendByteBuffer(null, 8, 6, 0, 0, 1) || video.sendVideoByteArray(new byte[4], 8, 6, 0, 0, 1)));
        // The thumbnail and video-buffer sends check for null before readiness, so they still
        // throw.
        assertThrows(IllegalArgumentException.class, () -> off(() -> video.sendThumbnail(null, "m")));
        assertThrows(IllegalArgumentException.class, () -> off(() -> video.sendVideoByteBuffer(null, 8, 6, 0, 0, 1)));
        assertEquals(2, Jni.sentFrames().size());
    }

    @Test
    public void fitScaleBringsAnImageToAboutTheGivenPixelCount() {
        // 1920x1080 is 2,073,600 pixels, and sqrt(921600 / 2073600) = 2/3. Swapping the sides
        // gives the same scale.
        assertEquals(2 / 3d, Sink.fitScale(1920, 1080, 921600), 1e-9);
        assertEquals(2 / 3d, Sink.fitScale(1080, 1920, 921600), 1e-9);
        // A smaller image is scaled up: 640x480 is 307,200 pixels, a third of the target, so the
        // scale is sqrt(3). A zero side gives 1.
        assertEquals(Math.sqrt(3), Sink.fitScale(640, 480, 921600), 1e-9);
        assertEquals(1, Sink.fitScale(0, 480, 921600), 0);
    }

    @Test
    public void thumbnailQualityDropsUntilUnderTheLimit() throws Exception {
        Bitmap medium = noise(256);
        Bitmap huge = noise(700);
        // Both images are over the limit at their starting qualities, so the loop has work to do.
        // The message shows the sizes if they are not.
        assertTrue(jpegSize(medium, 80) + " " + jpegSize(huge, 10), jpegSize(medium, 80) >= 32768 && jpegSize(huge, 10) >= 32768);
        // Tries qualities 80, 70 and so on down to 10; the expected length is the first size under
        // 32768.
        int expected = IntStream.iterate(80, q -> q - 10).limit(8).map(q -> jpegSize(medium, q))
                .filter(n -> n < 32768).findFirst().getAsInt();

        assertTrue(off(() -> video.sendThumbnail(medium, "a") && video.sendThumbnail(huge, "b")));
        assertEquals(expected, Jni.sentFrames().get(0).length);
        // Even at quality 10 the huge image stays over 32768, and it is sent at that quality
        // anyway.
        assertEquals(jpegSize(huge, 10), Jni.sentFrames().get(1).length);
    }
}
