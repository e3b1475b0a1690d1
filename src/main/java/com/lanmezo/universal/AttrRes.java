package com.lanmezo.universal;

/**
 * Holds resource ids from R.attr under the same names. An attr id names a theme attribute: resolve
 * it through a theme, it is not a color resource.
 */
public final class AttrRes {

    public static final int universal_colorNotification = R.attr.universal_colorNotification;
}
