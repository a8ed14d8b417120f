package com.meldavex.rx.xmanager.present.keys.keystore;

import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;
import com.meldavex.rx.xmanager.model.keys.KeyAlgorithm;
import com.meldavex.rx.xmanager.worker.GenerateRepositoryKeyPairWorker;
import com.meldavex.rx.xmanager.worker.ImportRepositoryKeyPairWorker;

import java.io.File;

/**
 * Repository-based key store specific actions.
  *
 */
public class RepositoryKeyStoreActions implements KeyStoreActions
{
	/**
	 * Repository-based key store specific actions.
	 * @param executors Interface to execute background tasks.
	 * @param editor Editor for the domain objects.
	 */
	public RepositoryKeyStoreActions(TaskExecutors executors, AWTBeanEditor editor)
	{
		this.executors = executors;
		this.editor = editor;
	}

	private final TaskExecutors executors;
	private final AWTBeanEditor editor;


	@Override
	public BackgroundTask<Void> generateKeyPair(String comment, KeyAlgorithm algorithm, int keyLength, boolean emptyPassphrase, CharSequence passphrase1, CharSequence passphrase2)
	{
		// Commit any outstanding edits before generating the keys.
		editor.commit();
		// Pending edits are committed first so the generation worker starts from the editor's
		// committed state.
		return GenerateRepositoryKeyPairWorker.execute(executors, editor, comment, algorithm, keyLength, emptyPassphrase, passphrase1, passphrase2);
	}


	@Override
	public BackgroundTask<Void> importKeyPair(String privateKeyFilename, CharSequence privateKeyPassphrase, String comment, boolean emptyPassphrase, CharSequence passphrase1, CharSequence passphrase2)
	{
		// Commit any outstanding edits before importing the keys.
		editor.commit();
		// The name is wrapped in a File with no check here that it exists or can be read.
		File privateKeyFile = new File(privateKeyFilename);
		// Edits were committed above, before the worker starts.
		return ImportRepositoryKeyPairWorker.execute(executors, editor, privateKeyFile, privateKeyPassphrase, comment, emptyPassphrase, passphrase1, passphrase2);
	}
}
