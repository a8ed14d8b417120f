/*
 * Fourteen keyboard state parts in fixed order, ModifierState at ordinal 0 through PointerButtons
 * at 13, modifier parts before group parts.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.protocol;

public enum XkbStatePart {
    ModifierState,
    ModifierBase,
    ModifierLatch,
    ModifierLock,
    GroupState,
    GroupBase,
    GroupLatch,
    GroupLock,
    CompatibilityState,
    GrabMods,
    CompatibilityGrabMods,
    LookupMods,
    CompatibilityLookupMods,
    PointerButtons,
}
