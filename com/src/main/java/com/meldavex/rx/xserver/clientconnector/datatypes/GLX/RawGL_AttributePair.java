/*
 * Holds one GLX attribute as a pair of name code and value code, and turns both into readable text
 * for debug output and toString. Names always go through AttribNameMap. Values are decoded by
 * name-specific rules for drawable type, visual type and render type, and any other name falls
 * back to AttribNameMap's value lookup. Equality and hashing use only the two raw codes.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.AttribNameMap;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public class RawGL_AttributePair implements Serializable {

    @CARD32
    public final int name;

    @CARD32
    public final int value;

    public RawGL_AttributePair(int name, int value) {
        this.name = name;
        this.value = value;
    }

    public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.string("name", getNameString());
        protocolDebugBuilder.string("value", getValueString());
    }

    @Override
    public String toString() {
        return getNameString() + " = " + getValueString();
    }

    /**
     * Picks the decoding by attribute name, because the same number means different things under
     * different names.
     */
    private String getValueString() {
        String s;
        // Read as a bit mask: each set bit among the low three adds a word, so value 5 gives
        // "GLX_WINDOW_BIT GLX_PBUFFER_BIT". Higher bits are ignored and value 0 gives an empty
        // string. When bit 0 is clear, the text starts with a space; for example, value 2 gives "
        // GLX_PIXMAP_BIT".
        if (name == 0x8010) { // GLX_DRAWABLE_TYPE
            s  = ( ((value & 1) != 0) ? "GLX_WINDOW_BIT" : "");
            s += ( ((value & 2) != 0) ? " GLX_PIXMAP_BIT" : "");
            s += ( ((value & 4) != 0) ? " GLX_PBUFFER_BIT" : "");
        }
        else if (name == 0x22) { // GLX_X_VISUAL_TYPE
            // Exact match only: any value outside the six listed codes prints as GLX_DONT_CARE.
            switch (value) {

                case 0x8002: 
                    s = "GLX_TRUE_COLOR";
                    break;
                case 0x8003: 
                    s = "GLX_DIRECT_COLOR";
                    break;
                case 0x8004: 
                    s = "GLX_PSEUDO_COLOR";
                    break;
                case 0x8005: 
                    s = "GLX_STATIC_COLOR";
                    break;
                case 0x8006: 
                    s = "GLX_GRAY_SCALE";
                    break;
                case 0x8007: 
                    s = "GLX_STATIC_GRAY";
                    break;
                default: 
                    s = "GLX_DONT_CARE";
                    break;
            }
        }
        else if (name == 0x8011) { // GLX_RENDER_TYPE
            // Compared as one value, not as a mask. A combination such as 3 falls to the default
            // and prints "unknown -- 3".
            switch (value) {

                case (1 << 0):
                    s = "GLX_RGBA_BIT";
                    break;
                case (1 << 1):
                    s = "GLX_COLORINDEX_BIT";
                    break;
                case (1 << 2):
                    s = "GLX_RGBA_FLOAT_BIT";
                    break;
                default:
                    s = "unknown -- " + value;
                    break;
            }
        }
        else {
            // The fallback decodes the value by itself, without regard to the name.
            s = AttribNameMap.getValueName(value);
        }

        return s;
    }

    private String getNameString() {
        return AttribNameMap.getName(this.name);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_AttributePair that = (RawGL_AttributePair) o;

        if (name != that.name) return false;
        return value == that.value;
    }

    @Override
    public int hashCode() {
        // A 31-multiplier combine of name then value, consistent with equals comparing both; for
        // example, name 1 and value 2 give 33.
        int result = name;
        result = 31 * result + value;
        return result;
    }
}
