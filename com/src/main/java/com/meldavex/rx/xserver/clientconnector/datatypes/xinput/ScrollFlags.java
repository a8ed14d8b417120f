/*
 * Scroll flag values; XIScrollFlagNoEmulation has ordinal 0, XIScrollFlagPreferred 1.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

public enum ScrollFlags {
    XIScrollFlagNoEmulation, XIScrollFlagPreferred
}
