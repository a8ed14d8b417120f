/*
 * Colormap installation state; ColormapNotifyEvent sends its ordinal, Uninstalled 0, Installed 1.
 */
package com.meldavex.rx.xserver.dix.xevent;

public enum ColormapInstalledState {
  Uninstalled,
  Installed
}
