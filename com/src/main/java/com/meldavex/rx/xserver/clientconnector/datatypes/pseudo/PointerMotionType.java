/*
 * Names the pointer motion flags that RawSETofPOINTER_MOTION.create packs into a bit mask.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.pseudo;

public enum PointerMotionType {

    Unused,
    PointerRelative,
    PointerAbsolute,
    PointerAccelerate,
    PointerScreen,
    PointerNoRaw,
    PointerEmulated
}
