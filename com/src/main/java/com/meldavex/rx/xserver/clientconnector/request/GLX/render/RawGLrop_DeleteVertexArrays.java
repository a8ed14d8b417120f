/*
 * Carries one decoded glDeleteVertexArrays render command: a signed count n and n CARD32 vertex
 * array names. createRealCmd hands the raw object to GLDeleteVertexArraysRenderCmd, trace writes
 * the names under the label "array", and equals and hashCode combine n, the names and the
 * inherited state of RawGLRenderCmd.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLDeleteVertexArraysRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_DeleteVertexArrays extends RawGLRenderCmd {
	@INT32
	public final int n;
	/**
	 * The "that.n" expression sets the element count, so n = 3 reads three CARD32 values into
	 * arrays.
	 */
	@OBJECT_ARRAY(value = "that.n", rawType = WireTypeEnum.CARD32)
	public final int[] arrays; // GLuint*
	
	public RawGLrop_DeleteVertexArrays(GLXRenderOpcode code, int length, int n, int[] arrays) {
		super(code, length);
		this.n = n;
		this.arrays = arrays;
	}
	
	@Override
	public GLRenderCmd createRealCmd() {
		return new GLDeleteVertexArraysRenderCmd(this);
	}
	
	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glDeleteVertexArrays");
		
		t.array("array", arrays);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;
		
		RawGLrop_DeleteVertexArrays that = (RawGLrop_DeleteVertexArrays) obj;
		
		if (n != that.n) return false;
		// Arrays.equals compares element by element, so two commands built from separate but equal
		// arrays are equal.
		return Arrays.equals(arrays, that.arrays);
	}
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + n;
		// Content hashing of the array matches the content comparison in equals.
		result = 31 * result + Arrays.hashCode(arrays);
		return result;
	}
}
