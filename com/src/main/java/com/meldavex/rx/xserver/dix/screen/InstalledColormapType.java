/*
 * Records whether a colormap slot was installed explicitly or implicitly.
 */
package com.meldavex.rx.xserver.dix.screen;

public enum InstalledColormapType
{
    Explicit,
    Implicit
}
