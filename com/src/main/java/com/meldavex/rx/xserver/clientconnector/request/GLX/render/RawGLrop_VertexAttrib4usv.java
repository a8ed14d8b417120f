/*
 * Holds the index and four 16-bit values of a vertex-attribute render command, traced under the
 * label glVertexAttrib4usvARB, and builds a GLVertexAttrib4usvRenderCmd from them in
 * createRealCmd. The opcode and length go to RawGLRenderCmd. equals and hashCode add the index and
 * array contents to the superclass result.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLVertexAttrib4usvRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_VertexAttrib4usv extends RawGLRenderCmd
{
	@INT32 public final int index;
	/**
	 * The CARD16 elements are held in a Java short, so values from 32768 to 65535 read as negative
	 * here; for example, 65535 reads as -1.
	 */
	@OBJECT_ARRAY(value = "4", rawType = WireTypeEnum.CARD16) public final short[] v;

	public RawGLrop_VertexAttrib4usv(GLXRenderOpcode code, int length, int index, short[] v)
	{
		super(code,length);
		this.index = index;
		this.v = v;
	}

	@Override
	public GLRenderCmd createRealCmd() {
		return new GLVertexAttrib4usvRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glVertexAttrib4usvARB");
		t.hexInt("index", index);
		t.array("v", v);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawGLrop_VertexAttrib4usv that = (RawGLrop_VertexAttrib4usv) o;

		if (index != that.index) return false;
		return Arrays.equals(v, that.v);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + index;
		// Arrays.hashCode uses the signed short values, so 65535, stored as -1, contributes -1.
		result = 31 * result + Arrays.hashCode(v);
		return result;
	}
}
