/*
 * Dumps property data without interpreting it, picking byte, short or int array output from a
 * format of 8, 16 or 32.
 */
package com.meldavex.rx.xserver.protocol.protocolDebug.properties;

import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class UntypedPropertyDebugger implements IPropertyTypeDebugger {
	private final int dataFormat;
	private final int dataLength;

	private final Object data;

	/**
	 * The constructor is package-private, so only code in this package can create one.
	 */
	UntypedPropertyDebugger(int dataFormat, int dataLength, Object data) {
		this.dataFormat = dataFormat;
		this.dataLength = dataLength;
		this.data = data;
	}

	@Override
	public void debug(@NotNull ProtocolDebugBuilder builder, @NotNull String label) {
		// dataLength is checked only here; it does not trim the array that gets written.
		if (data == null || dataLength <= 0) {
			builder.description(label, "<empty>");
		} else {
			// the format gives the element width of the raw data
			switch (dataFormat) {
			case 8:
				builder.array(label, (byte[])data);
				break;
			case 16:
				builder.array(label, (short[])data);
				break;
			case 32:
				builder.array(label, (int[])data);
				break;
			default:
				// Any other format writes nothing at all, not even the label.
				break;
			}
		}
	}
}
