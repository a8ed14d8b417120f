/*
 * Enumerates two named window choices; declaration order fixes their ordinals, so reordering
 * changes their values.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

// window { pointer-window (0) input-focus (1) }.
public enum RawWindowEventDestination
{
    POINTERWINDOW, INPUTFOCUS;
}
