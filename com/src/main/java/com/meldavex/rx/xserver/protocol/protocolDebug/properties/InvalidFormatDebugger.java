/*
 * Writes a fixed "<invalid format specified>" placeholder under the label and holds no data.
 */
package com.meldavex.rx.xserver.protocol.protocolDebug.properties;

import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class InvalidFormatDebugger implements IPropertyTypeDebugger {
	/**
	 * The constructor is package-private, so only code in this package can create one.
	 */
	InvalidFormatDebugger() {
	}

	@Override
	public void debug(@NotNull ProtocolDebugBuilder builder, @NotNull String label) {
		builder.description(label, "<invalid format specified>");
	}
}
