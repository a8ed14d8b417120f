/*
 * Starts the selected client template through the user prompter, and also offers a start command
 * for each session in the given list. The session commands sit in a mirrored list that
 * CommandFactory builds from the sessions. Each session element gets a
 * StartClientTemplateNodeOnSessionCommand that shares this command's selection, prompter and
 * enabled flag.
 */
package com.meldavex.rx.xmanager.present.client.command;

import com.meldavex.rx.bind.model.MirroredElementFactory;
import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.model.list.mirrored.MirroredList;
import com.meldavex.rx.bind.presentation.prompt.UserPrompter;
import com.meldavex.rx.bind.presentation.value.MutableBean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.xmanager.model.client.XClientTemplate;
import com.meldavex.rx.xmanager.model.session.IdentifiableNode;
import com.meldavex.rx.xmanager.model.session.XClientTask;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;

public class StartClientTemplateNodeCommand extends AbstractStartClientTemplateNodeCommand implements StartOnCommand {
	private final UserPrompter prompter;
	private final ObservableList<StartOnSessionCommand> commands;

	public StartClientTemplateNodeCommand(
			ObservableList<XSessionInstance> sessions,
			MutableBean<IdentifiableNode> selectedNode,
			UserPrompter prompter,
			Value<Boolean> enabled)
	{
		super(selectedNode, enabled);
		CommandFactory commandFactory = new CommandFactory(selectedNode, prompter, enabled);
		// One session command per session element, each made by commandFactory.create.
		this.commands = MirroredList.create(sessions, commandFactory);
		this.prompter = prompter;
	}

	@Override
	protected XClientTask startClient(XClientTemplate template) {
		// This path has the template start itself with the prompter, instead of targeting a chosen
		// session.
		return template.start(prompter);
	}

	public ObservableList<StartOnSessionCommand> getCommands() {
		return commands;
	}

	/**
	 * Holds the shared inputs so each session command it creates follows the same selection as the
	 * outer command.
	 */
	private static class CommandFactory implements MirroredElementFactory<XSessionInstance, StartOnSessionCommand> {
		private final MutableBean<IdentifiableNode> selectedNode;
		private final UserPrompter prompter;
		private final Value<Boolean> enabled;

		private CommandFactory(MutableBean<IdentifiableNode> selectedNode,
		                       UserPrompter prompter,
		                       Value<Boolean> enabled
		) {
			this.selectedNode = selectedNode;
			this.prompter = prompter;
			this.enabled = enabled;
		}

		@Override
		public StartClientTemplateNodeOnSessionCommand create(XSessionInstance element) {
			return new StartClientTemplateNodeOnSessionCommand(element, selectedNode, prompter, enabled);
		}
	}
}
