/*
 * Represents a glPointParameteriNV request as an immutable pair of a parameter code and an integer
 * value, with value equality, hashing and a debug printout.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * glPointParameteriNV
 *
 * <pre>
 * {@code
 * pname: CARD32
 * param: INT32
 * }
 * </pre>
 */
@DataTypeProtocol
public class RawGL_PointParameteriNV
	implements Serializable
{
	@CARD32
	public final int pname;
	/**
	 * Declared INT32, so negative values are legal, yet debugString prints it with hexInt like
	 * pname rather than in decimal like the INT32 fields of the lock request.
	 */
	@INT32
	public final int param;

	public RawGL_PointParameteriNV(int pname, int param)
	{
		this.pname = pname;
		this.param = param;
	}

	public void debugString(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glPointParameteriNV");
		t.hexInt("pname", pname);
		t.hexInt("param", param);
	}

	@Override
	public boolean equals(@Nullable Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		RawGL_PointParameteriNV that = (RawGL_PointParameteriNV) obj;

		return param == that.param && pname == that.pname;
	}

	@Override
	public int hashCode()
	{
		// The hash is 31*pname+param, so pname=4, param=1 gives 125.
		int result = pname;
		result = 31 * result + param;
		return result;
	}
}
