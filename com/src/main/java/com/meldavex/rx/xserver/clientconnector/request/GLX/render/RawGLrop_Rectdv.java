/*
 * Carries the two double-precision corner vectors of a glRectdv render command, each annotated as
 * a two-element FLOAT64 wire array. The opcode and length go to RawGLRenderCmd. createRealCmd
 * hands this object to GLRectdvRenderCmd, trace prints both arrays, and equals and hashCode
 * compare the arrays by content.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRectdvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Rectdv extends RawGLRenderCmd
{

	public final @OBJECT_ARRAY(value="2",rawType= WireTypeEnum.FLOAT64) double[] v1;
	public final @OBJECT_ARRAY(value="2",rawType=WireTypeEnum.FLOAT64) double[] v2;

	public RawGLrop_Rectdv(final GLXRenderOpcode code,final int length,final double[] v1,final double[] v2)
	{
		super(code,length);

		// The arrays are stored by reference, without a copy or a length check. Any later write by
		// the caller changes what trace, equals and hashCode see.
		this.v1 = v1;
		this.v2 = v2;
	}

	@Override public GLRenderCmd createRealCmd()
	{
		return new GLRectdvRenderCmd(this);
	}
	@Override public void trace(@NotNull final ProtocolDebugBuilder t)
	{
		t.label("glRectdv");
		t.array("v1",v1);
		t.array("v2",v2);
	}

	@Override public boolean equals(@Nullable final Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		if(!super.equals(o)) return false;

		final RawGLrop_Rectdv that=(RawGLrop_Rectdv)o;

		// Arrays.equals compares element by element, and two null arrays count as equal. For
		// doubles it matches by bit pattern, so NaN equals NaN.
		if(!Arrays.equals(v1,that.v1)) return false;
		if(!Arrays.equals(v2,that.v2)) return false;

		return true;
	}
	@Override public int hashCode()
	{
		int result=super.hashCode();
		// Arrays.hashCode returns 0 for a null array. The two array hashes are chained, so
		// swapping v1 and v2 usually changes the result.
		result=31 * result + Arrays.hashCode(v1);
		result=31 * result + Arrays.hashCode(v2);
		return result;
	}
}
