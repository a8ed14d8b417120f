/*
 * Holds one decoded glUniform3i render command: a location and three signed ints. createRealCmd
 * passes it to GLUniform3iRenderCmd, and trace prints the location in hex and the values in
 * decimal. equals and hashCode compare by value after the base class.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUniform3iRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Uniform3i extends RawGLRenderCmd 
{

	 
	 /**
	  * location is annotated CARD32, which is unsigned, yet it is stored in an int, so values
	  * above 0x7FFFFFFF read as negative in Java. The hex trace shows the raw bits.
	  */
	 public final @CARD32 int location;
	 public final @INT32 int v0;
	 public final @INT32 int v1;
	 public final @INT32 int v2;

	
	public RawGLrop_Uniform3i(final GLXRenderOpcode code, final int length, final int location, final int v0, final int v1, final int v2)
	{
		super(code, length);
		this.location = location;
		this.v0 = v0;
		this.v1 = v1;
		this.v2 = v2;
	}

	@Override
	public GLRenderCmd createRealCmd() {
		return new GLUniform3iRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glUniform3i");
		t.hexInt("location", location);
		t.decimal("v0", v0);
		t.decimal("v1", v1);
		t.decimal("v2", v2);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawGLrop_Uniform3i that = (RawGLrop_Uniform3i) o;

		if (location != that.location) return false;
		if (v0 != that.v0) return false;
		if (v1 != that.v1) return false;
		return v2 == that.v2;

	}

	@Override
	public int hashCode() {
		   int result = super.hashCode();
		result = 31 * result + location;
		result = 31 * result + v0;
		result = 31 * result + v1;
		// Order matters: swapping v1 and v2 changes the hash. For example, (1,2) and (2,1)
		// contribute 31*1+2=33 and 31*2+1=63.
		result = 31 * result + v2;
		return result;
	}


	
	 
}
