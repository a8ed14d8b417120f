/*
 * Starts the selected client template on one numbered screen of one session. startClient asks the
 * session to start the client, by template id and screen number, only while the session is
 * RUNNING. In any other state it logs a warning and returns null, so callers must handle a null
 * task.
 */
package com.meldavex.rx.xmanager.present.client.command;

import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.session.SessionState;
import com.meldavex.rx.xmanager.model.client.XClientTemplate;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;
import com.meldavex.rx.xmanager.model.session.XClientTask;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StartClientTemplateNodeOnScreenCommand extends AbstractStartClientTemplateNodeCommand
		implements StartOnSessionScreenCommand {
	private static final Logger logger = LogManager.getLogger();
	private final XSessionInstance session;
	private final int screenNumber;
	private final UserPrompter prompter;

	public StartClientTemplateNodeOnScreenCommand(
			XSessionInstance session,
			int screenNumber,
			MutableBean<IdentifiableNode> selectedNode,
			UserPrompter prompter,
			Value<Boolean> enabled
	) {
		super(selectedNode, enabled);
		this.session = session;
		this.screenNumber = screenNumber;
		this.prompter = prompter;
	}

	public XSessionInstance getSession() {
		return this.session;
	}

	@Override
	protected XClientTask startClient(XClientTemplate template) {
		XClientTask worker = null;
		if (session.getState() == SessionState.RUNNING) {
			logger.debug("Starting client {} on session {}", template.getDefinition().getName(), session.getName());
			// The screen number is the zero-based index given by the session command that created
			// this one.
			worker = session.startClient(template.getId(), screenNumber, prompter);
		} else {
			logger.warn("Skipping client "
			            + template.getDefinition().getName()
			            + " because the session is not running."
			);
		}
		return worker;
	}
}
