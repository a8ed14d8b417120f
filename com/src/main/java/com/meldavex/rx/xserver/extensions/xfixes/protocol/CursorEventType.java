/*
 * Cursor event kinds a mask can hold; SETofCURSOREVENT builds sets of them.
 */
package com.meldavex.rx.xserver.extensions.xfixes.protocol;

public enum CursorEventType {
    DisplayCursorNotify;
}
