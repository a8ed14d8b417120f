/*
 * Holds one decoded glUniform2i render command: a location and two signed ints. createRealCmd
 * passes it to GLUniform2iRenderCmd, and trace prints the location in hex and the values in
 * decimal. equals and hashCode compare by value after the base class.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUniform2iRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Uniform2i extends RawGLRenderCmd 
{

	 
	 public final @CARD32 int location;
	 public final @INT32 int v0;
	 public final @INT32 int v1;

	
	public RawGLrop_Uniform2i(final GLXRenderOpcode code, final int length, final int location, final int v0, final int v1)
	{
		super(code, length);
		this.location = location;
		this.v0 = v0;
		this.v1 = v1;
	}

	@Override
	public GLRenderCmd createRealCmd() {
		return new GLUniform2iRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glUniform2i");
		t.hexInt("location", location);
		t.decimal("v0", v0);
		t.decimal("v1", v1);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		// Using getClass rather than instanceof means no subclass instance ever equals one of this
		// class, which keeps equals symmetric.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawGLrop_Uniform2i that = (RawGLrop_Uniform2i) o;

		if (location != that.location) return false;
		if (v0 != that.v0) return false;
		return v1 == that.v1;

	}

	@Override
	public int hashCode() {
		   int result = super.hashCode();
		// Each field is folded in with the factor 31, in the same order that equals checks them.
		// Int overflow simply wraps, which does no harm to a hash.
		result = 31 * result + location;
		result = 31 * result + v0;
		result = 31 * result + v1;
		return result;
	}


	
	 
}
