/*
 * Exposes this module's generated menu resource id as a public constant.
 */
package com.lanmezo.extras.qos;

@SuppressWarnings ( "unused" )
public final class MenuIds
{
  public static final int universal_extras_qos_menu = R.menu.universal_extras_qos_menu;
}
