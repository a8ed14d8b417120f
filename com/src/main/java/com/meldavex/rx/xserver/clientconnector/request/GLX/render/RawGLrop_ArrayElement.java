/*
 * Holds a decoded array-element render command carrying one index value, compares and hashes it by
 * the inherited header plus that value, converts it into the executable command and traces it as
 * glArrayElement with the value in hex.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLArrayElementRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_ArrayElement extends RawGLRenderCmd {

	@CARD32
	public final int array;

	public RawGLrop_ArrayElement(final GLXRenderOpcode code, final int length, final int array) {
		super(code, length);
		this.array = array;
	}

	@Override
	public boolean equals(@Nullable final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final RawGLrop_ArrayElement that = (RawGLrop_ArrayElement) o;

		// Plain int comparison; the value is taken as its raw 32 bits, with no sign handling.
		return array == that.array;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + array;
		return result;
	}

	@Override
	public @NotNull GLRenderCmd createRealCmd() {
		return new GLArrayElementRenderCmd(this);
	}

	@Override
	public void trace(@NotNull final ProtocolDebugBuilder t) {
		t.label("glArrayElement");
		// Written in hex rather than decimal, so an index of 16 appears in the trace as its hex
		// form.
		t.hexInt("array", array);
	}
}
