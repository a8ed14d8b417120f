/*
 * Leaves a peer-shared session by handing the current session instance to the current peer-domains
 * model. It returns the model's background task.
 */
package com.meldavex.rx.xmanager.present.session.command;

import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.xmanager.model.domain.PeerDomainsModel;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;

public class LeavePeerSharedSessionCommand extends AbstractResultCommand<BackgroundTask<Void>> {
	private final Value<XSessionInstance> session;
	private final Value<PeerDomainsModel> model;

	public LeavePeerSharedSessionCommand(Value<XSessionInstance> session, Value<PeerDomainsModel> model, Value<Boolean> enabled) {
		// Unlike the plain leave command, enablement checks only that both values are present, not
		// the session's viewing, running or busy state.
		super(Expression.and(enabled, Expression.isNotNull(session), Expression.isNotNull(model)));
		this.session = session;
		this.model = model;
	}

	@Override
	protected BackgroundTask<Void> executeImpl() {
		return model.getValue().leavePeerSession(session.getValue());
	}
	
}
