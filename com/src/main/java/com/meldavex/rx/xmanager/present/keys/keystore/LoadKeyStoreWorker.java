/*
 * Loads the key pairs of one user key source as a hidden background task. execute builds the
 * worker and submits it to the background executor. call reports a loading status and picks a key
 * pair source factory by the element's type: directory, Windows or PKCS11. It then builds the
 * source, reads its key pairs and closes it. Only the PKCS11 factory receives the callback
 * handler, which can prompt for a PIN while the task runs.
 */
package com.meldavex.rx.xmanager.present.keys.keystore;

import com.meldavex.rx.bind.task.BackgroundCallable;
import com.meldavex.rx.bind.task.HiddenTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.definition.UserKeySourceElement;
import com.meldavex.rx.identifiable.definition.UserKeySourceType;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.messages.keys.LoadingMsg;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.DirectoryKeyPairSourceFactory;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPair;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPairSource;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.KeyPairSourceFactory;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.PKCS11KeyPairSourceFactory;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.WindowsKeyPairSourceFactory;

import java.util.List;

import javax.security.auth.callback.CallbackHandler;

public class LoadKeyStoreWorker extends BackgroundCallable<List<KeyPair>> implements HiddenTask {
	private final UserKeySourceElement element;
	private final CallbackHandler callback;


	//The CallbackHandler is only used for PKCS11 UserKeySources
	public static LoadKeyStoreWorker execute( TaskExecutors executors,  UserKeySourceElement element, CallbackHandler callback) {
		LoadKeyStoreWorker worker = new LoadKeyStoreWorker(executors, element, callback);
		// The worker is already submitted when it is returned, and the caller keeps this instance
		// to observe or cancel it.
		executors.getBackgroundExecutor().execute(worker);
		return worker;
	}

	private LoadKeyStoreWorker( TaskExecutors executors,  UserKeySourceElement element, CallbackHandler callback) {
		super(executors);
		this.element = element;
		this.callback = callback;
	}

	@Override
	protected List<KeyPair> call() throws RXException, InterruptedException {
		setStatus(new LoadingMsg());
		KeyPairSourceFactory factory;
		if (element.getType() == UserKeySourceType.DIRECTORY) {
			factory = DirectoryKeyPairSourceFactory.create(null);
		} else if (element.getType() == UserKeySourceType.WINDOWS) {
			factory = WindowsKeyPairSourceFactory.create();
		} else if (element.getType() == UserKeySourceType.PKCS11) {
			factory = PKCS11KeyPairSourceFactory.create(callback, false);
		} else {
			// Any other source type ends the task with an internal error RXException.
			throw new RXException(new RXInternalError());
		}
		KeyPairSource source = factory.createKeyPairSource(element);
		try {
			return source.getKeyPairs();
		} finally {
			// The source is closed whether reading the key pairs succeeds or throws.
			source.close();
		}
	}
}
