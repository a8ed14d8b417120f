/*
 * Holds one decoded glUniform2iv render command: a location, an element count and a flat int array
 * with two ints per element. createRealCmd passes it to GLUniform2ivRenderCmd, and trace prints
 * the location and count in decimal and then the array. equals and hashCode compare all fields by
 * value.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUniform2ivRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Uniform2iv extends RawGLRenderCmd 
{

	 
	 public final @INT32 int location;
	 public final @INT32 int count;
	 /**
	  * The length is count times two INT32 values, so count 5 means 10 ints.
	  */
	 public final @OBJECT_ARRAY(value = "that.count * 2", rawType = WireTypeEnum.INT32) int[] v;

	
	public RawGLrop_Uniform2iv(final GLXRenderOpcode code, final int length, final int location, final int count, final int[] v)
	{
		super(code, length);
		this.location = location;
		this.count = count;
		this.v = v;
	}

	@Override
	public GLRenderCmd createRealCmd() {
		return new GLUniform2ivRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glUniform2iv");
		t.decimal("location", location);
		t.decimal("count", count);
		t.array("v", v);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawGLrop_Uniform2iv that = (RawGLrop_Uniform2iv) o;

		if (location != that.location) return false;
		// count is compared apart from the array, so records with equal arrays but different
		// counts are still unequal.
		if (count != that.count) return false;
		return Arrays.equals(v, that.v);

	}

	@Override
	public int hashCode() {
		   int result = super.hashCode();
		result = 31 * result + location;
		result = 31 * result + count;
		result = 31 * result + Arrays.hashCode(v);
		// Arrays.hashCode depends on element order, so the same ints in another order usually hash
		// differently.
		return result;
	}


	
	 
}
