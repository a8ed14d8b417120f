/*
 * Holds the index and four floats of a glVertexAttrib4fvNV render command and turns them into a
 * GLVertexAttrib4fvNVRenderCmd through createRealCmd. The opcode and length are passed to
 * RawGLRenderCmd. trace prints the index in decimal. equals and hashCode check the superclass
 * state first, then the index and the array contents.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLVertexAttrib4fvNVRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_VertexAttrib4fvNV extends RawGLRenderCmd
{
	@CARD32 public final int index;
	/**
	 * Annotated as four FLOAT32 values. The constructor keeps the passed array itself, without
	 * copying it or checking its length.
	 */
	@OBJECT_ARRAY(value = "4", rawType = WireTypeEnum.FLOAT32) public final float[] v;

	public RawGLrop_VertexAttrib4fvNV(GLXRenderOpcode code, int length, int index, float[] v)
	{
		super(code,length);
		this.index = index;
		this.v = v;
	}

	@Override
	public GLRenderCmd createRealCmd() {
		return new GLVertexAttrib4fvNVRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glVertexAttrib4fvNV");
		t.decimal("index", index);
		t.array("v", v);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawGLrop_VertexAttrib4fvNV that = (RawGLrop_VertexAttrib4fvNV) o;

		if (index != that.index) return false;
		// Arrays.equals compares element by element, so two separate arrays holding the same
		// values match, and two null arrays match too.
		return Arrays.equals(v, that.v);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + index;
		result = 31 * result + Arrays.hashCode(v);
		return result;
	}
}
