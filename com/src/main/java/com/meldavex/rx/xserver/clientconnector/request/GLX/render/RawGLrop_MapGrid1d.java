/*
 * Holds the decoded glMapGrid1d arguments of a GLX render command as immutable values.
 * createRealCmd hands the whole object to GLMapGrid1dRenderCmd, trace writes the values to a
 * protocol debug listing, and equals/hashCode compare them by value along with whatever
 * RawGLRenderCmd compares.
 */
package com.meldavex.rx.xserver.clientconnector.request.GLX.render;

import com.meldavex.rx.xserver.clientconnector.annotations.FLOAT64;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLMapGrid1dRenderCmd;
import com.meldavex.rx.xserver.extensions.GLX.request.render.GLRenderCmd;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGLrop_MapGrid1d extends RawGLRenderCmd
{
//C SPECIFICATION:
//  void glMapGrid1d(
//      GLint un,
//      GLdouble u1,
//      GLdouble u2
//);
//PARAMETERS
//	un			Specifies the number of partitions in the grid range interval [u1 , u2 ].
//	u1, u2      Specify the mappings for integer grid domain values i=0 and i=un.

	@FLOAT64
	public final double u1;
	@FLOAT64
	public final double u2;
	@INT32
	public final int un;

	public RawGLrop_MapGrid1d(GLXRenderOpcode opcode, int length, double u1, double u2, int un)
	{
		super(opcode, length);
		this.u1=u1;
		this.u2=u2;
		this.un=un;
	}

	@Override
	public GLRenderCmd createRealCmd()
	{
		return new GLMapGrid1dRenderCmd(this);
	}

	@Override
	public void trace(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glMapGrid1d");
		t.float64("u1",this.u1);
		t.float64("u2",this.u2);
		t.decimal("un",this.un);
	}

	@Override
	public boolean equals(@Nullable Object o)
	{
		if (this==o) return true;
		if (o==null || getClass()!=o.getClass()) return false;
		if (!super.equals(o)) return false;
		RawGLrop_MapGrid1d that=(RawGLrop_MapGrid1d)o;
		// Double.compare, unlike ==, counts NaN as equal to NaN and -0.0 as different from +0.0.
		return un==that.un &&
					   Double.compare(u1,that.u1)==0 &&
					   Double.compare(u2,that.u2)==0;
	}

	@Override
	public int hashCode()
	{
		int result=super.hashCode();
		long temp;
		// Both zero signs hash to 0 because -0.0 != +0.0 is false, so values that are equal under
		// Double.compare still hash alike; u1=1.0 gives bits 0x3FF0000000000000, and XOR of the
		// halves gives 0x3FF00000.
		temp=u1 !=+0.0d?Double.doubleToLongBits(u1):0L;
		result=31 *result+(int)(temp^(temp >>> 32));
		temp=u2 !=+0.0d?Double.doubleToLongBits(u2):0L;
		result=31 *result+(int)(temp^(temp >>> 32));
		// un is mixed in directly after the two folded doubles.
		result=31 *result+un;
		return result;
	}
}
