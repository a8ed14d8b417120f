/*
 * Holds a decoded active-texture render command whose argument is a GL constant object, compares
 * and hashes it by the inherited header plus that constant, and turns it into its executable
 * command. Formatting the constant for the trace is left to the constant object itself.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLActiveTextureRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_ActiveTexture extends RawGLRenderCmd {

	/**
	 * Must be non-null, because equals and hashCode call its methods without any null check.
	 */
	@NotNull
	public final RawGLConstant texture;

	public RawGLrop_ActiveTexture(final GLXRenderOpcode code, final int length, @NotNull final RawGLConstant texture) {
		super(code, length);
		this.texture = texture;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final RawGLrop_ActiveTexture that = (RawGLrop_ActiveTexture) o;

		// Equality of the texture unit is decided entirely by RawGLConstant.equals.
		return texture.equals(that.texture);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + texture.hashCode();
		return result;
	}

	@Override
	public @NotNull GLRenderCmd createRealCmd() {
		return new GLActiveTextureRenderCmd(this);
	}

	@Override
	public void trace(@NotNull final ProtocolDebugBuilder t) {
		t.label("glActiveTexture");
		// The constant writes itself into the trace under the field name passed in, so this method
		// only adds the label.
		texture.debugString(t,"texture");
	}
}
