/*
 * Holds one decoded glUniform3fv render command: a location, an element count and a flat float
 * array with three floats per element. createRealCmd passes it to GLUniform3fvRenderCmd, and trace
 * prints the location, the count and the array. equals and hashCode compare all fields by value.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUniform3fvRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Uniform3fv extends RawGLRenderCmd 
{

	 
	 public final @INT32 int location;
	 public final @INT32 int count;
	 /**
	  * The length is count times three FLOAT32 values, so count 2 gives 6 floats, or 24 bytes.
	  */
	 public final @OBJECT_ARRAY(value = "that.count * 3", rawType = WireTypeEnum.FLOAT32) float[] v;

	
	public RawGLrop_Uniform3fv(final GLXRenderOpcode code, final int length, final int location, final int count, final float[] v)
	{
		super(code, length);
		this.location = location;
		this.count = count;
		// Nothing here ties v.length to count; the array is stored as passed.
		this.v = v;
	}

	@Override
	public GLRenderCmd createRealCmd() {
		return new GLUniform3fvRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glUniform3fv");
		t.decimal("location", location);
		t.decimal("count", count);
		// The array is printed whole after count, so a reader can check that its length is count
		// times three.
		t.array("v", v);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawGLrop_Uniform3fv that = (RawGLrop_Uniform3fv) o;

		if (location != that.location) return false;
		if (count != that.count) return false;
		return Arrays.equals(v, that.v);

	}

	@Override
	public int hashCode() {
		   int result = super.hashCode();
		result = 31 * result + location;
		result = 31 * result + count;
		result = 31 * result + Arrays.hashCode(v);
		return result;
	}


	
	 
}
