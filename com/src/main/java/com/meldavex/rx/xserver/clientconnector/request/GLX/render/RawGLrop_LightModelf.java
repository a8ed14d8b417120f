/*
 * Holds one decoded glLightModelf render command: a parameter name and one float value, on top of
 * the opcode and length kept by RawGLRenderCmd. createRealCmd passes this object to
 * GLLightModelfRenderCmd. trace logs pname in hex and the value as a float. equals and hashCode
 * extend the superclass checks with both fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLLightModelfRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * glLightModelf
 */
public class RawGLrop_LightModelf extends RawGLRenderCmd {
	@CARD32
	public final int pname;
	@FLOAT32
	public final float param;

	public RawGLrop_LightModelf(final GLXRenderOpcode code, final int length, final int pname, final float param) {
        super(code, length);
	    this.pname = pname;
	    this.param = param;
    }

    @Override
	public GLRenderCmd createRealCmd() {
		return new GLLightModelfRenderCmd(this);
	}

	@Override
	public void trace(@NotNull final ProtocolDebugBuilder t){
		t.label("glLightModelf");
		t.hexInt("pname", pname);
		t.float32("param", param);
	}

	@Override
	public boolean equals(final @Nullable Object obj) {
	    if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		if (!super.equals(obj))
			return false;

		final RawGLrop_LightModelf that = (RawGLrop_LightModelf) obj;

		if (pname != that.pname)
			return false;
		// Float.compare counts NaN as equal to NaN and 0.0f as different from -0.0f.
		if (Float.compare(param, that.param) != 0)
			return false;

		return true;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + pname;
		// The test -0.0f != 0.0f is false, so both zeros hash to 0. equals still tells them apart,
		// which hashCode allows, since unequal objects may share a hash.
		result = 31 * result + (param != 0.0f ? Float.floatToIntBits(param) : 0);
		return result;
	}
}
