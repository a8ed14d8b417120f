package com.meldavex.rx.xmanager.present.keys.keystore;

import com.meldavex.rx.bind.presentation.value.Bean;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.service.node.xconnector.client.exec.ssh.CertificateKeyPair;
import com.meldavex.rx.xmanager.model.keys.UserKeySource;

/**
 * Implementation of a key store for Windows.
  *
 */
public class WindowsKeyStore extends KeyStore<CertificateKeyPair>
{
	/**
	 * Create a new key store for Windows keys.
	 * @param userKeySource User key source holding the relevant fields.
	 * @param executors Interface to execute background tasks.
	 */
	public WindowsKeyStore(Bean<? extends UserKeySource> userKeySource, TaskExecutors executors)
	{
		super(CertificateKeyPair.class, userKeySource, executors);

		// No field listeners are attached here, unlike the PKCS#11 store, so this class loads once
		// and does not reload on source changes.
		load();
	}
}
