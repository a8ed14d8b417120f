package com.meldavex.rx.xserver.dix.structures;

/**
 * Names follow the X protocol revert-to values for input focus.
 */
public enum InputFocusRevertTo {
   None,
   PointerRoot,
   Parent
}
