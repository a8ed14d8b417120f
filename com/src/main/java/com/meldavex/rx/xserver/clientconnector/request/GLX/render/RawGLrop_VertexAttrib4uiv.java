/*
 * Holds the index and four 32-bit values of a glVertexAttrib4uiv render command and creates a
 * GLVertexAttrib4uivRenderCmd from them in createRealCmd. The opcode and length go to
 * RawGLRenderCmd. equals and hashCode combine the superclass result with the index and the array
 * contents.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLVertexAttrib4uivRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_VertexAttrib4uiv extends RawGLRenderCmd
{
	@INT32 public final int index;
	/**
	 * The elements are annotated as CARD32 but held in a Java int, so any value above 2147483647
	 * appears here as a negative number; for example, 4294967295 reads as -1.
	 */
	@OBJECT_ARRAY(value = "4", rawType = WireTypeEnum.CARD32) public final int[] v;

	public RawGLrop_VertexAttrib4uiv(GLXRenderOpcode code, int length, int index, int[] v)
	{
		super(code,length);
		this.index = index;
		this.v = v;
	}

	@Override
	public GLRenderCmd createRealCmd() {
		return new GLVertexAttrib4uivRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glVertexAttrib4uiv");
		t.hexInt("index", index);
		t.array("v", v);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawGLrop_VertexAttrib4uiv that = (RawGLrop_VertexAttrib4uiv) o;

		// The index is compared as a plain int before the array, so a differing index ends the
		// check early.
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
