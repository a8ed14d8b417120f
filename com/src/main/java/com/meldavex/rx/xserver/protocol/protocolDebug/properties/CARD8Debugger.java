/*
 * Writes a CARD8 property held as byte[] in hex and in decimal, either as one value or as an
 * iteration over the bytes.
 */
package com.meldavex.rx.xserver.protocol.protocolDebug.properties;

import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class CARD8Debugger implements IPropertyTypeDebugger {
	@NotNull
	private static final String LABEL = "CARD8";

	@NotNull
	private final byte[] data;

	public CARD8Debugger(Object data) {
		// Any argument that is not a byte[] fails this cast with a ClassCastException.
		this.data = (byte[])data;
	}

	@Override
	public void debug(@NotNull final ProtocolDebugBuilder builder, @NotNull String label) {
		if (data.length == 1) {
			// A lone value is labelled with the fixed "CARD8" text, not with the caller's label.
			builder.description(LABEL, describe(data[0]));
		} else {
			builder.iteration(label, data, new IArrayElementDebug() {
				@Override
				public void debugElement(int i, Object o) {
					Byte value = (Byte)o;
					builder.description(LABEL + ' ' + i, describe(value));
				}
			});
		}
	}

	private String describe(byte value) {
		// The decimal part is the byte promoted to int and ANDed with Mask.BYTE_MASK.
		return ProtocolDebugBuilder.hexPrefixedValue(value, 4).append(" = ").append(Mask.BYTE_MASK & value).toString();
	}
}
