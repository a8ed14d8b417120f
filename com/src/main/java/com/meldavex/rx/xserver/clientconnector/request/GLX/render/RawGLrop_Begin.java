/*
 * Holds a decoded begin render command with one mode value, compares and hashes it by the
 * inherited header plus the mode, converts it into the executable begin command and traces it as
 * glBegin with the mode in hex.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLBeginRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_Begin extends RawGLRenderCmd {

	/**
	 * Raw 32-bit mode value, passed through unchanged.
	 */
	@CARD32
	public final int mode;

	public RawGLrop_Begin(final GLXRenderOpcode code, final int length, final int mode) {
		super(code, length);
		this.mode = mode;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		// The exact-class test keeps subclasses and other render commands from being equal to this
		// one, even with a matching mode.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final RawGLrop_Begin that = (RawGLrop_Begin) o;

		return mode == that.mode;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + mode;
		return result;
	}

	@Override
	public @NotNull GLRenderCmd createRealCmd() {
		return new GLBeginRenderCmd(this);
	}

	@Override
	public void trace(@NotNull final ProtocolDebugBuilder t) {
		t.label("glBegin");
		t.hexInt("mode", mode);
	}
}
