/*
 * Presents a key store load in progress, showing the load worker's status message in a text label
 * and exposing the worker bean to callers.
 */
package com.meldavex.rx.xmanager.present.keys.keystore;

import com.meldavex.rx.bind.presentation.component.TextLabel;
import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.presentation.value.Value;
import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.xmanager.bind.presentation.RXMsgString;

public class KeyStoreLoadingPresentation extends KeyStorePresentation {
	private final Bean<LoadKeyStoreWorker> worker;
	private final TextLabel statusLabel;

	public KeyStoreLoadingPresentation( Bean<LoadKeyStoreWorker> worker) {
		this.worker = worker;
		// The label follows the STATUS property read through the worker bean.
		Value<RXMsg> statusMsg = worker.getProperty(BackgroundTask.STATUS);
		statusLabel = TextLabel.create(RXMsgString.create(statusMsg));
	}

	public Value<LoadKeyStoreWorker> getWorker() {
		return worker;
	}

	public TextLabel getStatusLabel() {
		return statusLabel;
	}
}
