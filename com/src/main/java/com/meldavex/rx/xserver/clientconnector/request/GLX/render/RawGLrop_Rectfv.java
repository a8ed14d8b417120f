/*
 * Carries the two single-precision corner vectors of a glRectfv render command, each annotated as
 * a two-element FLOAT32 wire array. RawGLRenderCmd keeps the opcode and length. createRealCmd
 * wraps this object in GLRectfvRenderCmd, trace prints both arrays, and equals and hashCode
 * compare them by content.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRectfvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Rectfv extends RawGLRenderCmd
{

	public final @OBJECT_ARRAY(value="2",rawType= WireTypeEnum.FLOAT32) float[] v1;
	public final @OBJECT_ARRAY(value="2",rawType=WireTypeEnum.FLOAT32) float[] v2;

	public RawGLrop_Rectfv(final GLXRenderOpcode code,final int length,final float[] v1,final float[] v2)
	{
		super(code,length);

		// Both arrays are kept by reference, not copied, so changing their elements later changes
		// this command's equality and hash.
		this.v1 = v1;
		this.v2 = v2;
	}

	@Override public GLRenderCmd createRealCmd()
	{
		return new GLRectfvRenderCmd(this);
	}
	@Override public void trace(@NotNull final ProtocolDebugBuilder t)
	{
		t.label("glRectfv");
		t.array("v1",v1);
		t.array("v2",v2);
	}

	@Override public boolean equals(@Nullable final Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		if(!super.equals(o)) return false;

		final RawGLrop_Rectfv that=(RawGLrop_Rectfv)o;

		// Float arrays are compared by bit pattern, so NaN matches NaN but 0.0f and -0.0f differ.
		// Two null arrays are equal.
		if(!Arrays.equals(v1,that.v1)) return false;
		if(!Arrays.equals(v2,that.v2)) return false;

		return true;
	}
	@Override public int hashCode()
	{
		int result=super.hashCode();
		// The base hash is multiplied by 31 only once here. With a base of 1 and array hashes of 2
		// and 3 this gives 31+62+3 = 96, where the chained form used by the other Rect classes
		// would give 31*(31+2)+3 = 1026.
		result=31 * result + 31 * Arrays.hashCode(v1) + Arrays.hashCode(v2);
		return result;
	}
}
