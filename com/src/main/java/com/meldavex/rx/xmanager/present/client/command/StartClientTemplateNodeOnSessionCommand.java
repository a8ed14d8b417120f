/*
 * Groups the start commands for one session. It builds one screen command for each screen the
 * session status reports at construction. Running this command itself starts the client on the
 * first screen.
 */
package com.meldavex.rx.xmanager.present.client.command;

import com.meldavex.rx.bind.model.list.MutableIdentityArrayList;
import com.meldavex.rx.bind.model.list.MutableList;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.client.XClientTemplate;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;
import com.meldavex.rx.xmanager.model.session.XClientTask;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;

public class StartClientTemplateNodeOnSessionCommand extends AbstractStartClientTemplateNodeCommand
		implements StartOnSessionCommand {
	private final XSessionInstance session;
	/**
	 * Filled once in the constructor; this class does not change it afterwards.
	 */
	private final MutableList<StartOnSessionScreenCommand> commands =
			new MutableIdentityArrayList<StartOnSessionScreenCommand>("StartClientTemplateNodeOnSessionCommand.commands");

	public StartClientTemplateNodeOnSessionCommand(
			XSessionInstance session,
			MutableBean<IdentifiableNode> selectedNode,
			UserPrompter prompter,
			Value<Boolean> enabled)
	{
		super(selectedNode, enabled);
		this.session = session;

		// The screen count is read only once. A count of 2 gives commands for screens 0 and 1, and
		// later changes in the screen count are not reflected.
		int screenCount = session.getStatus().getScreenCount();
		for (int screenIndex = 0; screenIndex < screenCount; screenIndex++) {
			commands.add(new StartClientTemplateNodeOnScreenCommand(
					session, screenIndex, selectedNode, prompter, enabled));
		}
	}

	@Override
	public XSessionInstance getSession() {
		return this.session;
	}

	@Override
	public String getSessionName() {
		// Joins the status name and the session name with a single space.
		return session.getStatus().getName() + " " + session.getName();
	}

	@Override
	public ObservableList<StartOnSessionScreenCommand> getCommands() {
		return this.commands;
	}

	@Override
	protected XClientTask startClient(XClientTemplate template) {
		// Delegates to the screen 0 command, so its running-state check applies here too; with no
		// screens this returns null.
		if (commands.size() > 0) {
			return commands.get(0).execute();
		}

		return null;
	}
}
