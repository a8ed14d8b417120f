/*
 * Writes a CARD32 property held as int[] in hex and in unsigned decimal, either as one value or as
 * an iteration.
 */
package com.meldavex.rx.xserver.protocol.protocolDebug.properties;

import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class CARD32Debugger implements IPropertyTypeDebugger {
	@NotNull
	private static final String LABEL = "CARD32";

	@NotNull
	private final int[] data;

	public CARD32Debugger(Object data) {
		// Any argument that is not an int[] fails this cast with a ClassCastException.
		this.data = (int[])data;
	}

	@Override
	public void debug(@NotNull final ProtocolDebugBuilder builder, @NotNull String label) {
		if (data.length == 1) {
			// A lone value is labelled with the fixed "CARD32" text, not with the caller's label.
			builder.description(LABEL, describe(data[0]));
		} else {
			builder.iteration(label, data, new IArrayElementDebug() {
				@Override
				public void debugElement(int i, Object o) {
					Integer value = (Integer)o;
					builder.description(LABEL + ' ' + i, describe(value));
				}
			});
		}
	}

	private String describe(int value) {
		// Masking with 0xffffffffL widens the value to a long, so the decimal part reads as
		// unsigned; for example, an int of -1 prints as 4294967295.
		return ProtocolDebugBuilder.hexPrefixedValue(value, 10).append(" = ").append(0xffffffffL & value).toString();
	}
}
