/*
 * Holds one decoded glUniform2f render command: a location and two float values. createRealCmd
 * passes the record to GLUniform2fRenderCmd, and trace prints the location in hex and then the
 * floats. equals and hashCode compare by value on top of the base class's own comparison.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUniform2fRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Uniform2f extends RawGLRenderCmd 
{

	 
	 public final @CARD32 int location;
	 public final @FLOAT32 float v0;
	 public final @FLOAT32 float v1;

	
	public RawGLrop_Uniform2f(final GLXRenderOpcode code, final int length, final int location, final float v0, final float v1)
	{
		super(code, length);
		this.location = location;
		this.v0 = v0;
		this.v1 = v1;
	}

	@Override
	public GLRenderCmd createRealCmd() {
		return new GLUniform2fRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glUniform2f");
		t.hexInt("location", location);
		t.float32("v0", v0);
		t.float32("v1", v1);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawGLrop_Uniform2f that = (RawGLrop_Uniform2f) o;

		if (location != that.location) return false;
		// Float.compare is used instead of == so that NaN matches NaN and 0.0f differs from -0.0f.
		if (Float.compare(that.v0, v0) != 0) return false;
		return Float.compare(that.v1, v1) == 0;

	}

	@Override
	public int hashCode() {
		   int result = super.hashCode();
		result = 31 * result + location;
		// Both +0.0f and -0.0f hash to 0 here, since != treats them as equal. equals still
		// separates them, which is allowed because unequal objects may share a hash.
		result = 31 * result + (v0 != +0.0f ? Float.floatToIntBits(v0) : 0);
		result = 31 * result + (v1 != +0.0f ? Float.floatToIntBits(v1) : 0);
		return result;
	}


	
	 
}
