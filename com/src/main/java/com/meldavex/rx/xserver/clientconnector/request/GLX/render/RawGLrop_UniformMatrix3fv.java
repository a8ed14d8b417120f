/*
 * Holds one decoded render command that carries a uniform location, a matrix count, a transpose
 * flag and a flat float array of 3 * 3 values per matrix. The field annotations give the wire
 * layout in declaration order, and the array length expression reads the already decoded count.
 * createRealCmd hands this record to the matching GLRenderCmd, trace prints its fields for
 * protocol debugging, and equals and hashCode compare by value.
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
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUniformMatrix3fvRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_UniformMatrix3fv extends RawGLRenderCmd {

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
	 * The length comes from count, so count must stay declared before this field; count 2 gives 18
	 * floats, 72 bytes on the wire, and count 0 gives an empty array.
	 */
	@OBJECT_ARRAY(value = "that.count * 3 * 3", rawType = WireTypeEnum.FLOAT32)
	public final float[] value;

	/**
	 * The array is stored as passed, with no copy, so later changes by the caller show through
	 * this record.
	 */
	public RawGLrop_UniformMatrix3fv(GLXRenderOpcode code, int length, int location, int count, byte transpose, float[] value) {
		super(code, length);
		this.location = location;
		this.count = count;
		this.transpose = transpose;
		this.value = value;
	}

	@Override
	public GLRenderCmd createRealCmd() {
		return new GLUniformMatrix3fvRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glUniformMatrix3fv");
		t.decimal("location", location);
		t.decimal("count", count);
		// Any nonzero byte prints as true, not just 1.
		t.tboolean("transpose", transpose != 0);
		t.array("value", value);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		// The exact-class check above keeps other render command types from ever matching, and the
		// base-class comparison runs before the local fields.
		if (!super.equals(obj)) return false;

		RawGLrop_UniformMatrix3fv that = (RawGLrop_UniformMatrix3fv) obj;

		if (count != that.count) return false;
		if (location != that.location) return false;
		if (transpose != that.transpose) return false;
		// Arrays.equals compares floats by bit pattern, so NaN matches NaN but 0.0 and -0.0
		// differ.
		if (!Arrays.equals(value, that.value)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Same fields as equals, so equal records hash the same.
		result = 31 * result + location;
		result = 31 * result + count;
		result = 31 * result + (int)transpose;
		result = 31 * result + Arrays.hashCode(value);
		return result;
	}
}
