/*
 * Holds a decoded glClipPlane render command made of a four-double plane equation and a plane
 * selector. createRealCmd passes this object to GLClipPlaneRenderCmd, trace writes both fields to
 * a debug builder, and equals and hashCode combine the superclass state with the fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLClipPlaneRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_ClipPlane extends RawGLRenderCmd
{

	/**
	 * The annotation fixes four FLOAT64 elements. The constructor keeps the reference it is given
	 * without copying it, so later writes by the caller show through here.
	 */
	@OBJECT_ARRAY(rawType = WireTypeEnum.FLOAT64, value = "4")
	public final double[]	equation;

	@CARD32
	public final int		plane;

	public RawGLrop_ClipPlane(GLXRenderOpcode opcode, int renderHdrlength, double[] equation, int plane) {
		super(opcode, renderHdrlength);
		this.equation = equation;
		this.plane = plane;
	}

	@Override
	@NotNull
	public GLRenderCmd createRealCmd()
	{
		return new GLClipPlaneRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glClipPlane");
		t.array("equation", equation);
		t.hexInt("plane", plane);
	}

	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// super.equals must agree first, so the superclass state also decides equality.
		if (!super.equals(o)) return false;

		RawGLrop_ClipPlane that = (RawGLrop_ClipPlane) o;

		if (plane != that.plane) return false;
		// Arrays.equals compares element by element, so two separately decoded equations with the
		// same values match.
		if (!Arrays.equals(equation, that.equation)) return false;

		return true;
	}


	public int hashCode() {
		int result = super.hashCode();
		// A null equation hashes to 0, which agrees with Arrays.equals treating two null arrays as
		// equal.
		result = 31 * result + (equation != null ? Arrays.hashCode(equation) : 0);
		result = 31 * result + plane;
		return result;
	}

}
