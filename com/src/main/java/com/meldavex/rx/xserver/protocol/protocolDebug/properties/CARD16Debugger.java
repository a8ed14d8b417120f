/*
 * Writes a CARD16 property held as short[] in hex and in decimal, either as one value or as an
 * iteration over all of them.
 */
package com.meldavex.rx.xserver.protocol.protocolDebug.properties;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class CARD16Debugger implements IPropertyTypeDebugger {
	@NotNull
	private static final String LABEL = "CARD16";

	@NotNull
	private final short[] data;

	public CARD16Debugger(Object data) {
		// Any argument that is not a short[] fails this cast with a ClassCastException.
		this.data = (short[])data;
	}

	@Override
	public void debug(@NotNull final ProtocolDebugBuilder builder, @NotNull String label) {
		if (data.length == 1) {
			// A lone value is labelled with the fixed "CARD16" text, not with the caller's label.
			builder.description(LABEL, describe(data[0]));
		} else {
			builder.iteration(label, data, new IArrayElementDebug() {
				@Override
				public void debugElement(int i, Object o) {
					Short value = (Short)o;
					builder.description(LABEL + ' ' + i, describe(value));
				}
			});
		}
	}

	private String describe(short value) {
		// The decimal part comes from RawUtil.toInt, not from the signed short itself.
		return ProtocolDebugBuilder.hexPrefixedValue(value, 10).append(" = ").append(RawUtil.toInt(value)).toString();
	}
}
