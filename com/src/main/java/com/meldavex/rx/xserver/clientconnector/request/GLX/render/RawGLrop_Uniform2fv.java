/*
 * Holds one decoded glUniform2fv render command: a location, an element count and a flat float
 * array with two floats per element. createRealCmd passes the record to GLUniform2fvRenderCmd, and
 * trace prints each field. equals and hashCode compare all fields by value.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUniform2fvRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Uniform2fv extends RawGLRenderCmd 
{

	 
	 public final @INT32 int location;
	 public final @INT32 int count;
	 /**
	  * The length is count times two, each a FLOAT32, so count 3 gives 6 floats, or 24 bytes.
	  */
	 public final @OBJECT_ARRAY(value = "that.count * 2", rawType = WireTypeEnum.FLOAT32) float[] v;

	
	public RawGLrop_Uniform2fv(final GLXRenderOpcode code, final int length, final int location, final int count, final float[] v)
	{
		super(code, length);
		this.location = location;
		this.count = count;
		this.v = v;
	}

	@Override
	public GLRenderCmd createRealCmd() {
		return new GLUniform2fvRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glUniform2fv");
		t.decimal("location", location);
		t.decimal("count", count);
		t.array("v", v);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawGLrop_Uniform2fv that = (RawGLrop_Uniform2fv) o;

		if (location != that.location) return false;
		if (count != that.count) return false;
		// Arrays.equals compares element by element using the same float rule as Float.compare,
		// and two null arrays count as equal.
		return Arrays.equals(v, that.v);

	}

	@Override
	public int hashCode() {
		   int result = super.hashCode();
		result = 31 * result + location;
		result = 31 * result + count;
		// Arrays.hashCode matches that element-wise equality and gives 0 for a null array.
		result = 31 * result + Arrays.hashCode(v);
		return result;
	}


	
	 
}
