/*
 * Resets a running session that is not busy and returns the session's background task.
 */
package com.meldavex.rx.xmanager.present.session.command;

import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.session.SessionState;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;

public class ResetSessionCommand extends AbstractResultCommand<BackgroundTask<Void>> {
	private final Bean<XSessionInstance> session;
	
	/**
	 * Unlike join and leave, viewing is not checked. A reset is allowed whether or not the user is
	 * viewing, as long as the state equals RUNNING and BUSY is false.
	 */
	private static Value<Boolean> getEnabled(Bean<XSessionInstance> session, Value<Boolean> enabled) {
		Value<SessionState> state = session.getProperty(XSessionInstance.STATE);
		Value<Boolean> running = Expression.equal(state, Expression.constant(SessionState.RUNNING));
		
		Value<Boolean> busy = session.getProperty(XSessionInstance.BUSY);
		return Expression.and(enabled, Expression.isNotNull(session), running, Expression.not(busy));
	}
	
	public ResetSessionCommand(Bean<XSessionInstance> session, Value<Boolean> enabled) {
		super(getEnabled(session, enabled));
		this.session = session;
	}

	@Override
	protected BackgroundTask<Void> executeImpl() {
		// The session is read at execution time, so the command acts on whatever the bean holds
		// then.
		return session.getValue().reset();
	}
}
