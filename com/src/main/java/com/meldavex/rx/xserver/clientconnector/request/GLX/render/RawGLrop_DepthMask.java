/*
 * Holds one decoded glDepthMask render command: a one-byte boolean flag followed by three padding
 * bytes. createRealCmd passes the raw object to GLDepthMaskRenderCmd, trace names the flag through
 * the XBoolean enumeration, and equals and hashCode cover the flag together with the inherited
 * state of RawGLRenderCmd.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLDepthMaskRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_DepthMask extends RawGLRenderCmd {
	/**
	 * The flag is one byte on the wire, and its value is interpreted through the XBoolean
	 * enumeration.
	 */
	@ENUM(XBoolean.class)
	public final byte flag;
	/**
	 * This describes the three padding bytes after flag in the wire layout; being static it holds
	 * no per-instance data, so equals and hashCode ignore it.
	 */
	@PAD8(3)
	private static final int pad = 0;
	
	public RawGLrop_DepthMask(GLXRenderOpcode code, int length, byte flag) {
		super(code, length);
		this.flag = flag;
	}
	
	@Override
	public GLRenderCmd createRealCmd() {
		return new GLDepthMaskRenderCmd(this);
	}
	
	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glDepthMask");
		
		// trace prints the enumeration entry that matches the raw byte rather than the bare
		// number.
		t.enumeration("flag", flag, XBoolean.class);
	}
	
	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;
		
		RawGLrop_DepthMask that = (RawGLrop_DepthMask) obj;
		
		return flag == that.flag;
	}
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		// The byte is widened to int with its sign kept, so a flag byte of -1 adds -1 to the hash.
		result = 31 * result + flag;
		return result;
	}
}
