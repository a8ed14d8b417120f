/*
 * Turns an atom property's raw array into RawATOM values and writes them through
 * ProtocolDebugBuilder. The constructor converts the input to int[] once, so debug only wraps the
 * stored ints. The static debugString is public, so a caller that already holds RawATOM values can
 * reuse the same layout for one or many atoms.
 */
package com.meldavex.rx.xserver.protocol.protocolDebug.properties;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AtomDebugger implements IPropertyTypeDebugger {
	private static final int[] EMPTY_INTS = new int[0];

	@NotNull
	private final int[] data;

	@NotNull
	public static int[] convertToIntArray(@Nullable Object data) {
		if (data == null)
			return EMPTY_INTS;

		if (data instanceof int[]) {
			return (int[])data;
		}

		if (data instanceof byte[]) {
			final int[] result = new int[((byte[])data).length];
			for (int i = 0; i < ((byte[])data).length; i++)
				result[i] = RawUtil.toInt(((byte[])data)[i]);

			return result;
		}

		if (data instanceof short[]) {
			final int[] result = new int[((short[])data).length];
			for (int i = 0; i < ((short[])data).length; i++)
				result[i] = RawUtil.toInt(((short[])data)[i]);

			return result;
		}

		throw new IllegalArgumentException("Could not convert given object to an int[]");
	}

	public AtomDebugger(@Nullable Object data) {
		this.data = convertToIntArray(data);
	}

	@Override
	public void debug(@NotNull final ProtocolDebugBuilder builder, String label) {
		RawATOM[] rawItems = new RawATOM[data.length];
		for (int i = 0; i < data.length; i++) {
			rawItems[i] = new RawATOM(data[i]);
		}
		debugString(builder, label, rawItems);
	}
	/**
	 * A single atom is written under the caller's label. Zero or several atoms go to
	 * builder.iteration, with the elements named "atom 0", "atom 1" and so on, so an empty array
	 * still goes through iteration.
	 */
	public static void debugString(final ProtocolDebugBuilder builder, String label, RawATOM[] rawItems) {
		if (rawItems.length == 1)
			rawItems[0].debugString(builder, label);
		else
			builder.iteration(label, rawItems, new IArrayElementDebug() {
				@Override
				public void debugElement(int i, @NotNull Object o) {
					((RawATOM)o).debugString(builder, "atom " + i);
				}
			});
	}
}
