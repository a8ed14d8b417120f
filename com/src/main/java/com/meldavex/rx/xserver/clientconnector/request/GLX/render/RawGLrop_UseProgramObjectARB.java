/*
 * Holds one decoded render command that carries a single unsigned 32-bit program object handle.
 * createRealCmd passes this record to the matching GLRenderCmd, and trace prints the handle in hex
 * for protocol debugging. Equality and hashing cover the base-class state and the handle.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLUseProgramObjectARBRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_UseProgramObjectARB extends RawGLRenderCmd {

	/**
	 * Read as an unsigned 32-bit value but held in a signed int, so handles above 0x7FFFFFFF show
	 * up here as negative numbers.
	 */
	@CARD32
	public final int handle;

	public RawGLrop_UseProgramObjectARB(GLXRenderOpcode code, int length, int handle) {
		super(code, length);
		this.handle = handle;
	}

	@Override
	public GLRenderCmd createRealCmd() {
		return new GLUseProgramObjectARBRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t) {
		t.label("glUseProgramObjectARB");
		// Hex output shows the raw 32 bits, so large handles do not print as negative numbers.
		t.hexInt("handle",handle);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		// Requires the exact same class and equal base-class state before the handle is compared.
		if (!super.equals(obj)) return false;

		RawGLrop_UseProgramObjectARB that = (RawGLrop_UseProgramObjectARB) obj;

		if (handle != that.handle) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Combines the base-class hash with the handle, matching the fields that equals checks.
		result = 31 * result + handle;
		return result;
	}
}
