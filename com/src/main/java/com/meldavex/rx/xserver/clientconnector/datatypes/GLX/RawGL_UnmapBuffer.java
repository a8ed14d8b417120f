/*
 * Wraps the buffer target of a glUnmapBuffer request as an immutable value that prints in hex and
 * compares by the target code.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * glUnmapBuffer
 *
 * <pre>
 * {@code
 * target: CARD32
 * }
 * </pre>
 */
@DataTypeProtocol
public class RawGL_UnmapBuffer
	implements Serializable
{
	/**
	 * A CARD32 code in a signed int; equality and the hash both use the raw bits, so the hash is
	 * the target itself.
	 */
	@CARD32
	public final int target;

	public RawGL_UnmapBuffer(int target)
	{
		this.target = target;
	}

	public void debugString(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glUnmapBuffer");
		t.hexInt("target", target);
	}

	@Override
	public boolean equals(@Nullable Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		RawGL_UnmapBuffer that = (RawGL_UnmapBuffer) obj;

		return target == that.target;
	}

	@Override
	public int hashCode()
	{
		return target;
	}
}
