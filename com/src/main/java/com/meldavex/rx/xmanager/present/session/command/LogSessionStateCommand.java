/*
 * Asks the selected session to log its state and returns the resulting background task.
 */
package com.meldavex.rx.xmanager.present.session.command;

import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;

public class LogSessionStateCommand extends AbstractResultCommand<BackgroundTask<Void>> {
	private final Bean<XSessionInstance> session;

	/**
	 * The only guards are a present session and the caller's flag, so logging is allowed in any
	 * state, including while the session is busy or not running.
	 */
	private static Value<Boolean> getEnabled(Bean<XSessionInstance> session, Value<Boolean> enabled) {
		return Expression.and(enabled, Expression.isNotNull(session));
	}
	
	public LogSessionStateCommand(Bean<XSessionInstance> session, Value<Boolean> enabled) {
		super(getEnabled(session, enabled));
		this.session = session;
	}

	@Override
	protected BackgroundTask<Void> executeImpl() {
		return session.getValue().logState();
	}
}
