/*
 * Start command tied to one session; it gives that session, a display name for it and one start
 * command per screen.
 */
package com.meldavex.rx.xmanager.present.client.command;

import com.meldavex.rx.bind.model.list.ObservableList;
import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.xmanager.model.session.XClientTask;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;

public interface StartOnSessionCommand extends Command<XClientTask> {
	XSessionInstance getSession();
	String getSessionName();
	ObservableList<StartOnSessionScreenCommand> getCommands();
}
