/*
 * Holds one decoded render command with a uniform location, a matrix count, a transpose flag and a
 * flat float array of 4 * 2 values per matrix. The annotated fields give the wire order, and the
 * float count is derived from the count field decoded before it. createRealCmd passes this record
 * to its GLRenderCmd counterpart, trace writes the fields for protocol debugging, and equals and
 * hashCode give value semantics.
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
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUniformMatrix4x2fvRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_UniformMatrix4x2fv extends RawGLRenderCmd {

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
	 * Eight floats per matrix: count 3 gives 24 floats, 96 bytes; count 0 gives an empty array.
	 */
	@OBJECT_ARRAY(value = "that.count * 4 * 2", rawType = WireTypeEnum.FLOAT32)
	public final float[] value;

	/**
	 * The caller's array is stored as is, so later changes to it show through this record.
	 */
	public RawGLrop_UniformMatrix4x2fv(GLXRenderOpcode code, int length, int location, int count, byte transpose, float[] value) {
		super(code, length);
		this.location = location;
		this.count = count;
		this.transpose = transpose;
		this.value = value;
	}

	@Override
	public GLRenderCmd createRealCmd() {
		return new GLUniformMatrix4x2fvRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glUniformMatrix4x2fv");
		t.decimal("location", location);
		t.decimal("count", count);
		// Nonzero bytes all print as true.
		t.tboolean("transpose", transpose != 0);
		t.array("value", value);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		// The base-class comparison comes first, and the exact class check keeps subclasses from
		// matching.
		if (!super.equals(obj)) return false;

		RawGLrop_UniformMatrix4x2fv that = (RawGLrop_UniformMatrix4x2fv) obj;

		if (count != that.count) return false;
		if (location != that.location) return false;
		if (transpose != that.transpose) return false;
		// Float elements are compared by bit pattern, so NaN matches NaN but 0.0 and -0.0 do not.
		if (!Arrays.equals(value, that.value)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + location;
		result = 31 * result + count;
		// The byte is sign-extended, so negative flag values give negative hash terms.
		result = 31 * result + (int)transpose;
		result = 31 * result + Arrays.hashCode(value);
		return result;
	}
}
