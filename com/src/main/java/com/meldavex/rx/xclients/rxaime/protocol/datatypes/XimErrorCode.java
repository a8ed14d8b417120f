/*
 * Error codes with explicit numeric values, which getValue returns. lookup scans every constant
 * for a matching value and returns null when none matches, so callers must handle an unknown code.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import org.jetbrains.annotations.Nullable;

public enum XimErrorCode
{
    BadAlloc(1),
    BadStyle(2),
    BadClientWindow(3),
    BadFocusWindow(4),
    BadArea(5),
    BadSpotLocation(6),
    BadColormap(7),
    BadAtom(8),
    BadPixel(9),
    BadPixmap(10),
    BadName(11),
    BadCursor(12),
    BadProtocol(13),
    BadForeground(14),
    BadBackground(15),
    LocaleNotSupported(16),
    BadSomething(999);

    private final int value;

    XimErrorCode(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    @Nullable
    public static XimErrorCode lookup(int value)
    {
        // Linear scan over all the constants; lookup(3) returns BadClientWindow.
        for (XimErrorCode t : XimErrorCode.values())
        {
            if (t.value == value)
            {
                return t;
            }
        }

        return null;
    }
}
