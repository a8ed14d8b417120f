/*
 * Wraps a decoded bind-buffer argument object in a render command. Equality and hashing combine
 * the inherited header with that object. The wrapper converts into the executable bind-buffer
 * command. Producing the trace is left entirely to the wrapped object.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_BindBuffer;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLBindBufferRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_BindBuffer extends RawGLRenderCmd {

	/**
	 * Must be non-null, since equals, hashCode and trace all call it directly.
	 */
	@NotNull
	public final RawGL_BindBuffer cmd;


	public RawGLrop_BindBuffer(final GLXRenderOpcode code, final int length, @NotNull final RawGL_BindBuffer cmd) {
		super(code, length);
		this.cmd = cmd;
	}

	@Override
	public boolean equals(@Nullable final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final RawGLrop_BindBuffer that = (RawGLrop_BindBuffer) o;

		// Whether two bind-buffer commands are equal past the header depends entirely on
		// RawGL_BindBuffer.equals.
		return cmd.equals(that.cmd);
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + cmd.hashCode();
		return result;
	}

	@Override
	public @NotNull GLRenderCmd createRealCmd() {
		return new GLBindBufferRenderCmd(this);
	}

	@Override
	public void trace(@NotNull final ProtocolDebugBuilder t) {
		// No label is added here; any label and all fields in the trace come from the wrapped
		// object.
		cmd.debugString(t);
	}
}
