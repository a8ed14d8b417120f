package com.meldavex.rx.xmanager.present.keys.keystore;

import com.meldavex.rx.bind.task.BackgroundTask;
import com.meldavex.rx.xmanager.model.keys.KeyAlgorithm;

/**
 * Defines the actions you can perform against this KeyStore
 */
public interface KeyStoreActions {
	/**
	 * Generates a key pair in this KeyStore
	 *
	 * @param name The name to use for the new key pair
	 * @param algorithm The algorithm to use
	 * @param length The length of the key to use
	 * @param useEmptyPassphrase Whether the passphrase should be empty or not
	 * @param passphrase1 If useEmptyPassphrase is false, then this is the passphrase the user entered
	 * @param passphrase2 If useEmptyPassphrase is false, then this is the second time the user entered the passphrase to verify it's not misspelled
	 * @return A task which may be observed.
	 */
	BackgroundTask<Void> generateKeyPair( String name, KeyAlgorithm algorithm, int length,
										  boolean useEmptyPassphrase, CharSequence passphrase1, CharSequence passphrase2);

	/**
	 * Imports the key pair in the given file into this KeyStore
	 * @param input The path to a file on the desktop
	 * @param inputPassphrase The current passphrase for the file
	 * @param output The name of the key pair in the KeyStore
	 * @param useEmptyPassphrase Whether the new passphrase should be empty or not
	 * @param outputPassphrase1 If useEmptyPassphrase is false, then this is the passphrase the user entered
	 * @param outputPassphrase2 If useEmptyPassphrase is false, then this is the second time the user entered the passphrase to verify it's not misspelled
	 * @return A task which may be observed.
	 */
	BackgroundTask<Void> importKeyPair( String input, CharSequence inputPassphrase,
										String output, boolean useEmptyPassphrase, CharSequence outputPassphrase1,
										CharSequence outputPassphrase2);

}
