/*
 * Start command for a client task that also exposes a list of per-session start commands.
 */
package com.meldavex.rx.xmanager.present.client.command;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.xmanager.model.session.XClientTask;

public interface StartOnCommand extends Command<XClientTask> {
	ObservableList<StartOnSessionCommand> getCommands();
}
