/*
 * Holds one decoded glEdgeFlagv render command: a single flag byte, followed by padding in the
 * wire layout. createRealCmd builds a GLEdgeFlagvCmd from this object, trace prints the flag
 * through the XBoolean enumeration, and equals and hashCode compare the flag together with the
 * base state.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLEdgeFlagvCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_EdgeFlagv extends RawGLRenderCmd {
    /**
     * A raw byte. The XBoolean class is used only to name its value when tracing.
     */
    @ENUM(XBoolean.class)
    public final byte flag;
    /**
     * Marks three pad bytes after the flag. Because it is static, it does not affect equals or
     * hashCode.
     */
    @PAD8(3)
    private static final int pad=0;

    public RawGLrop_EdgeFlagv(GLXRenderOpcode code, int length, byte flag) {
        super(code, length);
        this.flag = flag;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLEdgeFlagvCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glEdgeflagv");
        t.enumeration("flag", flag, XBoolean.class);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_EdgeFlagv that = (RawGLrop_EdgeFlagv) obj;

        return flag == that.flag;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The byte is sign-extended when widened, so a flag of 1 adds 1 and a flag of -1 adds -1.
        result = 31 * result + flag;
        return result;
    }
}
