/*
 * Holds the mask argument of a glIndexMask render command. It creates the executable command from
 * itself, logs the mask in hex, and compares or hashes itself by base state plus mask.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLIndexMaskRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_IndexMask extends RawGLRenderCmd {
    /**
     * Marked INT32, so the mask is read as signed, but trace still prints it as a hex bit pattern.
     */
    @INT32
    public final int mask;

    public RawGLrop_IndexMask(GLXRenderOpcode code, int length, int mask) {
        super(code, length);
        this.mask = mask;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        // The command keeps this instance and reads mask from it.
        return new GLIndexMaskRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glIndexMask");
        t.hexInt("mask", mask);
    }

    @SuppressWarnings("EqualsWhichDoesntCheckParameterClass")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        // Two masks with equal bits are not equal when opcode or length differ, because the base
        // class comparison runs first.
        if (!super.equals(obj)) return false;
        RawGLrop_IndexMask that = (RawGLrop_IndexMask) obj;
        return mask == that.mask;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Base hash 1 with mask 0xFF gives 31*1+255 = 286.
        result = 31 * result + mask;
        return result;
    }

}
