package net.midanex.sdk;

/**
 * Starts and stops the reception of the remote screenshare of a call.
 */
public interface ShareController {

  void start();

  void stop();
}
