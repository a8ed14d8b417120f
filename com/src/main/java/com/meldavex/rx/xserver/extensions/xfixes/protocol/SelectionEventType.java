/*
 * The three selection event kinds that SETofSELECTIONEVENT builds sets from.
 */
package com.meldavex.rx.xserver.extensions.xfixes.protocol;

public enum SelectionEventType {
    SetSelectionOwnerNotify,
    SelectionWindowDestroyNotify,
    SelectionClientCloseNotify;

}
