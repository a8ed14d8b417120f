/*
 * Holds one decoded render command with a uniform location, a matrix count, a transpose flag and a
 * flat float array of 4 * 4 values per matrix. Field annotations fix the wire order, and the array
 * length expression uses the count decoded before it. createRealCmd wraps this record in the
 * corresponding GLRenderCmd, trace prints the fields for protocol debugging, and equals and
 * hashCode compare all fields by value.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUniformMatrix4fvRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_UniformMatrix4fv extends RawGLRenderCmd {

	@INT32
	public final int location;

	@CARD32
	public final int count;

	@ENUM(XBoolean.class)
	public final byte transpose;

	// wire padding after the transpose flag
	@PAD8(3)
	private static final byte pad=0;

	/**
	 * Sixteen floats per matrix: count 1 gives 16 floats, 64 bytes; count 3 gives 48 floats, 192
	 * bytes.
	 */
	@OBJECT_ARRAY(value="that.count * 4 * 4",rawType = WireTypeEnum.FLOAT32)
	public final float[] value;

	/**
	 * The array reference is kept without copying, so the caller must not change it afterwards.
	 */
	public RawGLrop_UniformMatrix4fv(GLXRenderOpcode code, int length,int location,int count,byte transpose,float[] value) {
		super(code, length);
		this.location=location;
		this.count=count;
		this.transpose=transpose;
		this.value=value;
	}

	@Override
	public GLRenderCmd createRealCmd() {
		return new GLUniformMatrix4fvRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glUniformMatrix4fv");
		t.decimal("location",location);
		t.decimal("count",count);
		// Any nonzero byte is shown as true.
		t.tboolean("transpose",transpose!=0);
		t.array("value",value);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		// Subclasses never compare equal because of the exact class check, and the base-class
		// state is checked before the local fields.
		if (!super.equals(obj)) return false;

		RawGLrop_UniformMatrix4fv that = (RawGLrop_UniformMatrix4fv) obj;

		if (count != that.count) return false;
		if (location != that.location) return false;
		if (transpose != that.transpose) return false;
		// Bitwise float comparison: NaN equals NaN, 0.0 differs from -0.0.
		if (!Arrays.equals(value, that.value)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Starts from the base-class hash and mixes in the fields equals checks, each step
		// multiplying by 31.
		int result = super.hashCode();
		result = 31 * result + location;
		result = 31 * result + count;
		result = 31 * result + (int)transpose;
		result = 31 * result + Arrays.hashCode(value);
		return result;
	}
}
