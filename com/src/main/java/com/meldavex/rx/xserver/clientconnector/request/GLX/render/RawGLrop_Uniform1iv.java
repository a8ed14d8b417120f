/*
 * Holds one decoded glUniform1iv render command from a GLX render request: the uniform location,
 * the element count and the int values, with annotations giving each field's wire type.
 * createRealCmd hands this record to GLUniform1ivRenderCmd, and trace prints it field by field.
 * equals and hashCode compare by value, so two decodings of identical input match.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUniform1ivRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Uniform1iv extends RawGLRenderCmd 
{

	 
	 public final @INT32 int location;
	 public final @INT32 int count;
	 /**
	  * The annotation ties the array length to count, with one INT32 per element, so count 4 means
	  * 4 ints on the wire.
	  */
	 public final @OBJECT_ARRAY(value = "that.count", rawType = WireTypeEnum.INT32) int[] v;

	
	public RawGLrop_Uniform1iv(final GLXRenderOpcode code, final int length, final int location, final int count, final int[] v)
	{
		super(code, length);
		this.location = location;
		this.count = count;
		// The array reference is kept as given, so later writes to it change the results of
		// equals, hashCode and trace.
		this.v = v;
	}

	@Override
	public GLRenderCmd createRealCmd() {
		return new GLUniform1ivRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glUniform1iv");
		t.decimal("location", location);
		t.decimal("count", count);
		t.array("v", v);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawGLrop_Uniform1iv that = (RawGLrop_Uniform1iv) o;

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
