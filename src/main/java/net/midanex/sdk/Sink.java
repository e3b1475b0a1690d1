/*
 * Validates frames produced on the device and forwards them to the native engine: screenshare
 * bitmaps or buffers, video bitmaps, arrays or buffers, JPEG thumbnails, and data-channel bitmaps.
 * Each send method first throws if it is called on the main thread. It then uses the shared
 * isReady check, which fails after teardown, when the client is not connected, or when the call is
 * not active. The screenshare and video paths also require their module's sending flag, then check
 * size before the native call. A false return means the frame was dropped. fitScale is a
 * standalone helper for picking a downscale factor.
 */
package net.midanex.sdk;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import net.midanex.sdk.camera.Logger;
import net.midanex.sdk.util.ErrorFactory;
import net.midanex.sdk.util.ValidationChecks;

public abstract class Sink {

  private static final Logger log = Logger.get(Logger.LogTag.SINK);

  private final Rtcc rtcc;
  final Call call;

  /**
   * Volatile so that a teardown on one thread is seen by sending threads that read it in isReady.
   * Nothing here resets it to false.
   */
  private volatile boolean tornDown;

  Sink(Rtcc rtcc, Call call) {
    this.rtcc = rtcc;
    this.call = call;
  }

  private boolean checkAlive() {
    if (tornDown) {
      log.warn("Sink must not be [teardown]");
      return false;
    }
    return true;
  }

  protected void checkNotMainThread() {
    // Looper.myLooper() is null on a plain background thread, so such threads pass. Only the main
    // looper's thread gets the ErrorFactory illegal-state error.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      throw ErrorFactory.illegalState("[Sink] must be use from a background thread");
    }
  }

  protected boolean isReady() {
    if (!checkAlive()) {
      return false;
    }

    // Unlike the call-state check below, a disconnected client is rejected here without going
    // through ValidationChecks.
    if (rtcc.status() != Rtcc.Status.CONNECTED) {
      return false;
    }

    if (!ValidationChecks.checkState(log, call, Call.CallState.ACTIVE)) {
      return false;
    }

    return true;
  }

  void teardown() {
    tornDown = true;
  }

  // scale that brings a width x height image down to about maxPixelCount pixels
  public static double fitScale(int width, int height, int maxPixelCount) {
    // Non-positive sizes get the neutral scale 1 instead of dividing by zero.
    if (width <= 0 || height <= 0) {
      return 1;
    }
    // For 1280x720 with maxPixelCount 230400, ratio is 1.777…, freeMax is sqrt(129600) = 360,
    // widthScale is 360/720 = 0.5 and heightScale is 640/1280 = 0.5. The result is 0.5, giving
    // 640x360. A limit above the image's own pixel count gives a scale above 1.
    double ratio = (double) Math.max(width, height) / Math.min(width, height);
    double freeMax = Math.sqrt(maxPixelCount / ratio);
    double widthScale = freeMax / Math.min(width, height);
    double heightScale = (freeMax * ratio) / Math.max(width, height);

    return Math.min(widthScale, heightScale);
  }

  // used to send screenshare frames over the data channel
  public static class DataChannelSink extends Sink {

    DataChannelSink(Rtcc rtcc, Call call) {
      super(rtcc, call);
    }

    public boolean sendDataChannelBitmap(Bitmap bitmap) {
      checkNotMainThread();
      if (!isReady()) {
        return false;
      }

      if (bitmap == null) {
        throw ErrorFactory.illegalArgument("[bitmap] must not be null");
      }

      if (bitmap.isRecycled()) {
        log.error("[bitmap] must not be recycled");
        return false;
      }

      // The engine takes four bytes per pixel (format 3), so other configs are converted first. The
      // buffer is sized to the bitmap's byte count and the stride is its row bytes, for example
      // 5120 bytes per row at 1280 pixels wide.
      if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
        bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
      }
      // For 1280x720 this is 5120 row bytes times 720 rows, 3,686,400 bytes, and the whole backing
      // array is handed to the engine.
      ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
      bitmap.copyPixelsToBuffer(byteBuffer);
      byteBuffer.rewind();

      return Jni.nDCShareSend(byteBuffer.array(), bitmap.getWidth(), bitmap.getHeight(),
          bitmap.getRowBytes(), 3, -1);
    }

    /**
     * Sends the stop with none of the thread or readiness checks that sendDataChannelBitmap
     * performs.
     */
    public void stopSending() {
      Jni.nDCShareSendStop(-1);
    }
  }

  public static class ScreenshareSink extends Sink {

    public ScreenshareSink(Rtcc rtcc, Call call) {
      super(rtcc, call);
    }

    public boolean sendBitmap(Bitmap bitmap) {
      checkNotMainThread();
      if (!isReady()) {
        return false;
      }

      // Because isReady runs first, a null bitmap passed while not ready returns false instead of
      // throwing. VideoSink checks for null first and throws in every case.
      if (bitmap == null) {
        throw ErrorFactory.illegalArgument("[bitmap] must not be null");
      }

      // This flag is changed only through ScreenshareModule.setSending, so frames are dropped
      // until the module has been told sending started.
      if (!call.screenshareModule().isSending()) {
        log.error("[Call] is not ready to send screenshare");
        return false;
      }

      if (bitmap.isRecycled()) {
        log.error("[bitmap] must not be recycled");
        return false;
      }
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();

      // A rejected width or height returns false without reaching the engine.
      if (!ValidationChecks.checkShareSize(log, width, height)) {
        return false;
      }
      return Jni.nSendShareBitmap(bitmap, 0, 0, 3);
    }

    /**
     * Apart from the null and size checks, the buffer, padding, orientation and pixel format pass
     * to the engine unchecked. Unlike the video byte paths, orientation gets no range check here.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT) public boolean sendByteBuffer(ByteBuffer data, int width, int height,
        int rowPadding, int orientation, int pixelFormat) {
      checkNotMainThread();
      if (!isReady()) {
        return false;
      }

      if (data == null) {
        throw ErrorFactory.illegalArgument("[bitmap] must not be null");
      }

      if (!call.screenshareModule().isSending()) {
        log.error("[Call] is not ready to send screenshare");
        return false;
      }

      if (!ValidationChecks.checkShareSize(log, width, height)) {
        return false;
      }

      return Jni.nSendShareByteBuffer(data, width, height, rowPadding, orientation, pixelFormat);
    }
  }

  public static class VideoSink extends Sink {

    public VideoSink(Rtcc rtcc, Call call) {
      super(rtcc, call);
    }

    public boolean sendVideoBitmap(Bitmap bitmap) {
      checkNotMainThread();
      if (bitmap == null) {
        throw ErrorFactory.illegalArgument("[bitmap] must not be null");
      }

      if (!isReady()) {
        return false;
      }

      if (!call.videoModule().isSending()) {
        log.error("[Call] is not ready to send video");
        return false;
      }

      if (bitmap.isRecycled()) {
        log.error("[bitmap] must not be recycled");
        return false;
      }

      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      if (!ValidationChecks.checkVideoSize(log, width, height)) {
        return false;
      }

      return Jni.nSendVideoBitmap(bitmap, 0, 0, 3);
    }

    public boolean sendVideoByteArray(byte[] data, int width, int height, int rowPadding, int orientation,
        int pixelFormat) {
      checkNotMainThread();
      if (data == null) {
        throw ErrorFactory.illegalArgument("[data] must not be null");
      }

      if (!isReady()) {
        return false;
      }

      if (!call.videoModule().isSending()) {
        log.error("[Call] is not ready to send video");
        return false;
      }

      if (!ValidationChecks.checkVideoSize(log, width, height)) {
        return false;
      }

      // Both ends of the range are accepted, so 0 and 360 pass while 361 or -90 is rejected.
      if (orientation < 0 || orientation > 360) {
        log.error("[orientation] must be in range [0 - 360] but is [%d]", orientation);
        return false;
      }

      return Jni.nSendVideoByteArray(data, width, height, rowPadding, orientation, pixelFormat);
    }

    public boolean sendVideoByteBuffer(ByteBuffer data, int width, int height, int rowPadding, int orientation,
        int pixelFormat) {
      checkNotMainThread();
      if (data == null) {
        throw ErrorFactory.illegalArgument("[data] must not be null");
      }

      if (!isReady()) {
        return false;
      }

      if (!call.videoModule().isSending()) {
        log.error("[Call] is not ready to send video");
        return false;
      }

      if (!ValidationChecks.checkVideoSize(log, width, height)) {
        return false;
      }

      if (orientation < 0 || orientation > 360) {
        log.error("[orientation] must be in range [0 - 360] but is [%d]", orientation);
        return false;
      }

      return Jni.nSendVideoByteBuffer(data, width, height, rowPadding, orientation, pixelFormat);
    }

    public boolean sendThumbnail(Bitmap bitmap, String messageId) {
      checkNotMainThread();
      if (bitmap == null) {
        throw ErrorFactory.illegalArgument("[bitmap] must not be null");
      }

      if (!isReady()) {
        return false;
      }

      if (!call.videoModule().isSending()) {
        log.error("[Call] is not ready to send video");
        return false;
      }

      // The compressed length is passed alongside the bytes, and messageId goes through unchanged.
      byte[] bitmapData = compressJpeg(bitmap);
      return Jni.nDCThumbnailSend(bitmapData, bitmapData.length, -1, messageId);
    }

    // lowers the JPEG quality step by step until the result is below 32768 bytes
    private byte[] compressJpeg(Bitmap bitmap) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int quality = 80;
      int sizeLimit = 32768;
      int currentSize = sizeLimit;
      // currentSize starts at the limit so that the loop runs at least once. The qualities tried
      // are 80, 70, and so on down to 10. After 10 the quality becomes 0 and the loop ends, so a
      // bitmap still 32768 bytes or larger at quality 10 is returned at that size.
      while (quality > 5 && currentSize >= sizeLimit) {
        try {
          out.flush();
          // reset discards the previous attempt, so out holds only the latest encoding when its
          // size is measured.
          out.reset();
        } catch (IOException e) {
          log.error("[thumbnail] error compressing jpeg");
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        currentSize = out.size();
        quality -= 10;
      }

      return out.toByteArray();
    }
  }
}
