/*
 * Enumerates the kinds of keyboard state change, from modifier and group parts through
 * compatibility and grab state to pointer buttons.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard;

public enum StateDetail {

    // state changes

    XkbModifierStateMask, // modifiers

    XkbModifierBaseMask,
    XkbModifierLatchMask,
    XkbModifierLockMask,
    XkbGroupStateMask, // group
      XkbGroupBaseMask,
      XkbGroupLatchMask,
      XkbGroupLockMask,
    XkbCompatStateMask,
    XkbGrabModsMask,  // Changed grab modifiers
    XkbCompatGrabModsMask,
    XkbLookupModsMask,
    XkbCompatLookupModsMask,
    XkbPointerButtonMask,  // Button changed
}
