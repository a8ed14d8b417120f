/*
 * The four keyboard groups, Group1 at ordinal 0 through Group4 at 3.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.protocol;

public enum  XkbGroup {
    Group1,
    Group2,
    Group3,
    Group4;
}
