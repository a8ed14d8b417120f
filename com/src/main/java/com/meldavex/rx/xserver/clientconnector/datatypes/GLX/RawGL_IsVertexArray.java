/*
 * Wraps the one vertex array name of a glIsVertexArray request as an immutable value with value
 * equality, hashing and a labelled debug printout.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * glIsVertexArray
 *
 * <pre>
 * {@code
 * array: CARD32
 * }
 * </pre>
 */
@DataTypeProtocol
public class RawGL_IsVertexArray
	implements Serializable
{
	/**
	 * Decoded as CARD32 into a signed int; values with the top bit set appear negative, though
	 * equality and hashing compare the bits unchanged.
	 */
	@CARD32
	public final int array;

	public RawGL_IsVertexArray(int array)
	{
		this.array = array;
	}

	public void debugString(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glIsVertexArray");
		t.hexInt("array", array);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		RawGL_IsVertexArray that = (RawGL_IsVertexArray) obj;

		return array == that.array;
	}

	@Override
	public int hashCode()
	{
		return array;
	}
}
