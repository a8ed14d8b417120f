/*
 * Holds the index and four shorts of a glVertexAttrib4sv render command and turns them into a
 * GLVertexAttrib4svRenderCmd via createRealCmd. RawGLRenderCmd keeps the opcode and length. trace
 * labels the command and prints the index and the array. equals and hashCode fold in the index and
 * array contents after the superclass.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLVertexAttrib4svRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_VertexAttrib4sv extends RawGLRenderCmd
{
	@CARD32 public final int index;
	/**
	 * Annotated as four INT16 elements, which fits the Java short type; the array is kept exactly
	 * as passed.
	 */
	@OBJECT_ARRAY(value = "4", rawType = WireTypeEnum.INT16) public final short[] v;

	public RawGLrop_VertexAttrib4sv(GLXRenderOpcode code, int length, int index, short[] v)
	{
		super(code,length);
		this.index = index;
		this.v = v;
	}

	@Override
	public GLRenderCmd createRealCmd() {
		// Each call builds a new command object from this one, so callers get a fresh instance
		// every time.
		return new GLVertexAttrib4svRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glVertexAttrib4sv");
		t.hexInt("index", index);
		t.array("v", v);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawGLrop_VertexAttrib4sv that = (RawGLrop_VertexAttrib4sv) o;

		if (index != that.index) return false;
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
