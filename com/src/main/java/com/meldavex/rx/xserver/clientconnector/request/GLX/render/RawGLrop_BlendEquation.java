/*
 * Holds one decoded blend-equation render command whose only operand is a RawGLConstant. It hands
 * itself to GLBlendEquationRenderCmd to build the executable command, writes a trace entry, and
 * compares by value after the base-class check.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLBlendEquationRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_BlendEquation extends RawGLRenderCmd
{
	@NotNull
	public final RawGLConstant mode;

	public RawGLrop_BlendEquation(GLXRenderOpcode opcode, int length, @NotNull RawGLConstant mode)
	{
		super(opcode, length);
		this.mode = mode;
	}

	@NotNull
	@Override
	public GLRenderCmd createRealCmd()
	{
		return new GLBlendEquationRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glBlendEquation");
		// The constant writes its own trace entry under the given name, where the sibling commands
		// print raw integers as hex.
		mode.debugString(t, "mode");
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		if (!super.equals(o))
			return false;

		RawGLrop_BlendEquation that = (RawGLrop_BlendEquation) o;

		// mode is marked not-null, so it is dereferenced without a guard, and hashCode below
		// relies on the same rule.
		return mode.equals(that.mode);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + mode.hashCode();
		return result;
	}
}
