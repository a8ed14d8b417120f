/*
 * Holds the index and four ints of a glVertexAttrib4iv render command and produces a
 * GLVertexAttrib4ivRenderCmd from them in createRealCmd. The opcode and length belong to
 * RawGLRenderCmd. equals and hashCode add the index and the array contents on top of the
 * superclass result.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLVertexAttrib4ivRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_VertexAttrib4iv extends RawGLRenderCmd
{
	@CARD32 public final int index;
	@OBJECT_ARRAY(value = "4", rawType = WireTypeEnum.INT32) public final int[] v;

	/**
	 * Stores the array reference as given; nothing here checks that it has four elements.
	 */
	public RawGLrop_VertexAttrib4iv(GLXRenderOpcode code, int length, int index, int[] v)
	{
		super(code,length);
		this.index = index;
		this.v = v;
	}

	@Override
	public GLRenderCmd createRealCmd() {
		return new GLVertexAttrib4ivRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glVertexAttrib4iv");
		t.hexInt("index", index);
		t.array("v", v);
	}

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		RawGLrop_VertexAttrib4iv that = (RawGLrop_VertexAttrib4iv) o;

		if (index != that.index) return false;
		return Arrays.equals(v, that.v);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Example: a superclass hash h and index 3 give 31h + 3. That sum is multiplied by 31
		// again before Arrays.hashCode(v) is added, so the field order fixes the weighting.
		result = 31 * result + index;
		result = 31 * result + Arrays.hashCode(v);
		return result;
	}
}
