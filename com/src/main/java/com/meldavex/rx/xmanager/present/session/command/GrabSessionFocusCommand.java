/*
 * Lets a user who is already viewing a running session take control of it by requesting focus. It
 * returns the background task that does the work.
 */
package com.meldavex.rx.xmanager.present.session.command;

import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.session.SessionState;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;

public class GrabSessionFocusCommand extends AbstractResultCommand<BackgroundTask<Void>> {
	private final Bean<XSessionInstance> session;

	/**
	 * Every term must be true: the caller's flag, a present session, viewing without controlling,
	 * a state equal to RUNNING, and a BUSY value of false.
	 */
	private static Value<Boolean> getEnabled(Bean<XSessionInstance> session, Value<Boolean> enabled) {
		Value<Boolean> viewing = session.getProperty(XSessionInstance.VIEWING);
		Value<Boolean> controlling = session.getProperty(XSessionInstance.CONTROLLING);

		Value<SessionState> state = session.getProperty(XSessionInstance.STATE);
		Value<Boolean> running = Expression.equal(state, Expression.constant(SessionState.RUNNING));
		
		Value<Boolean> busy = session.getProperty(XSessionInstance.BUSY);
		return Expression.and(enabled, Expression.isNotNull(session), viewing, Expression.not(controlling), running, Expression.not(busy));
	}
	
	public GrabSessionFocusCommand(Bean<XSessionInstance> session, Value<Boolean> enabled) {
		super(getEnabled(session, enabled));
		this.session = session;
	}

	@Override
	protected BackgroundTask<Void> executeImpl() {
		// The task comes straight from the session; this command adds no waiting or error handling
		// of its own.
		return session.getValue().grabFocus();
	}
}
