package com.meldavex.rx.xserver.protocol.protocolDebug.properties;

import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class NullTypeDebugger implements IPropertyTypeDebugger {
	@Override
	public void debug(@NotNull ProtocolDebugBuilder builder, @NotNull String label) {
		// Prints a placeholder under the caller's label, with no data.
		builder.description(label, "<none>");
	}
}
