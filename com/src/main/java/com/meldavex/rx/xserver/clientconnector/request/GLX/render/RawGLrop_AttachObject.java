/*
 * Holds a decoded attach-object render command made of a container handle and an object handle.
 * Both handles take part in equality and hashing along with the inherited opcode and length. The
 * command converts into its executable form, and its trace writes the container and then the
 * object, both in hex.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLAttachObjectRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_AttachObject extends RawGLRenderCmd {

	/**
	 * Handle that receives the object; kept as a raw 32-bit int.
	 */
	@CARD32
	public final int container;

	@CARD32
	public final int object;

	public RawGLrop_AttachObject(final GLXRenderOpcode code, final int length, final int container, final int object) {
		super(code, length);
		this.container = container;
		this.object = object;
	}

	@Override
	public boolean equals(@Nullable final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final RawGLrop_AttachObject that = (RawGLrop_AttachObject) o;

		// Both handles must match; two commands holding the same two values in swapped positions
		// are not equal.
		if (container != that.container) return false;
		return object == that.object;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + container;
		result = 32 * result + object;
		return result;
	}

	@Override
	public @NotNull GLRenderCmd createRealCmd() {
		return new GLAttachObjectRenderCmd(this);
	}

	@Override
	public void trace(@NotNull final ProtocolDebugBuilder t) {
		t.label("glAttachObject");
		// Trace order follows the field order: container first, then object.
		t.hexInt("container", container);
		t.hexInt("object", object);
	}
}
