/*
 * Holds one decoded glIndexsv render command whose color index is a 16-bit short, alongside the
 * opcode and length kept by RawGLRenderCmd. createRealCmd wraps this object in GLIndexsvRenderCmd,
 * and trace logs the index in decimal. equals and hashCode combine the index with the superclass
 * state.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLIndexsvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * glIndexsv
 */
public class RawGLrop_Indexsv extends RawGLRenderCmd {
	@INT16
	public final short colorIndex;
	/**
	 * Static and fixed at zero, so it holds no per-instance data and takes no part in equals or
	 * hashCode.
	 */
	@PAD16
	private static final int pad = 0;

	public RawGLrop_Indexsv(final GLXRenderOpcode code, final int length, final short colorIndex) {
        super(code, length);
	    this.colorIndex = colorIndex;
    }

    @Override
	public GLRenderCmd createRealCmd() {
		return new GLIndexsvRenderCmd(this);
	}

	@Override
	public void trace(@NotNull final ProtocolDebugBuilder t) {
		t.label("glIndexsv");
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

		final RawGLrop_Indexsv that = (RawGLrop_Indexsv) obj;

		return colorIndex == that.colorIndex;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// The cast sign-extends the short, so a stored value of -1 adds -1 to the hash rather than
		// 65535.
		result = 31 * result + (int) colorIndex;
		return result;
	}
}
