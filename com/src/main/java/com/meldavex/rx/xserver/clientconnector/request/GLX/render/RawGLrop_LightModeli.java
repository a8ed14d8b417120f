/*
 * Holds one decoded glLightModeli render command: a parameter name and one integer value, on top
 * of the opcode and length kept by RawGLRenderCmd. createRealCmd passes this object to
 * GLLightModeliRenderCmd. trace logs pname in hex and the value in decimal. equals and hashCode
 * extend the superclass checks with both fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLLightModeliRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * glLightModeli
 */
public class RawGLrop_LightModeli extends RawGLRenderCmd {
	@CARD32
	public final int pname;
	@INT32
	public final int param;

	public RawGLrop_LightModeli(final GLXRenderOpcode code, final int length, final int pname, final int param) {
        super(code, length);
	    this.pname = pname;
	    this.param = param;
    }

    @Override
	public GLRenderCmd createRealCmd() {
		return new GLLightModeliRenderCmd(this);
	}

	@Override
	public void trace(@NotNull final ProtocolDebugBuilder t){
		t.label("glLightModeli");
		t.hexInt("pname", pname);
		t.decimal("param", param);
	}

	@Override
	public boolean equals(final @Nullable Object obj) {
	    if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		if (!super.equals(obj))
			return false;

		final RawGLrop_LightModeli that = (RawGLrop_LightModeli) obj;

		// The order of these two checks does not change the result, because both fields must
		// match.
		if (param != that.param)
			return false;
		return pname == that.pname;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + pname;
		// pname is mixed in before param, so swapping the values 1 and 2 changes the hash: the
		// last step adds 31*1+2=33 in one order and 31*2+1=63 in the other.
		result = 31 * result + param;
		return result;
	}
}
