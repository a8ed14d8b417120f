/*
 * Input mode values that MWMHints checks when its InputMode flag bit is set.
 */
package com.meldavex.rx.xserver.dix.windowmgr;

public enum MWMHintsInputMode {
    Modeless,

    PrimaryApplicationModal,

    SystemModal,

    FullApplicationModal;

}
