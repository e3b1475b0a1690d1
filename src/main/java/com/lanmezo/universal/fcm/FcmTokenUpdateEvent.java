package com.lanmezo.universal.fcm;

/**
 * Posted on the bus after a new push token was put in Core.storage(); the agent then sends its
 * token to the backend.
 */
public class FcmTokenUpdateEvent {
}
