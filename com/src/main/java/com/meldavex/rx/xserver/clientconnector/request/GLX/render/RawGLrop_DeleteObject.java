/*
 * Represents a decoded glDeleteObject render command that carries a single CARD32 object handle.
 * createRealCmd passes this raw object whole to GLDeleteObjectRenderCmd, trace prints the handle
 * in hex, and equals and hashCode combine the handle with the state compared by RawGLRenderCmd.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLDeleteObjectRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_DeleteObject extends RawGLRenderCmd {
	@CARD32
	public final int object;
	
	public RawGLrop_DeleteObject(GLXRenderOpcode code, int length, int object) {
		super(code, length);
		this.object = object;
	}
	
	@Override
	public GLRenderCmd createRealCmd() {
		return new GLDeleteObjectRenderCmd(this);
	}
	
	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glDeleteObject");
		
		// Hex suits an unsigned 32-bit handle stored in a signed int, since large values would
		// otherwise print as negative decimals.
		t.hexInt("object", object);
	}
	
	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		if (!super.equals(obj)) return false;
		
		RawGLrop_DeleteObject that = (RawGLrop_DeleteObject) obj;
		
		// Plain int comparison is exact here because the handle is kept as raw bits.
		return object == that.object;
	}
	
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + object;
		return result;
	}
}
