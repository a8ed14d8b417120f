package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT32;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLMapGrid1fRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Raw glMapGrid1f render command with no variable-length part; createRealCmd hands it to
 * GLMapGrid1fRenderCmd. un comes first here, as in the C call, while RawGLrop_MapGrid1d puts it
 * last.
 */
public class RawGLrop_MapGrid1f extends RawGLRenderCmd
{
//C SPECIFICATION:
//  void glMapGrid1f(
//      GLint un,
//      GLfloat u1,
//      GLfloat u2
//);
//PARAMETERS
//	un			Specifies the number of partitions in the grid range interval [u1 , u2 ].
//	u1, u2      Specify the mappings for integer grid domain values i=0 and i=un.
	@INT32
	public final int un;
	@FLOAT32
	public final float    u1;
	@FLOAT32
	public final float    u2;

	public RawGLrop_MapGrid1f(GLXRenderOpcode opcode, int length, int un, float u1, float u2)
	{
		super(opcode, length);
		this.un=un;
		this.u1=u1;
		this.u2=u2;
	}

	@Override
	public GLRenderCmd createRealCmd()
	{
		return new GLMapGrid1fRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glMapGrid1f");
		t.decimal("un",this.un);
		t.float32("u1",this.u1);
		t.float32("u2",this.u2);
	}

	@Override
	public boolean equals(@Nullable Object o)
	{
		if (this==o) return true;
		if (o==null || getClass()!=o.getClass()) return false;
		if (!super.equals(o)) return false;
		RawGLrop_MapGrid1f that=(RawGLrop_MapGrid1f)o;
		// Float.compare counts NaN as equal to NaN and tells 0.0f from -0.0f, unlike ==.
		return un==that.un &&
					   Float.compare(u1,that.u1)==0 &&
					   Float.compare(u2,that.u2)==0;
	}

	@Override
	public int hashCode()
	{
		int result=super.hashCode();
		result=31 *result+un;
		result=31 *result+u1 !=+0.0f?Float.floatToIntBits(u1):0;
		result=31 *result+u2 !=+0.0f?Float.floatToIntBits(u2):0;
		return result;
	}
}
