package com.meldavex.rx.xserver.dix.gc;

import org.jetbrains.annotations.NotNull;

/**
 * Immutable reduction of rop, planemask and pixel to a single AND/XOR pair.
 */
public class ReducedValues
{
	public final int valueAND;
	public final int valueXOR;
	public final GCRop valueRop;

	public ReducedValues(int defaultPlanemask, int planemask, @NotNull GCRop alu,
			int pixel)
	{
		// Bits outside planemask keep dest. For example, default 0xFF, planemask 0x0F, GXcopy and
		// pixel 0x35 give AND 0xF0 and XOR 0x05.
		valueAND = (~planemask|alu.getReducedAND(pixel)) & defaultPlanemask;
		valueXOR = (planemask&alu.getReducedXOR(pixel)) & defaultPlanemask;
		// That example falls through to the final GXset case, since 0xF0 ^ 0x05 is not 0xFF.
		valueRop = computeReducedRopValue(valueAND, valueXOR, defaultPlanemask);
	}
	private static GCRop computeReducedRopValue(int and, int xor, int defaultPlanemask)
	{
		final GCRop valueRop;
		// result = (dest & and) ^ xor
		
		if (and==0)
		{
			// result = xor
			valueRop = GCRop.GXcopy;
		}
		else if (
				(and==defaultPlanemask) &&
				(xor==0)
			)
		{
			// result = dest
			valueRop = GCRop.GXnoop;
		}
		else if (and==defaultPlanemask)
		{
			// result = dest ^ xor
			valueRop = GCRop.GXxor;
		}
		else if (xor==0)
		{
			// result = dest & and
			valueRop = GCRop.GXand;
		}
		else if ((and^xor)==defaultPlanemask)
		{
			// xor is the complement of and, so result = dest | xor
			valueRop = GCRop.GXor;
		}
		else
		{
			// no simpler form; both the AND and the XOR are needed
			valueRop = GCRop.GXset;
		}
		return valueRop;
	}
}
