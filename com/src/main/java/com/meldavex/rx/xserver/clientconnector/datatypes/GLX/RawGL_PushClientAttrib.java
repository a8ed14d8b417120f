/*
 * Holds the attribute mask of a glPushClientAttrib request as an immutable value with value
 * equality and a hex debug printout.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * glPushClientAttrib
 *
 * <pre>
 * {@code
 * mask: CARD32
 * }
 * </pre>
 */
@DataTypeProtocol
public class RawGL_PushClientAttrib
	implements Serializable
{
	/**
	 * A CARD32 bit mask kept in a signed int; hex printing keeps the individual bits readable, and
	 * the raw mask doubles as the hash code.
	 */
	@CARD32
	public final int mask;

	public RawGL_PushClientAttrib(int mask)
	{
		this.mask = mask;
	}

	public void debugString(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glPushClientAttrib");
		t.hexInt("mask", mask);
	}

	@Override
	public boolean equals(@Nullable Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		RawGL_PushClientAttrib that = (RawGL_PushClientAttrib) obj;

		return mask == that.mask;
	}

	@Override
	public int hashCode()
	{
		return mask;
	}
}
