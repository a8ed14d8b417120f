/*
 * Holds one decoded GL render command whose only argument is a face value, and compares and hashes
 * it by the inherited opcode and length plus that value. createRealCmd hands the command on to be
 * executed, and trace writes it as glActiveStencilFace with the face in hex.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLActiveStencilFaceRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_ActiveStencilFace extends RawGLRenderCmd {

	/**
	 * Kept as a plain signed Java int; the hex trace still shows the full 32-bit pattern even when
	 * the value reads as negative.
	 */
	@CARD32
	public final int face;

	public RawGLrop_ActiveStencilFace(final GLXRenderOpcode code, final int length, final int face) {
		super(code, length);
		this.face = face;
	}

	@Override
	public boolean equals(@Nullable final Object o) {
		if (this == o) return true;
		// The exact-class test means a RawGLrop_ActiveStencilFaceEXT with the same header and face
		// is never equal to this one.
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final RawGLrop_ActiveStencilFace that = (RawGLrop_ActiveStencilFace) o;

		return face == that.face;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + face;
		return result;
	}

	@Override
	public @NotNull GLRenderCmd createRealCmd() {
		return new GLActiveStencilFaceRenderCmd(this);
	}

	@Override
	public void trace(@NotNull final ProtocolDebugBuilder t) {
		t.label("glActiveStencilFace");
		t.hexInt("face", face);
	}
}
