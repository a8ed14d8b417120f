/*
 * Enumerates NONE and POINTERROOT; by declaration order their ordinals are 0 and 1.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes;

public enum RawWindowFocus
{
    NONE, POINTERROOT;
}
