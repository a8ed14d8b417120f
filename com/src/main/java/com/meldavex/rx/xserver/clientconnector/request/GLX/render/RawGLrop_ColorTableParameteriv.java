/*
 * Holds a decoded glColorTableParameteriv render command made of a target, a parameter name and
 * the integer values for that name. createRealCmd passes this object to
 * GLColorTableParameterivRenderCmd, trace writes the fields to a debug builder, and equals and
 * hashCode combine the superclass state with the target, name and values.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PNAME_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLColorTableParameterivRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_ColorTableParameteriv extends RawGLRenderCmd
{

	@CARD32
	public final int		target;

	@CARD32
	public final int		pname;

	/**
	 * The annotation ties the element count to pname and sets the wire type to INT32. A null array
	 * is accepted by equals and hashCode: two null arrays are equal and a null array hashes to 0.
	 */
	@PNAME_ARRAY(value = "that.pname", rawType = WireTypeEnum.INT32)
	public final int[]	params;

	public RawGLrop_ColorTableParameteriv(GLXRenderOpcode opcode, int renderHdrlength, int target, int pname, int[] params) {
		super(opcode, renderHdrlength);
		this.target = target;
		this.pname = pname;
		this.params = params;
	}

	@Override

	public GLRenderCmd createRealCmd()
	{
		return new GLColorTableParameterivRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glColorTableParameteriv");
		t.hexInt("target", target);
		t.hexInt("pname", pname);
		t.array("params", params);
	}

	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// The superclass state must match before pname, target and the values are compared.
		if (!super.equals(o)) return false;

		RawGLrop_ColorTableParameteriv that = (RawGLrop_ColorTableParameteriv) o;

		if (pname != that.pname) return false;
		if (target != that.target) return false;
		// Arrays.equals compares the integers element by element, so arrays of different lengths
		// are never equal.
		if (!Arrays.equals(params, that.params)) return false;

		return true;
	}

	/**
	 * Example: with a superclass hash of 1, target 0, pname 0 and params {5}, Arrays.hashCode
	 * gives 31 + 5 = 36, and the result is 31 * 31 * 31 + 36 = 29827.
	 */
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + target;
		result = 31 * result + pname;
		result = 31 * result + Arrays.hashCode(params);
		return result;
	}

}
