/*
 * Holds the fields of a glVertexAttribPointer render command and builds a
 * GLVertexAttribPointerRenderCmd from them in createRealCmd. The fields are an offset, an array,
 * an index, a size, a type, a stride and two byte flags. The opcode and length go to
 * RawGLRenderCmd. The annotated fields, pads included, list the wire types in declaration order.
 * equals and hashCode compare every instance field after the superclass check.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLVertexAttribPointerRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_VertexAttribPointer extends RawGLRenderCmd
{
	@INT32 public final int offset;
	/**
	 * The pads are static constants, so they hold no per-instance data, the constructor never sets
	 * them, and they take no part in equals or hashCode.
	 */
	@PAD32 static private final int pad0 = 0;
	@CARD32 public final int array;
	@CARD32 public final int index;
	@CARD32 public final int size;
	@CARD32 public final int type;
	@CARD32 public final int stride;
	/**
	 * Stored as raw bytes. trace reports any nonzero value as true, so 1 and 2 both show as true.
	 */
	@CARD8 public final byte isInteger;
	@CARD8 public final byte normalized;
	@PAD16 static private final short pad1 = 0;

	public RawGLrop_VertexAttribPointer(GLXRenderOpcode code, int length, int offset, int array, int index, int size, int type, int stride, byte isInteger, byte normalized)
	{
		super(code,length);
		this.offset = offset;
		this.array = array;
		this.index = index;
		this.type = type;
		this.size = size;
		this.stride = stride;
		this.isInteger = isInteger;
		this.normalized = normalized;
	}

	@Override
	public GLRenderCmd createRealCmd() {
		return new GLVertexAttribPointerRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glVertexAttribPointer");
		t.hexInt("offset", offset);
		t.hexInt("array", array);
		t.hexInt("index", index);
		t.hexInt("type", type);
		t.decimal("stride", stride);
		t.tboolean("is_integer", isInteger != 0);
		t.tboolean("normalized", normalized != 0);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawGLrop_VertexAttribPointer that = (RawGLrop_VertexAttribPointer) o;

		// These comparisons cover the same eight fields that hashCode mixes in, so equal objects
		// get equal hashes as long as the superclass keeps that rule too.
		if (array != that.array) return false;
		if (index != that.index) return false;
		if (isInteger != that.isInteger) return false;
		if (normalized != that.normalized) return false;
		if (offset != that.offset) return false;
		if (size != that.size) return false;
		if (stride != that.stride) return false;
		return type == that.type;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + offset;
		result = 31 * result + array;
		result = 31 * result + index;
		result = 31 * result + type;
		result = 31 * result + size;
		result = 31 * result + stride;
		// The cast sign-extends, so a flag byte of 0xFF adds -1 rather than 255.
		result = 31 * result + (int) isInteger;
		result = 31 * result + (int) normalized;
		return result;
	}
}
