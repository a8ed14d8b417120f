/*
 * Holds the extension form of the active-stencil-face render command with a single face value,
 * compares and hashes it by the inherited header plus that face, turns it into its executable
 * counterpart, and traces it as glActiveStencilFaceEXT.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLActiveStencilFaceEXTRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_ActiveStencilFaceEXT extends RawGLRenderCmd {

	@CARD32
	public final int face;

	public RawGLrop_ActiveStencilFaceEXT(final GLXRenderOpcode code, final int length, final int face) {
		super(code, length);
		this.face = face;
	}

	@Override
	public boolean equals(@Nullable final Object o) {
		if (this == o) return true;
		// Because equality requires the same runtime class, this command is kept apart from the
		// non-EXT form even when every field matches.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final RawGLrop_ActiveStencilFaceEXT that = (RawGLrop_ActiveStencilFaceEXT) o;

		return face == that.face;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// Mixes face into the header hash using the usual multiply-by-31 pattern, matching the
		// fields that equals compares.
		result = 31 * result + face;
		return result;
	}

	@Override
	public @NotNull GLRenderCmd createRealCmd() {
		return new GLActiveStencilFaceEXTRenderCmd(this);
	}

	@Override
	public void trace(@NotNull final ProtocolDebugBuilder t) {
		t.label("glActiveStencilFaceEXT");
		t.hexInt("face", face);
	}
}
