/*
 * Carries the two 16-bit integer corner vectors of a glRectsv render command, each annotated as a
 * two-element INT16 wire array. The opcode and length are held by RawGLRenderCmd. createRealCmd
 * builds a GLRectsvRenderCmd from this object, trace prints both vectors, and equals and hashCode
 * include both arrays by content.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRectsvRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_Rectsv extends RawGLRenderCmd
{

	public final @OBJECT_ARRAY(value="2",rawType= WireTypeEnum.INT16) short[] v1;
	public final @OBJECT_ARRAY(value="2",rawType=WireTypeEnum.INT16) short[] v2;

	public RawGLrop_Rectsv(final GLXRenderOpcode code,final int length,final short[] v1,final short[] v2)
	{
		super(code,length);

		// The short arrays are referenced, not copied, so writes made after construction show up
		// in trace, equals and hashCode.
		this.v1 = v1;
		this.v2 = v2;
	}

	@Override public GLRenderCmd createRealCmd()
	{
		return new GLRectsvRenderCmd(this);
	}
	@Override public void trace(@NotNull final ProtocolDebugBuilder t)
	{
		t.label("glRectsv");
		t.array("v1",v1);
		t.array("v2",v2);
	}

	@Override public boolean equals(@Nullable final Object o)
	{
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;
		if(!super.equals(o)) return false;

		final RawGLrop_Rectsv that=(RawGLrop_Rectsv)o;

		// Both arrays must match element for element; a null array equals only another null array.
		if(!Arrays.equals(v1,that.v1)) return false;
		if(!Arrays.equals(v2,that.v2)) return false;

		return true;
	}
	@Override public int hashCode()
	{
		int result=super.hashCode();
		// For example, v1 = {1,2} hashes as 31*(31*1+1)+2 = 994, and that value is then folded
		// into the running result.
		result=31 * result + Arrays.hashCode(v1);
		result=31 * result + Arrays.hashCode(v2);
		return result;
	}
}
