/*
 * Holds one decoded glDepthFunc render command, whose single payload is a CARD32
 * comparison-function value. createRealCmd passes the raw object to GLDepthFuncRenderCmd, trace
 * prints the value in hex, and equals and hashCode compare and hash it along with the inherited
 * state of RawGLRenderCmd.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLDepthFuncRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_DepthFunc extends RawGLRenderCmd {
	/**
	 * Read as unsigned 32 bits but stored in a signed int, so the raw bits are kept unchanged.
	 */
	@CARD32
	public final int func;
	
	public RawGLrop_DepthFunc(GLXRenderOpcode code, int length, int func) {
		super(code, length);
		this.func = func;
	}
	
	@Override
	public GLRenderCmd createRealCmd() {
		return new GLDepthFuncRenderCmd(this);
	}
	
	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glDepthFunc");
		
		// Shown in hex so the value reads as raw protocol bits rather than a possibly negative
		// decimal.
		t.hexInt("func", func);
	}
	
	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;
		
		RawGLrop_DepthFunc that = (RawGLrop_DepthFunc) obj;
		
		return func == that.func;
	}
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		// The inherited hash is multiplied by 31 before func is added, so the base state and func
		// both shape the result.
		result = 31 * result + func;
		return result;
	}
}
