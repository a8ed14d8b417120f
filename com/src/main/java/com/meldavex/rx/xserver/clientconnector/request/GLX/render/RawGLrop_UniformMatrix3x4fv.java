/*
 * Holds one decoded render command with a uniform location, a matrix count, a transpose flag and a
 * flat float array of 3 * 4 values per matrix. The annotations list the wire fields in order, and
 * the array length is computed from the count decoded ahead of it. createRealCmd passes this
 * record to the matching GLRenderCmd, trace dumps the fields for protocol debugging, and equals
 * and hashCode compare by value.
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
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUniformMatrix3x4fvRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_UniformMatrix3x4fv extends RawGLRenderCmd {

	@INT32
	public final int location;

	@CARD32
	public final int count;

	/**
	 * One flag byte plus the three pad bytes below bring the header to 12 bytes, so the floats
	 * start on a 4-byte boundary.
	 */
	@ENUM(XBoolean.class)
	public final byte transpose;

	// wire padding after the transpose flag
	@PAD8(3)
	private static final byte pad = 0;

	/**
	 * Twelve floats per matrix: count 2 gives 24 floats, 96 bytes; count 0 yields an empty array.
	 */
	@OBJECT_ARRAY(value = "that.count * 3 * 4", rawType = WireTypeEnum.FLOAT32)
	public final float[] value;

	/**
	 * The caller's array is stored directly, so later changes to it show through this record.
	 */
	public RawGLrop_UniformMatrix3x4fv(GLXRenderOpcode code, int length, int location, int count, byte transpose, float[] value) {
		super(code, length);
		this.location = location;
		this.count = count;
		this.transpose = transpose;
		this.value = value;
	}

	@Override
	public GLRenderCmd createRealCmd() {
		return new GLUniformMatrix3x4fvRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glUniformMatrix3x4fv");
		t.decimal("location", location);
		t.decimal("count", count);
		// Nonzero means true, whatever the byte value.
		t.tboolean("transpose", transpose != 0);
		t.array("value", value);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		// Only the exact same class can match, and base-class fields must agree first.
		if (!super.equals(obj)) return false;

		RawGLrop_UniformMatrix3x4fv that = (RawGLrop_UniformMatrix3x4fv) obj;

		if (count != that.count) return false;
		if (location != that.location) return false;
		if (transpose != that.transpose) return false;
		// Element comparison uses float bit patterns, so NaN matches NaN and 0.0 does not match
		// -0.0.
		if (!Arrays.equals(value, that.value)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + location;
		result = 31 * result + count;
		result = 31 * result + (int)transpose;
		result = 31 * result + Arrays.hashCode(value);
		return result;
	}
}
