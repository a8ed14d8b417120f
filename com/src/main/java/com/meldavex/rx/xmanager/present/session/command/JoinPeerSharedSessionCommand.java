/*
 * Starts joining a peer's shared session through the current peer-domains model and returns the
 * resulting background task. The prompt manager is passed along so the model can ask the user for
 * input.
 */
package com.meldavex.rx.xmanager.present.session.command;

import com.meldavex.rx.bind.presentation.command.AbstractResultCommand;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.xmanager.model.domain.PeerDomainsModel;

public class JoinPeerSharedSessionCommand extends AbstractResultCommand<BackgroundTask<Void>>{
	private final Value<PeerDomainsModel> model;
	private final UserPromptManager userPromptManager;
	
	public JoinPeerSharedSessionCommand(Value<PeerDomainsModel> model, UserPromptManager userPromptManager, Value<Boolean> enabled) {
		// Enabled while the caller's flag holds and a model is present; nothing about any
		// session's state is checked here.
		super(Expression.and(enabled, Expression.isNotNull(model)));
		this.model = model;
		this.userPromptManager = userPromptManager;
	}
	@Override
	protected BackgroundTask<Void> executeImpl() {
		return model.getValue().joinPeerSession(userPromptManager);
	}
	
}
