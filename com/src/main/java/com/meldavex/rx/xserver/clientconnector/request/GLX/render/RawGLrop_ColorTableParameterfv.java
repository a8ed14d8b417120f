/*
 * Holds a decoded glColorTableParameterfv render command made of a target, a parameter name and
 * the float values for that name. createRealCmd passes this object to
 * GLColorTableParameterfvRenderCmd, trace writes the fields to a debug builder, and equals and
 * hashCode combine the superclass state with the target, name and values.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.PNAME_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLColorTableParameterfvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawGLrop_ColorTableParameterfv extends RawGLRenderCmd
{

	@CARD32
	public final int			target;

	@CARD32
	public final int			pname;

	/**
	 * The annotation ties the element count to the pname value and sets the wire type to FLOAT32,
	 * so the number of floats follows the parameter named.
	 */
	@PNAME_ARRAY(value = "that.pname", rawType = WireTypeEnum.FLOAT32)
	@NotNull
	public final float[]	params;

	public RawGLrop_ColorTableParameterfv(GLXRenderOpcode opcode, int renderHdrlength, int target, int pname, @NotNull float[] params) {
		super(opcode, renderHdrlength);
		this.target = target;
		this.pname = pname;
		this.params = params;
	}

	@Override
	@NotNull
	public GLRenderCmd createRealCmd()
	{
		return new GLColorTableParameterfvRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glColorTableParameterfv");
		t.hexInt("target", target);
		t.hexInt("pname", pname);
		t.array("params", params);
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// The superclass state must match before this class's own fields are compared.
		if (!super.equals(o)) return false;

		RawGLrop_ColorTableParameterfv that = (RawGLrop_ColorTableParameterfv) o;

		if (pname != that.pname) return false;
		if (target != that.target) return false;
		// Arrays.equals on floats compares as Float.equals does, so NaN equals NaN and 0.0f
		// differs from -0.0f.
		if (!Arrays.equals(params, that.params)) return false;

		return true;
	}


	/**
	 * Example: with a superclass hash of 0, target 1, pname 2 and a params hash of 0, the result
	 * is (31 * 1 + 2) * 31 + 0 = 1023.
	 */
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + target;
		result = 31 * result + pname;
		result = 31 * result + Arrays.hashCode(params);
		return result;
	}

}
