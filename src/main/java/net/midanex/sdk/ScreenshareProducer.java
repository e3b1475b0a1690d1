package net.midanex.sdk;

/**
 * Use this interface to create Screenshare Producers associated with {@link Call}s and are provided the
 * {@link Sink.ScreenshareSink} on bind.
 *
 * @see ScreenshareModule
 */
public interface ScreenshareProducer {
  /**
   * Called to bind the producer to the {@link Call}'s {@link ScreenshareModule}.
   * @param call The Call to which the producer is bound.
   * @param screenshareSink The {@link Sink.ScreenshareSink} to send your produced Screenshare.
   */
  public void onBind(Call call, Sink.ScreenshareSink screenshareSink);

  /**
   * Called when the producer is started by the {@link Call}'s {@link ScreenshareModule}.
   */
  public void onStart();

  /**
   * Called when the producer is stopped by the {@link Call}'s {@link ScreenshareModule}.
   */
  void onStop();

  /**
   * Called when the producer is unbound from the {@link Call}'s {@link ScreenshareModule}.
   */
  void onUnbind();

  /**
   * Report when the producer has been started by the {@link Call}'s {@link ScreenshareModule}.
   * @return True if the producer has been started.
   */
  boolean isStarted();
}
