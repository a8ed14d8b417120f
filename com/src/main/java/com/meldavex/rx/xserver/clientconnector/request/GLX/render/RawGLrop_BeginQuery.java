/*
 * Holds a decoded begin-query render command made of a target value and a query id. Both take part
 * in equality and hashing together with the inherited header. The command converts into its
 * executable counterpart. The trace writes the target in hex and the id in decimal.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLBeginQueryRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_BeginQuery extends RawGLRenderCmd {

	@CARD32
	public final int target;

	@CARD32
	public final int id;

	public RawGLrop_BeginQuery(final GLXRenderOpcode code, final int length, final int target, final int id) {
		super(code, length);
		this.target = target;
		this.id = id;
	}

	@Override
	public boolean equals(@Nullable final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final RawGLrop_BeginQuery that = (RawGLrop_BeginQuery) o;

		// The order of the field checks only affects which mismatch is found first; both fields
		// must still be equal.
		if (id != that.id) return false;
		return target == that.target;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + target;
		result = 31 * result + id;
		// The hash is built from target and then id, each step multiplying the running value by 31
		// before adding the next field.
		return result;
	}

	@Override
	public @NotNull GLRenderCmd createRealCmd() {
		return new GLBeginQueryRenderCmd(this);
	}

	@Override
	public void trace(@NotNull final ProtocolDebugBuilder t) {
		t.label("glBeginQuery");
		t.hexInt("target", target);
		// The id goes out in decimal, so id 10 traces as 10, while the target above is written in
		// hex.
		t.decimal("id", id);
	}
}
