/*
 * Holds one decoded glLightf render command: a light identifier, a parameter name and one float
 * value, on top of the opcode and length kept by RawGLRenderCmd. createRealCmd passes this object
 * to GLLightfRenderCmd. trace logs light and pname in hex and the value as a float. equals and
 * hashCode extend the superclass checks with all three fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLLightfRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * glLightf
 */
public class RawGLrop_Lightf extends RawGLRenderCmd {
	@CARD32
	public final int light;
	@CARD32
	public final int pname;
	@FLOAT32
	public final float param;

	public RawGLrop_Lightf(final GLXRenderOpcode code, final int length, final int light, final int pname, final float param) {
        super(code, length);
	    this.light = light;
	    this.pname = pname;
	    this.param = param;
    }

    @Override
	public GLRenderCmd createRealCmd() {
		return new GLLightfRenderCmd(this);
	}

	@Override
	public void trace(@NotNull final ProtocolDebugBuilder t){
		t.label("glLightf");
		t.hexInt("light", light);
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

		final RawGLrop_Lightf that = (RawGLrop_Lightf) obj;

		if (light != that.light)
			return false;
		if (pname != that.pname)
			return false;
		// Float.compare treats NaN as equal to NaN and separates 0.0f from -0.0f.
		if (Float.compare(param, that.param) != 0)
			return false;

		return true;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + light;
		result = 31 * result + pname;
		// Both 0.0f and -0.0f fail the != 0.0f test and hash to 0, while equals still tells them
		// apart. This is allowed, since unequal objects may share a hash.
		result = 31 * result + (param != 0.0f ? Float.floatToIntBits(param) : 0);
		return result;
	}
}
