/*
 * Holds an SGIX create-pbuffer request: a screen number, framebuffer-config and pbuffer ids, a
 * width and height, and a trailing array of attribute pairs. The array length is not stored as a
 * field; its annotation derives it from an expression. Equals and hashCode compare the array by
 * content through Arrays.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

@DataTypeProtocol
public class RawGL_CreatePbufferSGIX implements Serializable {
    @INT32
    public final int screen;
    @NotNull
    public final RawFBCONFIG fbid;
    @NotNull
    public final RawGLX_PBUFFER pbid;
    @CARD32
    final public int width;
    @CARD32
    final public int height;
    /**
     * The expression subtracts 8 and halves with a shift. A value of 12 gives 2 pairs, and 13 also
     * gives 2 because the shift drops the odd bit.
     */
    @OBJECT_ARRAY("(that.length - 8)>>1")
    final public RawGL_AttributePair attrs[];

    /**
     * Stores the caller's array reference without copying, so later changes to that array show
     * through this object.
     */
    public RawGL_CreatePbufferSGIX(int screen, @NotNull RawFBCONFIG fbid, @NotNull RawGLX_PBUFFER pbid, int width, int height, RawGL_AttributePair attrs[]) {
        this.screen = screen;
        this.fbid = fbid;
        this.pbid = pbid;
        this.width = width;
        this.height = height;
        this.attrs = attrs;
    }

    public void debugString(@NotNull ProtocolDebugBuilder t) {
        t.decimal("screen", screen);
        this.fbid.debugString(t);
        this.pbid.debugString(t);
        t.decimal("width", width);
        t.decimal("height", height);
        t.array("attributes", attrs);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RawGL_CreatePbufferSGIX that = (RawGL_CreatePbufferSGIX) o;

        // Unlike the id fields, attrs is not marked @NotNull. Arrays.equals and Arrays.hashCode
        // treat two null arrays as equal and hash a null array to 0.
        return height == that.height &&
                screen == that.screen &&
                width == that.width &&
                fbid.equals(that.fbid) &&
                pbid.equals(that.pbid) &&
                Arrays.equals(attrs, that.attrs);
    }

    @Override
    public int hashCode() {
        // Seeds with screen rather than an object hash, then folds the remaining fields in
        // declaration order with 31.
        int result = screen;
        result = 31 * result + fbid.hashCode();
        result = 31 * result + pbid.hashCode();
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + Arrays.hashCode(attrs);
        return result;
    }
}
