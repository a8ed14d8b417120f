/*
 * Holds the index and four shorts of a glVertexAttrib4svNV render command and hands them to a new
 * GLVertexAttrib4svNVRenderCmd in createRealCmd. The opcode and length live in RawGLRenderCmd.
 * trace shows the index in decimal. equals and hashCode extend the superclass checks with the
 * index and the array contents.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLVertexAttrib4svNVRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_VertexAttrib4svNV extends RawGLRenderCmd
{
	@CARD32 public final int index;
	@OBJECT_ARRAY(value = "4", rawType = WireTypeEnum.INT16) public final short[] v;

	public RawGLrop_VertexAttrib4svNV(GLXRenderOpcode code, int length, int index, short[] v)
	{
		super(code,length);
		// v is stored without a copy or length check, so equals and hashCode read whatever the
		// array holds at the time they are called.
		this.index = index;
		this.v = v;
	}

	@Override
	public GLRenderCmd createRealCmd() {
		return new GLVertexAttrib4svNVRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glVertexAttrib4svNV");
		t.decimal("index", index);
		t.array("v", v);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		// Using getClass rather than instanceof stops this from equalling a
		// RawGLrop_VertexAttrib4sv that holds the same values.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawGLrop_VertexAttrib4svNV that = (RawGLrop_VertexAttrib4svNV) o;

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
