/*
 * Holds one decoded glUniform3f render command: a location and three float values. createRealCmd
 * passes it to GLUniform3fRenderCmd, and trace prints the location in hex followed by the floats.
 * equals and hashCode compare by value on top of the base class comparison.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUniform3fRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Uniform3f extends RawGLRenderCmd 
{

	 
	 public final @CARD32 int location;
	 public final @FLOAT32 float v0;
	 public final @FLOAT32 float v1;
	 public final @FLOAT32 float v2;

	
	public RawGLrop_Uniform3f(final GLXRenderOpcode code, final int length, final int location, final float v0, final float v1, final float v2)
	{
		super(code, length);
		this.location = location;
		this.v0 = v0;
		this.v1 = v1;
		this.v2 = v2;
	}

	@Override
	public GLRenderCmd createRealCmd() {
		return new GLUniform3fRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glUniform3f");
		// The location is printed in hex here, while the array-based uniform commands in this
		// package print it in decimal.
		t.hexInt("location", location);
		t.float32("v0", v0);
		t.float32("v1", v1);
		t.float32("v2", v2);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawGLrop_Uniform3f that = (RawGLrop_Uniform3f) o;

		if (location != that.location) return false;
		if (Float.compare(that.v0, v0) != 0) return false;
		if (Float.compare(that.v1, v1) != 0) return false;
		// Float.compare treats NaN as equal to itself, so a record holding NaN still equals its
		// own copy, which plain == would deny.
		return Float.compare(that.v2, v2) == 0;

	}

	@Override
	public int hashCode() {
		   int result = super.hashCode();
		result = 31 * result + location;
		result = 31 * result + (v0 != +0.0f ? Float.floatToIntBits(v0) : 0);
		result = 31 * result + (v1 != +0.0f ? Float.floatToIntBits(v1) : 0);
		// Each float hashes by its bit pattern, except that both zeros give 0. For v2 = 1.0f the
		// term added is 0x3F800000.
		result = 31 * result + (v2 != +0.0f ? Float.floatToIntBits(v2) : 0);
		return result;
	}


	
	 
}
