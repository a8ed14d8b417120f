/*
 * Carries the two signed counts of a glLockArraysEXT request as an immutable pair, printed in
 * decimal for debugging and compared field by field.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * glLockArraysEXT
 *
 * <pre>
 * {@code
 * first: INT32
 * size: INT32
 * }
 * </pre>
 */
@DataTypeProtocol
public class RawGL_LockArrays
	implements Serializable
{
	/**
	 * Both fields are INT32, so negative values pass through as they are; nothing here checks that
	 * first or size is non-negative.
	 */
	@INT32
	public final int first;
	@INT32
	public final int size;

	public RawGL_LockArrays(int first, int size)
	{
		this.first = first;
		this.size = size;
	}

	public void debugString(@NotNull ProtocolDebugBuilder t)
	{
		t.label("glLockArraysEXT");
		t.decimal("first", first);
		t.decimal("size", size);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		RawGL_LockArrays that = (RawGL_LockArrays) obj;

		return first == that.first && size == that.size;
	}

	@Override
	public int hashCode()
	{
		// Combines the fields with the usual 31 multiplier, so first=2, size=5 gives 31*2+5=67,
		// while swapping them gives 31*5+2=157.
		int result = first;
		result = 31 * result + size;
		return result;
	}
}
