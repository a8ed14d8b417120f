/*
 * Sixteen virtual modifiers, where each VModN constant has ordinal N, from VMod0 to VMod15.
 */
package com.meldavex.rx.xserver.extensions.xkeyboard.protocol;

public enum XkbVirtualModifier {
    VMod0,
    VMod1,
    VMod2,
    VMod3,
    VMod4,
    VMod5,
    VMod6,
    VMod7,
    VMod8,
    VMod9,
    VMod10,
    VMod11,
    VMod12,
    VMod13,
    VMod14,
    VMod15,
}
