/*
 * Joins a running session that the user is not yet viewing. Whether the user only watches or also
 * takes control depends on the flag fixed at construction.
 */
package com.meldavex.rx.xmanager.present.session.command;

import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.session.SessionState;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;

public class JoinSessionCommand extends AbstractResultCommand<BackgroundTask<Void>> {
	private final Bean<XSessionInstance> session;
	private final boolean takeControl;

	/**
	 * Viewing must be false here but true for LeaveSessionCommand, so a join and a leave command
	 * built on the same session bean cannot both be enabled at once.
	 */
	private static Value<Boolean> getEnabled(Bean<XSessionInstance> session, Value<Boolean> enabled) {
		Value<Boolean> viewing = session.getProperty(XSessionInstance.VIEWING);
		
		Value<SessionState> state = session.getProperty(XSessionInstance.STATE);
		Value<Boolean> running = Expression.equal(state, Expression.constant(SessionState.RUNNING));
		
		Value<Boolean> busy = session.getProperty(XSessionInstance.BUSY);
		return Expression.and(enabled, Expression.isNotNull(session), Expression.not(viewing), running, Expression.not(busy));
	}
	
	public JoinSessionCommand(Bean<XSessionInstance> session, boolean takeControl, Value<Boolean> enabled) {
		super(getEnabled(session, enabled));
		this.session = session;
		this.takeControl = takeControl;
	}

	@Override
	protected BackgroundTask<Void> executeImpl() {
		// takeControl comes from the constructor, and the second argument is always passed as
		// true.
		return session.getValue().join(takeControl, true);
	}
}
