/*
 * Holds a decoded alpha-test render command made of a comparison-function constant and a float
 * reference value. Equality and hashing cover the inherited header, the function and the
 * reference, with the float handled bit-wise. The object converts into its executable command and
 * traces the function through the constant plus the reference as a 32-bit float.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLAlphaFuncRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_AlphaFunc extends RawGLRenderCmd {

	@NotNull
	public final RawGLConstant func;

	@FLOAT32
	public final float ref;

	public RawGLrop_AlphaFunc(final GLXRenderOpcode code, final int length, @NotNull final RawGLConstant func, final float ref) {
		super(code, length);
		this.func = func;
		this.ref = ref;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;

		final RawGLrop_AlphaFunc that = (RawGLrop_AlphaFunc) o;

		if (!func.equals(that.func)) return false;
		//noinspection SimplifiableIfStatement,FloatingPointEquality
		if (Float.compare(that.ref, ref) != 0) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + func.hashCode();
		// -0.0f == +0.0f is true, so both zeros hash to 0; the two still compare unequal in
		// equals, which is allowed because only equal objects must share a hash. floatToIntBits
		// maps every NaN to one bit pattern, so NaNs, which equals treats as equal, get equal
		// hashes.
		result = 31 * result + (ref != +0.0f ? Float.floatToIntBits(ref) : 0);
		return result;
	}

	@Override
	public @NotNull GLRenderCmd createRealCmd() {
		return new GLAlphaFuncRenderCmd(this);
	}

	@Override
	public void trace(@NotNull final ProtocolDebugBuilder t) {
		t.label("glAlphaFunc");
		func.debugString(t,"func");
		t.float32("ref",ref);
	}
}
