/*
 * Backs a messages dialog: a rolling log bound to a possibly null queue of strings, plus a clear
 * command that runs a caller-supplied action, enabled only while the queue reference is not null.
 */
package com.meldavex.rx.replay.aversion3.present;

import com.meldavex.rx.bind.model.queue.ObservableQueue;
import com.meldavex.rx.bind.presentation.command.AbstractVoidCommand;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.bind.presentation.component.RollingLogComponent;
import com.meldavex.rx.bind.presentation.dialog.AbstractDialogPresentation;
import com.meldavex.rx.bind.presentation.expression.Expression;
import com.meldavex.rx.bind.presentation.prompt.UserPromptManager;
import com.meldavex.rx.bind.presentation.value.Value;

public class ViewMessagesPresentation extends AbstractDialogPresentation {
	private final RollingLogComponent messagesTextArea;
	private final Command<Void> clearCommand;
	private final Command<Void> closeCommand;

	protected ViewMessagesPresentation(final UserPromptManager userPromptManager, final Command<Void> closeCommand,
		final Value<ObservableQueue<String>> messageListRef, final Runnable clearRunnable)
	{
		super(userPromptManager);
		this.closeCommand = closeCommand;

		messagesTextArea = RollingLogComponent.create(messageListRef, null);
		// The enabled state follows messageListRef, so Clear turns off whenever no queue is bound.
		clearCommand = new ClearCommand(Expression.isNotNull(messageListRef), clearRunnable);
	}

	@Override
	public Command<?> getCloseCommand()
	{
		return closeCommand;
	}

	public RollingLogComponent getMessagesTextArea()
	{
		return messagesTextArea;
	}

	public Command<Void> getClearCommand()
	{
		return clearCommand;
	}

	private static class ClearCommand extends AbstractVoidCommand
	{
		private final Runnable clearRunnable;

		protected ClearCommand(final Value<Boolean> enabled, final Runnable clearRunnable)
		{
			super(enabled);
			this.clearRunnable = clearRunnable;
		}

		@Override
		protected void executeImpl()
		{
			// Nothing is cleared here; the owner of the queue decides what clearing means.
			clearRunnable.run();
		}
	}
}
