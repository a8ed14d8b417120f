/*
 * Holds one glPointParameterf render command, a parameter name and a float value. createRealCmd
 * turns it into a GLPointParameterfRenderCmd, trace writes the name in hex and the value as a
 * float, and equality is defined over the base state and both fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLPointParameterfRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_PointParameterf extends  RawGLRenderCmd {
    public final @CARD32 int pname;
    public final @FLOAT32 float param;

    public RawGLrop_PointParameterf(GLXRenderOpcode code, int length, int pname, float param) {
        super(code, length);
        this.pname = pname;
        this.param = param;
    }

    @Override
    public GLRenderCmd createRealCmd() {
        return new GLPointParameterfRenderCmd(this);
    }

    @Override
    public void trace(@NotNull ProtocolDebugBuilder t) {
        t.label("glPointParameterf");
        t.hexInt("pname", pname);
        t.float32("param", param);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if (!super.equals(obj)) return false;

        RawGLrop_PointParameterf that = (RawGLrop_PointParameterf) obj;

        if (pname != that.pname) return false;
        // Float.compare keeps equality reflexive for a NaN param and tells 0.0f apart from -0.0f.
        return Float.compare(param, that.param) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + pname;
        // Each step multiplies by 31 and adds; pname 1 and param 0 over base hash h give (31*h +
        // 1)*31, since the zero param adds nothing.
        result = 31 * result + (param != 0 ? Float.floatToIntBits(param) : 0);
        return result;
    }
}
