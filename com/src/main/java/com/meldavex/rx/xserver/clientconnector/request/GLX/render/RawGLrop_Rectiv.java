/*
 * Carries the two integer corner vectors of a glRectiv render command, each annotated as a
 * two-element INT32 wire array. The opcode and length belong to RawGLRenderCmd. createRealCmd
 * passes this object to GLRectivRenderCmd, trace prints v1 and v2, and equals and hashCode extend
 * the base comparison with the contents of both arrays.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRectivRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Rectiv extends RawGLRenderCmd
{

	public final @OBJECT_ARRAY(value="2",rawType= WireTypeEnum.INT32) int[] v1;
	public final @OBJECT_ARRAY(value="2",rawType=WireTypeEnum.INT32) int[] v2;

	public RawGLrop_Rectiv(final GLXRenderOpcode code,final int length,final int[] v1,final int[] v2)
	{
		super(code,length);

		// No defensive copy is made, and the length is not checked against the annotated size of
		// 2, so the arrays are shared with the caller.
		this.v1 = v1;
		this.v2 = v2;
	}

	@Override public GLRenderCmd createRealCmd()
	{
		return new GLRectivRenderCmd(this);
	}
	@Override public void trace(@NotNull final ProtocolDebugBuilder t)
	{
		t.label("glRectiv");
		t.array("v1",v1);
		t.array("v2",v2);
	}

	@Override public boolean equals(@Nullable final Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		if(!super.equals(o)) return false;

		final RawGLrop_Rectiv that=(RawGLrop_Rectiv)o;

		// Content comparison: {1,2} equals a separate {1,2} array, and null equals only null.
		if(!Arrays.equals(v1,that.v1)) return false;
		if(!Arrays.equals(v2,that.v2)) return false;

		return true;
	}
	@Override public int hashCode()
	{
		int result=super.hashCode();
		// Arrays.hashCode starts at 1 and folds in each element as 31*h+e, so {0,0} hashes to 961
		// before it is chained into the result.
		result=31 * result + Arrays.hashCode(v1);
		result=31 * result + Arrays.hashCode(v2);
		return result;
	}
}
