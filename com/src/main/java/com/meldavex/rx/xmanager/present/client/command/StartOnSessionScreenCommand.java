/*
 * Start command tied to one screen of a session; beyond the command itself it exposes only the
 * session it targets.
 */
package com.meldavex.rx.xmanager.present.client.command;

import com.meldavex.rx.bind.presentation.command.Command;
import com.meldavex.rx.xmanager.model.session.XClientTask;
import com.meldavex.rx.xmanager.model.session.XSessionInstance;

public interface StartOnSessionScreenCommand extends Command<XClientTask> {
	XSessionInstance getSession();
}
