/*
 * Stops viewing a running session by delegating to the session's leave operation and returning its
 * background task.
 */
package com.meldavex.rx.xmanager.present.session.command;

import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.session.SessionState;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;

public class LeaveSessionCommand extends AbstractResultCommand<BackgroundTask<Void>> {
	private final Bean<XSessionInstance> session;

	/**
	 * Requires viewing, a state equal to RUNNING and BUSY false, plus the caller's flag and a
	 * present session. The viewing term is the inverse of JoinSessionCommand's, so the two
	 * commands exclude each other on one session bean.
	 */
	private static Value<Boolean> getEnabled(Bean<XSessionInstance> session, Value<Boolean> enabled) {
		Value<Boolean> viewing = session.getProperty(XSessionInstance.VIEWING);
		
		Value<SessionState> state = session.getProperty(XSessionInstance.STATE);
		Value<Boolean> running = Expression.equal(state, Expression.constant(SessionState.RUNNING));
		
		Value<Boolean> busy = session.getProperty(XSessionInstance.BUSY);
		return Expression.and(enabled, Expression.isNotNull(session), viewing, running, Expression.not(busy));
	}
	
	public LeaveSessionCommand(Bean<XSessionInstance> session, Value<Boolean> enabled) {
		super(getEnabled(session, enabled));
		this.session = session;
	}

	@Override
	protected BackgroundTask<Void> executeImpl() {
		// The session is read when the command runs, so the value the bean holds at that moment is
		// the one left.
		return session.getValue().leave();
	}
}
