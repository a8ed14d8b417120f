/*
 * Five constants in fixed order, NoneOf at ordinal 0 through Exactly at 4.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.protocol;

public enum XkbSymInterpret {
    NoneOf,
    AnyOfOrNone,
    AnyOf,
    AllOf,
    Exactly;

}
