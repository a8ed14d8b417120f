/*
 * Status values MWMHints checks when its Status flag bit is set.
 */
package com.meldavex.rx.xserver.dix.windowmgr;

public enum MWMHintsStatus {

    TearoffWindow;
}
