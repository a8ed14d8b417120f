/*
 * Holds a counted list of attribute pairs: a count followed by twice that many CARD32 words, two
 * per pair. The count and the flat array are kept side by side, printed in that order and compared
 * together.
 */
package com.meldavex.rx.xserver.clientconnector.datatypes.GLX;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * LISTofATTRIBUTE
 *
 * <pre>
 * {@code
 * num_attributes: CARD32
 * attributes:     LISTofCARD32 n where n = num_attributes*2
 * }
 * </pre>
 */
@DataTypeProtocol
public class RawLISTofATTRIBUTE_PAIR
	implements Serializable
{
	/**
	 * Counts pairs, not words.
	 */
	@CARD32
	public final int numAttrs;
	/**
	 * The length expression doubles the count by a left shift, so numAttrs=3 means six ints, laid
	 * out as three pairs of two.
	 */
	@OBJECT_ARRAY(value = "that.numAttrs<<1", rawType = WireTypeEnum.CARD32)
	public final int[] data;

	/**
	 * Stores the array reference as given; nothing here checks that its length equals numAttrs*2.
	 */
	public RawLISTofATTRIBUTE_PAIR(int numAttrs, int[] data)
	{
		this.numAttrs = numAttrs;
		this.data = data;
	}

	public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
	{
		protocolDebugBuilder.decimal("num_attributes", numAttrs);
		protocolDebugBuilder.array("attributes", data);
	}

	@Override
	public boolean equals(@Nullable Object obj)
	{
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;

		RawLISTofATTRIBUTE_PAIR that = (RawLISTofATTRIBUTE_PAIR) obj;

		return numAttrs == that.numAttrs && Arrays.equals(data, that.data);
	}

	@Override
	public int hashCode()
	{
		int result = numAttrs;
		// Null data hashes as 0, so numAttrs=1 with null data gives 31*1+0=31.
		result = 31 * result + (data != null ? Arrays.hashCode(data) : 0);
		return result;
	}
}
