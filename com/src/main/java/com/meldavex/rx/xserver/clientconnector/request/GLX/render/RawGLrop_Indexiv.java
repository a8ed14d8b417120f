/*
 * Holds one decoded glIndexiv render command: a 32-bit integer color index on top of the opcode
 * and length kept by RawGLRenderCmd. createRealCmd passes this object to GLIndexivRenderCmd, and
 * trace logs the index in decimal. equals and hashCode add the index to the superclass checks.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLIndexivRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * glIndexiv
 */
public class RawGLrop_Indexiv extends RawGLRenderCmd {
	@INT32
	public final int colorIndex;

    public RawGLrop_Indexiv(final GLXRenderOpcode code, final int length, final int colorIndex) {
        super(code, length);
	    this.colorIndex = colorIndex;
    }

    @Override
	public GLRenderCmd createRealCmd() {
		return new GLIndexivRenderCmd(this);
	}

	@Override
	public void trace(@NotNull final ProtocolDebugBuilder t) {
		t.label("glIndexiv");
		t.decimal("c", colorIndex);
	}

	@Override
	public boolean equals(final Object obj) {
	    if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		if (!super.equals(obj))
			return false;

		final RawGLrop_Indexiv that = (RawGLrop_Indexiv) obj;

		return colorIndex == that.colorIndex;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Mixes the index into the superclass hash with the factor 31, so equal indices with equal
		// superclass state give equal hashes, as equals requires.
		result = 31 * result + colorIndex;
		return result;
	}

}
