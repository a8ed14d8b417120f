/*
 * Base for replay messages that reuses the replay errors' resource bundle name.
 */
package com.meldavex.rx.replay.aversion2.errors;

import com.meldavex.rx.messages.RXMsg;

public abstract class ReplayMsg extends RXMsg {

	@Override
	protected String getResourceName() {
		return ReplayError.REPLAY_RESOURCE_FILE;
	}
}
