/*
 * Adds an "** ERROR **" line carrying the given message, then falls back to the parent's raw dump
 * of the same data.
 */
package com.meldavex.rx.xserver.protocol.protocolDebug.properties;

import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * Prefixes the untyped property output with an error message
 */
public class InconsistentPropertyDebugger extends UntypedPropertyDebugger {
	private final String message;

	public InconsistentPropertyDebugger(int dataFormat, int dataLength, Object data, String message) {
		super(dataFormat, dataLength, data);

		this.message = message;
	}

	@Override
	public void debug(@NotNull ProtocolDebugBuilder builder, @NotNull String label) {
		builder.description("** ERROR **", message);
		// This runs after the error line, so the raw dump appears below the message.
		super.debug(builder, label);
	}
}
