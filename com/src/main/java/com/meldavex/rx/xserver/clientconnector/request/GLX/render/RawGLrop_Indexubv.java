/*
 * Holds one decoded glIndexubv render command whose color index is a single byte, alongside the
 * opcode and length kept by RawGLRenderCmd. createRealCmd wraps this object in
 * GLIndexubvRenderCmd, and trace logs the index. equals and hashCode combine the index with the
 * superclass state.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLIndexubvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * glIndexubv
 */
public class RawGLrop_Indexubv extends RawGLRenderCmd {
	/**
	 * Java bytes are signed, so a byte of 0xC8 is held here as -56.
	 */
	@INT8
	public final byte colorIndex;
	/**
	 * Static and fixed at zero, so it carries no per-instance data and is not part of equals or
	 * hashCode.
	 */
	@PAD8(3)
	private static final int pad = 0;

	public RawGLrop_Indexubv(final GLXRenderOpcode code, final int length, final byte colorIndex) {
        super(code, length);
	    this.colorIndex = colorIndex;
    }

    @Override
	public GLRenderCmd createRealCmd() {
		return new GLIndexubvRenderCmd(this);
	}

	@Override
	public void trace(@NotNull final ProtocolDebugBuilder t){
		t.label("glIndexubv");
		t.decimal("c", colorIndex);
	}

	@Override
	public boolean equals(final @Nullable Object obj) {
	    if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		if (!super.equals(obj))
			return false;

		final RawGLrop_Indexubv that = (RawGLrop_Indexubv) obj;

		return colorIndex == that.colorIndex;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// The cast sign-extends the byte, so 0xFF contributes -1 to the hash, not 255.
		result = 31 * result + (int) colorIndex;
		return result;
	}
}
