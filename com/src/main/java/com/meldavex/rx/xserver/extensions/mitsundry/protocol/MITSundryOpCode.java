/*
 * Lists the two request kinds this extension handles: setting and getting the bug mode.
 */
package com.meldavex.rx.xserver.extensions.mitsundry.protocol;

public enum MITSundryOpCode {
    MITSundrySetBugMode,
    MITSundryGetBugMode,
}
