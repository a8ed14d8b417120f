/*
 * Stops a session through a command whose enabled condition comes from one of two factories. The
 * private constructor forces callers to go through them.
 */
package com.meldavex.rx.xmanager.present.session.command;

import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.session.SessionState;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;

public class StopSessionCommand extends AbstractResultCommand<BackgroundTask<Void>> {
	private final Bean<XSessionInstance> session;
	
	/**
	 * XManager variant: stopping is allowed only while the state equals RUNNING and BUSY is false,
	 * together with the caller's flag and a present session.
	 */
	public static StopSessionCommand createForXManager(Bean<XSessionInstance> session, Value<Boolean> enabled) {
		Value<SessionState> state = session.getProperty(XSessionInstance.STATE);
		Value<Boolean> running = Expression.equal(state, Expression.constant(SessionState.RUNNING));
	
		Value<Boolean> busy = session.getProperty(XSessionInstance.BUSY);
		return new StopSessionCommand(session, 
				Expression.and(enabled, Expression.isNotNull(session), running, Expression.not(busy)));
	}
	
	/**
	 * XAdmin variant is looser: any state other than SHUTDOWN passes, so a session in a
	 * non-running state can still be stopped as long as it is not busy.
	 */
	public static StopSessionCommand createForXAdmin(Bean<XSessionInstance> session, Value<Boolean> enabled) {
		Value<SessionState> state = session.getProperty(XSessionInstance.STATE);
		Value<Boolean> running = Expression.notEqual(state, Expression.constant(SessionState.SHUTDOWN));
	
		Value<Boolean> busy = session.getProperty(XSessionInstance.BUSY);
		return new StopSessionCommand(session, 
				Expression.and(enabled, Expression.isNotNull(session), running, Expression.not(busy)));
	}
	
	private StopSessionCommand(Bean<XSessionInstance> session, Value<Boolean> enabled) {
		super(enabled);
		this.session = session;
	}

	@Override
	protected BackgroundTask<Void> executeImpl() {
		// Returns the session's own stop task without waiting for it to finish.
		return session.getValue().stop();
	}
}
