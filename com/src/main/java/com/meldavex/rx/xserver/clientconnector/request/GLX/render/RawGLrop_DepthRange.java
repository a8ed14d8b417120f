/*
 * Holds one decoded glDepthRange render command carrying two 64-bit floating-point depth bounds,
 * zNear and zFar. createRealCmd passes the raw object to GLDepthRangeRenderCmd, trace prints both
 * values, and equals and hashCode compare the bit patterns of the doubles so that the two methods
 * agree with each other.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT64;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLDepthRangeRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_DepthRange extends RawGLRenderCmd {
	/**
	 * Each bound is eight bytes on the wire and is read in the order zNear, then zFar.
	 */
	@FLOAT64
	public final double zNear;
	@FLOAT64
	public final double zFar;
	
	public RawGLrop_DepthRange(GLXRenderOpcode code, int length, double zNear, double zFar) {
		super(code, length);
		this.zNear = zNear;
		this.zFar = zFar;
	}
	
	@Override
	public GLRenderCmd createRealCmd() {
		return new GLDepthRangeRenderCmd(this);
	}
	
	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glDepthRange");
		
		t.float64("zNear", zNear);
		t.float64("zFar", zFar);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;
		
		RawGLrop_DepthRange that = (RawGLrop_DepthRange) obj;
		
		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
		// the bit-based hashing below.
		return Double.compare(zFar, that.zFar) == 0 && Double.compare(zNear, that.zNear) == 0;
	}
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		long temp;
		temp = Double.doubleToLongBits(zNear);
		// This folds 64 bits into 32 by XORing the high half into the low half; for 1.0 the bits
		// are 0x3FF0000000000000, so the step adds 0x3FF00000.
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(zFar);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
}
