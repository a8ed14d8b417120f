/*
 * Models a glPointParameterivNV request whose body depends on pname: one code selects a
 * three-element CARD32 list, any other a single INT32. Both forms share this class, so
 * debugString, equals and hashCode must cope with params being null.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * glPointParameterivNV
 *
 * <pre>
 * {@code
 * pname: CARD32
 * params: LISTofCARD32 (if pname == 0x8129)
 * param: INT32 (otherwise)
 * }
 * </pre>
 */
@DataTypeProtocol
public class RawGL_PointParameterivNV
	implements Serializable
{
	@CARD32
	public final int pname;
	/**
	 * The annotations tie this array to pname 0x8129, with a fixed count of three.
	 */
	@IF("that.pname == 0x8129")
	@OBJECT_ARRAY(value = "3", rawType = WireTypeEnum.CARD32)
	public final int[] params;
	/**
	 * In the list form this int keeps whatever the constructor got and still affects equality.
	 */
	@IF("that.pname != 0x8129")
	@INT32
	public final int param;

	public RawGL_PointParameterivNV(int pname, int param, int[] params)
	{
		this.pname = pname;
		this.param = param;
		this.params = params;
	}

	public void debugString(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glPointParameterivNV");
		t.hexInt("pname", pname);
		// Picks the form by whether params is null, not by pname.
		if (params != null)
		{
			t.array("params", params);
		}
		else
		{
			t.hexInt("param", param);
		}
	}

	@Override
	public boolean equals(@Nullable Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		RawGL_PointParameterivNV that = (RawGL_PointParameterivNV) obj;

		// Arrays.equals treats two null arrays as equal, so single-value requests match on pname
		// and param alone.
		return param == that.param && pname == that.pname && Arrays.equals(params, that.params);
	}

	@Override
	public int hashCode()
	{
		int result = pname;
		result = 31 * result + (params != null ? Arrays.hashCode(params) : 0);
		result = 31 * result + param;
		return result;
	}
}
