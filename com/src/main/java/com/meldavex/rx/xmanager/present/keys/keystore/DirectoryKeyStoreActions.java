/*
 * Runs key store actions against one fixed directory, turning names into files there and handing
 * the work to background workers whose tasks are returned for observation.
 */
package com.meldavex.rx.xmanager.present.keys.keystore;

import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.xmanager.model.keys.KeyAlgorithm;
import com.meldavex.rx.xmanager.worker.GenerateFileKeyPairWorker;
import com.meldavex.rx.xmanager.worker.ImportFileKeyPairWorker;

import java.io.File;

public class DirectoryKeyStoreActions implements KeyStoreActions {
	private final TaskExecutors executors;
	private final String directory;

	public DirectoryKeyStoreActions( TaskExecutors executors,  String directory) {
		this.executors = executors;
		this.directory = directory;
	}

	public BackgroundTask<Void> generateKeyPair( String name,  KeyAlgorithm algorithm,
			int length,  boolean useEmptyPassphrase, CharSequence passphrase1, CharSequence passphrase2) {
		// The key pair name becomes a file name inside the store's directory.
		File privateFile = new File(directory, name);
		return GenerateFileKeyPairWorker.execute(executors, privateFile, algorithm,
				length, useEmptyPassphrase, passphrase1, passphrase2);
	}

	public BackgroundTask<Void> importKeyPair( String input, CharSequence inputPassphrase,
			 String output, boolean useEmptyPassphrase, CharSequence outputPassphrase1,
			CharSequence outputPassphrase2) {
		// The input path is used as given, so a relative path resolves against the process working
		// directory; only the output is placed in the store's directory.
		File inputFile = new File(input);
		File outputFile = new File(directory, output);
		return ImportFileKeyPairWorker.execute(executors, inputFile, inputPassphrase, outputFile,
				useEmptyPassphrase, outputPassphrase1, outputPassphrase2);
	}
}
