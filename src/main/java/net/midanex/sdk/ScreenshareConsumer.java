package net.midanex.sdk;

/**
 * Use this interface to create Screenshare Consumers associated with {@link Call}s; they receive
 * the frames of the screenshare sent by the remote side.
 *
 * @see ScreenshareModule
 */
public interface ScreenshareConsumer {
  /**
   * Called to bind the consumer to the {@link Call}'s {@link ScreenshareModule}.
   * @param call The Call to which the consumer is bound.
   */
  void onBind(Call call);

  /**
   * Called when the remote side starts sharing while the consumer is bound.
   */
  void onStart();

  /**
   * Called when the remote side stops sharing, or before the consumer is unbound.
   */
  void onStop();

  /**
   * Called when the consumer is unbound from the {@link Call}'s {@link ScreenshareModule}.
   */
  void onUnbind();

  /**
   * Report when the consumer has been started by the {@link Call}'s {@link ScreenshareModule}.
   * @return True if the consumer has been started.
   */
  boolean isStarted();

  /**
   * Called with each frame received while started.
   * @param frame The received frame.
   */
  void onFrame(Frame frame);
}
