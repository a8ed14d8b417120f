/*
 * Names one of two positions, Top or Bottom.
 */
package com.meldavex.rx.xserver.dix.xevent;

public enum Place {
    Top,
    Bottom
}
