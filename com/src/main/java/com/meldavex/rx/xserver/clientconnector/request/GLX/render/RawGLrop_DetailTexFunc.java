/*
 * Holds one decoded glDetailTexFunc render command: a CARD32 target, a signed count n and 2·n
 * FLOAT32 values in points. createRealCmd passes the raw object to GLDetailTexFuncRenderCmd, trace
 * prints the target, the count and the values, and equals and hashCode give value semantics over
 * all three fields plus the inherited state of RawGLRenderCmd.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLDetailTexFuncRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_DetailTexFunc extends RawGLRenderCmd {
	@CARD32
	public final int target;
	@INT32
	public final int n;
	/**
	 * The count expression doubles n, so n = 3 means six 32-bit floats are read into points.
	 */
	@OBJECT_ARRAY(value = "that.n * 2", rawType = WireTypeEnum.FLOAT32)
	@SuppressWarnings("FieldCanBeLocal")
	public final float[] points;
	
	public RawGLrop_DetailTexFunc(GLXRenderOpcode code, int length, int target, int n, float[] points) {
		super(code, length);
		this.target = target;
		this.n = n;
		this.points = points;
	}
	
	@Override
	public GLRenderCmd createRealCmd() {
		return new GLDetailTexFuncRenderCmd(this);
	}
	
	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glDetailTexFunc");
		
		t.hexInt("target", target);
		// n is shown separately in decimal, which lets a reader check it against the printed
		// array, whose length should be twice n.
		t.decimal("n", n);
		t.array("points", points);
	}
	
	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;
		
		RawGLrop_DetailTexFunc that = (RawGLrop_DetailTexFunc) obj;
		
		// Cheap int checks come before the array comparison, so a mismatch in n or target skips
		// it.
		if (n != that.n) return false;
		if (target != that.target) return false;
		return Arrays.equals(points, that.points);
	}
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + target;
		result = 31 * result + n;
		// Arrays.hashCode on a float[] hashes each element's bits, which agrees with the
		// element-wise comparison done by Arrays.equals.
		result = 31 * result + Arrays.hashCode(points);
		return result;
	}
}
