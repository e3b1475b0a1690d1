package net.midanex.sdk;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import net.midanex.sdk.event.call.ScreenshareEvent;
import net.midanex.sdk.camera.Logger;
import net.midanex.sdk.util.ValidationChecks;

/**
 * Manages the screenshare of a {@link Call}.
 *
 * <p>The Screenshare module provides APIs to:</p>
 * <ol>
 *   <li>Start and stop sending a screenshare</li>
 *   <li>Bind {@link ScreenshareProducer}s and {@link ScreenshareConsumer}s</li>
 *   <li>Send pointer positions and receive them through a {@link PointerReceiver}</li>
 * </ol>
 *
 * @see ScreenshareProducer
 * @see ScreenshareConsumer
 */
public class ScreenshareModule {

  private static final Logger log = Logger.get(Logger.LogTag.SCREEN_SHARE);

  private final Rtcc rtcc;
  private final Call call;
  private final PointerSender pointerSender;
  private final ShareController shareController;

  private final AtomicBoolean sending = new AtomicBoolean(false);
  private final AtomicBoolean receiving = new AtomicBoolean(false);

  private boolean tornDown;

  private WeakReference<ScreenshareProducer> producer = new WeakReference<ScreenshareProducer>(null);
  private WeakReference<ScreenshareConsumer> consumer = new WeakReference<ScreenshareConsumer>(null);
  private WeakReference<PointerReceiver> pointerReceiver = new WeakReference<PointerReceiver>(null);

  ScreenshareModule(Rtcc rtcc, Call call, PointerSender pointerSender, ShareController shareController) {
    this.rtcc = rtcc;
    this.call = call;
    this.pointerSender = pointerSender;
    this.shareController = shareController;
  }

  private boolean checkAlive() {
    if (tornDown) {
      log.warn("ScreenshareModule must not be [teardown]");
      return false;
    }
    return true;
  }

  /**
   * A started consumer is stopped before it is unbound. If it was never bound or has already been
   * collected, no callback runs.
   */
  private void unbindConsumer() {
    ScreenshareConsumer toUnbind = consumer.get();
    if (toUnbind != null) {
      if (toUnbind.isStarted()) {
        toUnbind.onStop();
      }
      toUnbind.onUnbind();
      consumer.clear();
    }
  }

  private void unbindProducer() {
    ScreenshareProducer toUnbind = producer.get();
    if (toUnbind != null) {
      if (toUnbind.isStarted()) {
        toUnbind.onStop();
      }
      toUnbind.onUnbind();
      producer.clear();
    }
  }

  /**
   * The flag is set before unbinding, so the state setters and bind calls do nothing from here on.
   * The consumer is unbound before the producer.
   */
  void teardown() {
    tornDown = true;
    unbindConsumer();
    unbindProducer();
  }

  synchronized void setSending(boolean value) {
    if (tornDown) {
      return;
    }

    // Only a real transition goes on: a repeated value fails the swap, so the producer never sees
    // onStart or onStop twice and no duplicate event is posted.
    if (!sending.compareAndSet(!value, value)) {
      return;
    }

    ScreenshareProducer bound = producer.get();
    if (bound != null) {
      if (value) {
        bound.onStart();
      } else {
        bound.onStop();
      }
    }

    // The event carries both flags as they are after this transition.
    rtcc.bus.post(new ScreenshareEvent(call, sending.get(), receiving.get()));
  }

  void dispatchPointer(float x, float y, int flag) {
    if (tornDown) {
      return;
    }

    // The remote flag reaches the receiver as its flag argument.
    PointerReceiver receiver = pointerReceiver.get();
    if (receiver != null) {
      receiver.onPointer(x, y, flag);
    }
  }

  synchronized void setReceiving(boolean value) {
    if (tornDown) {
      return;
    }

    // Only a real transition goes on, as with sending.
    if (!receiving.compareAndSet(!value, value)) {
      return;
    }

    // The share controller changes state before the consumer is notified.
    if (value) {
      shareController.start();
    } else {
      shareController.stop();
    }

    ScreenshareConsumer bound = consumer.get();
    if (bound != null) {
      if (value) {
        bound.onStart();
      } else {
        bound.onStop();
      }
    }
    // On stop, any consumer is stopped before the frame store is torn down.
    if (!value) {
      call.shareReceiver.frameStore.teardown();
    }
    rtcc.bus.post(new ScreenshareEvent(call, sending.get(), receiving.get()));
  }

  /**
   * Get the current consumer.
   * @return The currently bound consumer, or null.
   */
  public ScreenshareConsumer getConsumer() {
    return consumer.get();
  }

  /**
   * Binds a consumer, unbinding the previous one. The consumer is only weakly referenced.
   * @param newConsumer The consumer to bind, or null to only unbind the current one.
   */
  public void setConsumer(ScreenshareConsumer newConsumer) {
    if (log.isDebugEnabled()) {
      log.debug("consumer(%s)", String.valueOf(newConsumer));
    }

    if (!checkAlive()) {
      return;
    }

    // Binding the bound instance again, or null when nothing is bound, changes nothing and fires
    // no callbacks.
    if (consumer.get() == newConsumer) {
      return;
    }

    unbindConsumer();
    if (newConsumer == null) {
      return;
    }

    // onBind always comes before onStart.
    newConsumer.onBind(call);

    if (receiving.get()) {
      newConsumer.onStart();

      // While receiving, the stored last frame is replayed so a newly bound consumer has an image
      // before the next frame arrives.
      Frame lastFrame = call.shareReceiver.frameStore.lastFrame();
      if (lastFrame != null) {
        newConsumer.onFrame(lastFrame);
      }
    }
    // Only weakly held: once the caller drops its own reference, the consumer can be collected and
    // gets no further callbacks.
    consumer = new WeakReference<ScreenshareConsumer>(newConsumer);
  }

  /**
   *
   * @return True if the {@link Call} is receiving the screenshare.
   */
  public boolean isReceiving() {
    return receiving.get();
  }

  /**
   *
   * @return True if the {@link Call} is sending the screenshare.
   */
  public boolean isSending() {
    return sending.get();
  }

  /**
   *
   * @return The currently bound producer, or null.
   */
  public ScreenshareProducer getProducer() {
    return producer.get();
  }

  /**
   * Remove the consumer.
   */
  public void releaseConsumer() {
    log.debug("releaseConsumer()");
    unbindConsumer();
  }

  /**
   * Remove the producer.
   */
  public void releaseProducer() {
    log.debug("releaseProducer()");
    unbindProducer();
  }

  /**
   * Remove the pointer receiver.
   */
  public void releasePointerReceiver() {
    log.debug("releasePointerReceiver()");
    pointerReceiver.clear();
  }

  /**
   * Request to start sending the screenshare.
   */
  public void start() {
    log.debug("start()");
    if (!checkAlive()) {
      return;
    }

    if (!ValidationChecks.checkStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
      return;
    }

    if (!ValidationChecks.checkState(log, call, Call.CallState.ACTIVE)) {
      return;
    }

    // These warnings do not stop the request; it is still sent.
    if (receiving.get()) {
      log.warn("Call must not be [receiving] screenshare");
    }

    if (sending.get()) {
      log.warn("Call is already [sending] screenshare");
    }

    // This only requests the share. The sending flag changes later, through setSending.
    call.actionSender.send(Call.ShareAction.STARTSHARE, call.callId);
  }

  /**
   * Request to stop sending the screenshare.
   */
  public void stop() {
    log.debug("stop()");
    if (!checkAlive()) {
      return;
    }

    if (!ValidationChecks.checkStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
      return;
    }

    if (!ValidationChecks.checkState(log, call, Call.CallState.ACTIVE)) {
      return;
    }

    // The request is still sent when not sending.
    if (!sending.get()) {
      log.warn("Call must be [sending] screenshare");
    }

    call.actionSender.send(Call.ShareAction.STOPSHARE, call.callId);
  }

  /**
   * Sends a pointer position to the remote side.
   * @param x -1, or a value in [0, 1]
   * @param y -1, or a value in [0, 1]
   * @param flag a value in [0, 15]
   */
  public void sendPointer(final float x, final float y, final int flag) {
    if (log.isDebugEnabled()) {
      log.debug("sendPointer(x=%f, y=%f, flag=%d)", x, y, flag);
    }

    if (!checkAlive()) {
      return;
    }

    if (!ValidationChecks.checkStatus(log, rtcc, Rtcc.Status.CONNECTED)) {
      return;
    }

    if (!ValidationChecks.checkState(log, call, Call.CallState.ACTIVE)) {
      return;
    }

    // -1 is the only accepted value outside [0, 1]. For example, 0.5 and -1 pass, but 1.5 and -0.5
    // are rejected.
    if (x != -1f && (x > 1f || x < 0f)) {
      log.error("[x] must be in the range [-1 | 0 -> 1] but was " + x);
      return;
    }

    if (y != -1f && (y > 1f || y < 0f)) {
      log.error("[y] must be in the range [-1 | 0 -> 1] but was " + y);
      return;
    }

    // The flag must fit in four bits, so 0 through 15 are allowed.
    if (flag > 15 || flag < 0) {
      log.error("[flag] must be in the range [0 -> 15] but was " + flag);
      return;
    }

    pointerSender.send(x, y, flag);
  }

  /**
   * Binds a producer, unbinding the previous one. The producer receives the call's {@link Sink.ScreenshareSink} on bind
   * and is started while the call is sending. The producer is only weakly referenced.
   * @param newProducer The producer to bind, or null to only unbind the current one.
   */
  public void setProducer(ScreenshareProducer newProducer) {
    if (log.isDebugEnabled()) {
      log.debug("producer(%s)", String.valueOf(newProducer));
    }

    if (!checkAlive()) {
      return;
    }

    if (this.producer.get() == newProducer) {
      return;
    }

    unbindProducer();
    if (newProducer == null) {
      return;
    }

    // The producer gets the call's screenshare sink on bind. It is started right away if the call
    // is already sending.
    newProducer.onBind(call, call.screenshareSink);

    if (sending.get()) {
      newProducer.onStart();
    }
    this.producer = new WeakReference<ScreenshareProducer>(newProducer);
  }

  /**
   * Receives pointer positions sent by the remote side.
   */
  public interface PointerReceiver {

    /**
     * Invoked when a new pointer value arrives.
     * @param x horizontal position of the pointer
     * @param y vertical position of the pointer
     * @param flag the flag sent with the pointer
     */
    void onPointer(float x, float y, int flag);
  }

  /**
   * Sets the {@link PointerReceiver} notified of pointer values sent by the remote side. The receiver is only weakly
   * referenced.
   * @param receiver The receiver to notify.
   */
  public void setPointerReceiver(PointerReceiver receiver) {
    log.debug("pointerReceiver(%s)", String.valueOf(receiver));
    // Neither null nor teardown is checked. Passing null means dispatchPointer notifies no one.
    pointerReceiver = new WeakReference<PointerReceiver>(receiver);
  }

  interface PointerSender {
    /**
     * The native call runs on the shared call executor, not on the caller's thread. The
     * coordinates are captured as final values.
     */
    PointerSender DEFAULT = new PointerSender() {
      @Override public void send(final float x, final float y, final int flag) {
        Call.CallExecutors.INSTANCE.executor()
            .execute(new Runnable() {
              @Override public void run() {
                Jni.nSendSharePointer(x, y, flag);
              }
            });
      }
    };

    void send(float x, float y, int flag);
  }

  public enum Resolution {
    /**
     * Sizes are in pixels. For example, VGA is 640 × 480, or 307200 pixels.
     */
    QVGA(320, 240), VGA(640, 480), HD_720(1280, 720), HD_1080(1920, 1080);

    public final int width;
    public final int height;

    Resolution(int width, int height) {
      this.width = width;
      this.height = height;
    }
  }
}
