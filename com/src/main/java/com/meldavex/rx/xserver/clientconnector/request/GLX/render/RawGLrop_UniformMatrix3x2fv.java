/*
 * Holds one decoded render command with a uniform location, a matrix count, a transpose flag and a
 * flat float array of 3 * 2 values per matrix. The annotated fields describe the wire order, and
 * the array size expression depends on the count decoded before it. createRealCmd wraps this
 * record in its GLRenderCmd counterpart, trace writes the fields for protocol debugging, and
 * equals and hashCode give value semantics.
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
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUniformMatrix3x2fvRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_UniformMatrix3x2fv extends RawGLRenderCmd {

	@INT32
	public final int location;

	@CARD32
	public final int count;

	@ENUM(XBoolean.class)
	public final byte transpose;

	// wire padding after the transpose flag
	@PAD8(3)
	private static final byte pad = 0;

	/**
	 * Six floats per matrix: count 2 gives 12 floats, 48 bytes of FLOAT32 data; count 0 gives no
	 * values.
	 */
	@OBJECT_ARRAY(value = "that.count * 3 * 2", rawType = WireTypeEnum.FLOAT32)
	public final float[] value;

	/**
	 * The float array is kept by reference, not copied, so changes made to it afterwards are
	 * visible here.
	 */
	public RawGLrop_UniformMatrix3x2fv(GLXRenderOpcode code, int length, int location, int count, byte transpose, float[] value) {
		super(code, length);
		this.location = location;
		this.count = count;
		this.transpose = transpose;
		this.value = value;
	}

	@Override
	public GLRenderCmd createRealCmd() {
		return new GLUniformMatrix3x2fvRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glUniformMatrix3x2fv");
		t.decimal("location", location);
		t.decimal("count", count);
		// Printed as a boolean by a nonzero test, so a byte such as 2 also shows as true.
		t.tboolean("transpose", transpose != 0);
		t.array("value", value);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		// The base-class state is compared before the local fields, and the exact class check
		// rules out subclasses.
		if (!super.equals(obj)) return false;

		RawGLrop_UniformMatrix3x2fv that = (RawGLrop_UniformMatrix3x2fv) obj;

		if (count != that.count) return false;
		if (location != that.location) return false;
		if (transpose != that.transpose) return false;
		// Floats are compared by bit pattern, so NaN equals NaN while 0.0 and -0.0 are unequal.
		if (!Arrays.equals(value, that.value)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + location;
		result = 31 * result + count;
		// The byte is sign-extended, so a stored -1 adds -1 to the hash.
		result = 31 * result + (int)transpose;
		result = 31 * result + Arrays.hashCode(value);
		return result;
	}
}
