/*
 * Eight parts of a keyboard description, ordinal 0 for Types through 7 for OtherNames.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.protocol;

public enum XkbGetByNameDetail {

    Types,
    CompatibilityMap,
    ClientSymbols,
    ServerSymbols,
    IndicatorMaps,
    KeyNames,
    Geometry,
    OtherNames;
}
