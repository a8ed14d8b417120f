/*
 * Eight map parts in fixed order, KeyTypes at ordinal 0 through VirtualModMap at 7.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.protocol;

public enum XkbMapPart {

    KeyTypes,
    KeySyms,
    ModifierMap,
    ExplicitComponents,
    KeyActions,
    KeyBehaviors,
    VirtualMods,
    VirtualModMap;
}
