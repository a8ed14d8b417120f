/*
 * Fourteen name kinds whose declaration order sets each ordinal, from KeycodesName at 0 to
 * RadioGroupNames at 13, so reordering shifts later values.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.protocol;

public enum XkbNameDetail {

    KeycodesName,
    GeometryName,
    SymbolsName,
    PhysicalSymbolsName,
    TypesName,
    CompatibilityName,
    KeyTypeNames,
    KeyTypeLevelNames,
    IndicatorNames,
    KeyNames,
    KeyAliases,
    VirtualModifierNames,
    GroupNames,
    RadioGroupNames;
}
