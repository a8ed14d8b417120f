/*
 * Names the two parts of a window that can be painted: background and border.
 */
package com.meldavex.rx.xserver.dix.structures;

public enum PaintWindow {
    BACKGROUND, BORDER;
}
