/*
 * Defines five presence states; their ordinals follow declaration order.
 */
package com.lanmezo.universal.internal.presence;

public enum PresenceStatus {
    OFFLINE, ONLINE, INCALL, AWAY, SIPOK
}
