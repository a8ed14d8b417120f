/*
 * Base for replay errors that points every subclass at one shared resource bundle for its message
 * text.
 */
package com.meldavex.rx.replay.aversion2.errors;

import com.meldavex.rx.messages.RXError;

import org.jetbrains.annotations.NotNull;

public abstract class ReplayError extends RXError {
	@NotNull
	public static final String REPLAY_RESOURCE_FILE = "com/meldavex/rx/replay/aversion2/view/ReplayV2";

	@Override
	protected String getResourceName() {
		return REPLAY_RESOURCE_FILE;
	}
}
