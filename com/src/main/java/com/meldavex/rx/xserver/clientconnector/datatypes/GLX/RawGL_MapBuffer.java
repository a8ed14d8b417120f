/*
 * Holds the target and access codes of a glMapBuffer request as an immutable value, printed in hex
 * and compared on both codes.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * glMapBuffer
 *
 * <pre>
 * {@code
 * target: CARD32
 * access: CARD32
 * }
 * </pre>
 */
@DataTypeProtocol
public class RawGL_MapBuffer
	implements Serializable
{
	/**
	 * Both are CARD32 codes kept in signed ints; they are compared as raw bits and never validated
	 * here.
	 */
	@CARD32
	public final int target;
	@CARD32
	public final int access;

	public RawGL_MapBuffer(int target, int access)
	{
		this.target = target;
		this.access = access;
	}

	public void debugString(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glMapBuffer");
		t.hexInt("target", target);
		t.hexInt("access", access);
	}

	@Override
	public boolean equals(@Nullable Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		RawGL_MapBuffer that = (RawGL_MapBuffer) obj;

		// Both codes must match for equality; the order of the two tests does not affect the
		// result.
		return access == that.access && target == that.target;
	}

	@Override
	public int hashCode()
	{
		// Example: target=1, access=2 gives 31*1+2=33; hashing follows declaration order, target
		// first.
		int result = target;
		result = 31 * result + access;
		return result;
	}
}
