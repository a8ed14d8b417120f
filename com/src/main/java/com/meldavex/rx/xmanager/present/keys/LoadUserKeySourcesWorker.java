/*
 * Loads the user key sources file on a background thread. The static execute method builds the
 * worker, submits it to the background executor and hands it back, so callers can wait for or
 * observe the loaded result.
 */
package com.meldavex.rx.xmanager.present.keys;

import com.meldavex.rx.bind.task.BackgroundCallable;
import com.meldavex.rx.bind.task.HiddenTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.UserKeySourcesFile;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPairSourcesFileFactory;

public class LoadUserKeySourcesWorker extends BackgroundCallable<UserKeySourcesFile> implements HiddenTask {
	public static LoadUserKeySourcesWorker execute(TaskExecutors executors) {
		LoadUserKeySourcesWorker worker = new LoadUserKeySourcesWorker(executors);
		// Submitted before returning, so the worker is already queued when the caller receives it.
		executors.getBackgroundExecutor().execute(worker);
		return worker;
	}

	private LoadUserKeySourcesWorker(TaskExecutors executors) {
		super(executors);
	}

	@Override
	protected UserKeySourcesFile call() throws RXException {
		// A new factory is built per call, and whatever create produces or throws becomes this
		// task's result or failure.
		KeyPairSourcesFileFactory factory = new KeyPairSourcesFileFactory();
		return factory.create();
	}
}
