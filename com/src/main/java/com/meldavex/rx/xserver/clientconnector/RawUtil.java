/*
 * Checks ints against unsigned wire widths with assertions and converts signed Java primitives to
 * their unsigned int or long values.
 */
package com.meldavex.rx.xserver.clientconnector;

import com.meldavex.rx.xserver.dix.structures.Mask;

public class RawUtil {
	private RawUtil() {
	}

	public static int isCARD8(int data) {
		// Checked only when assertions are enabled; otherwise data passes through unchanged.
		assert ((data & ~Mask.BYTE_MASK) == 0);
		return data;
	}

	public static int isCARD16(int data) {
		assert ((data & ~Mask.SHORT_MASK) == 0);
		return data;
	}

	public static int isCARD32(int data) {
		assert (data >= 0);
		return data;
	}

	public static byte toCARD8(int i) {
		return (byte) isCARD8(i);
	}

	public static short toCARD16(int i) {
		return (short)isCARD16(i);
	}

	public static int toInt(byte i) {
		return Mask.BYTE_MASK & i;
	}

	public static int toInt(short i) {
		return Mask.SHORT_MASK & i;
	}

	public static long toLong(int i) {
		// Reads the int as unsigned 32 bits, so -1 becomes 4294967295.
		return 0xffffffffL & i;
	}
}
