/*
 * Holds one decoded render command with a uniform location, a matrix count, a transpose flag and a
 * flat float array of 4 * 3 values per matrix. The annotations list the wire fields in order, and
 * the array length expression reads the count decoded earlier. createRealCmd hands this record to
 * the matching GLRenderCmd, trace prints the fields for protocol debugging, and equals and
 * hashCode compare by value.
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
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUniformMatrix4x3fvRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_UniformMatrix4x3fv extends RawGLRenderCmd {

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
	 * Twelve floats per matrix: count 2 gives 24 floats, 96 bytes of FLOAT32 data; count 0 gives
	 * none.
	 */
	@OBJECT_ARRAY(value = "that.count * 4 * 3", rawType = WireTypeEnum.FLOAT32)
	public final float[] value;

	/**
	 * The array is kept by reference, so changes the caller makes after construction show through
	 * here.
	 */
	public RawGLrop_UniformMatrix4x3fv(GLXRenderOpcode code, int length, int location, int count, byte transpose, float[] value) {
		super(code, length);
		this.location = location;
		this.count = count;
		this.transpose = transpose;
		this.value = value;
	}

	@Override
	public GLRenderCmd createRealCmd() {
		return new GLUniformMatrix4x3fvRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glUniformMatrix4x3fv");
		t.decimal("location", location);
		t.decimal("count", count);
		// Printed via a nonzero test, so any nonzero byte reads as true.
		t.tboolean("transpose", transpose != 0);
		t.array("value", value);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		// Needs the exact same class and equal base-class state before the local fields are
		// checked.
		if (!super.equals(obj)) return false;

		RawGLrop_UniformMatrix4x3fv that = (RawGLrop_UniformMatrix4x3fv) obj;

		if (count != that.count) return false;
		if (location != that.location) return false;
		if (transpose != that.transpose) return false;
		// Floats are compared by bit pattern, so NaN equals NaN and 0.0 differs from -0.0.
		if (!Arrays.equals(value, that.value)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Mixes the same fields that equals compares, so equal records give equal hashes.
		int result = super.hashCode();
		result = 31 * result + location;
		result = 31 * result + count;
		result = 31 * result + (int)transpose;
		result = 31 * result + Arrays.hashCode(value);
		return result;
	}
}
