/*
 * Generates a key pair and stores it under a name through the editor, as an import command,
 * instead of writing files. run validates the bit length and passphrases, generates the pair
 * through the inherited generate, builds an ImportUserKeyPairCommand carrying passphrase1, and
 * waits for the editor to execute it. Afterwards it clears the command and both passphrase arrays.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.task.HiddenTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.identifiable.repository.command.AddUserKeyPairCommand;
import com.meldavex.rx.identifiable.repository.command.ImportUserKeyPairCommand;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.security.KeyFileUtil;
import com.meldavex.rx.xmanager.model.domain.AWTBeanEditor;
import com.meldavex.rx.xmanager.model.keys.KeyAlgorithm;
import com.meldavex.security.SecurityCleaner;

import java.security.KeyPair;
import java.util.concurrent.ExecutionException;

import org.jetbrains.annotations.Nullable;

public class GenerateRepositoryKeyPairWorker extends GenerateKeyPairWorker implements HiddenTask {
    private final AWTBeanEditor editor;
    private final String keyName;
    private final KeyAlgorithm algorithm;
    private final int bitLength;
    private final boolean useEmptyPassphrase;
    private final char[] passphrase1;
    private final char[] passphrase2;

    public static GenerateRepositoryKeyPairWorker execute(TaskExecutors executors, AWTBeanEditor editor, String keyName,
                                                          KeyAlgorithm algorithm, int bitLength, boolean useEmptyPassphrase,
                                                          @Nullable CharSequence passphrase1,
                                                          @Nullable CharSequence passphrase2) {
        GenerateRepositoryKeyPairWorker worker = new GenerateRepositoryKeyPairWorker(executors, editor, keyName, algorithm, bitLength, useEmptyPassphrase, passphrase1, passphrase2);
        executors.getBackgroundExecutor().execute(worker);
        return worker;
    }

    private GenerateRepositoryKeyPairWorker(TaskExecutors executors, AWTBeanEditor editor, String keyName, KeyAlgorithm algorithm, int bitLength, boolean useEmptyPassphrase, @Nullable CharSequence passphrase1, @Nullable CharSequence passphrase2) {
        super(executors);
        this.editor = editor;
        this.keyName = keyName;
        this.algorithm = algorithm;
        this.bitLength = bitLength;
        this.useEmptyPassphrase = useEmptyPassphrase;
        // Passphrases are held as char arrays so they can be wiped in run's finally block. A null
        // passphrase stays null.
        this.passphrase1 = passphrase1 != null ? SensitiveCharSequence.getChars(passphrase1) : null;
        this.passphrase2 = passphrase2 != null ? SensitiveCharSequence.getChars(passphrase2) : null;
    }

    @Override
    protected void run() throws RXException, InterruptedException {
        // The command is declared outside the try so finally can clear it. It stays null if
        // validation or generation throws, which is why finally checks for null.
        AddUserKeyPairCommand command = null;
        try {
            KeyFileUtil.validateKeyLength(algorithm, bitLength);
            KeyFileUtil.validateKeyPassphrase(useEmptyPassphrase, passphrase1, passphrase2);

            KeyPair keyPair = generate(algorithm, bitLength);

            // The command carries the public key, the private key and passphrase1. passphrase2
            // only takes part in the validation above.
            command = ImportUserKeyPairCommand.create(keyName, keyPair.getPublic(), keyPair.getPrivate(), passphrase1);
            // get() blocks until the editor finishes. An ExecutionException is unwrapped into an
            // RXException by throwRXException.
            editor.execute(command).get();
        } catch (ExecutionException e) {
            RXException.throwRXException(e);
        } finally {
            if (command != null) {
                // clear runs only after get has returned or thrown, so the command's key material
                // is wiped on every exit path once it has been built.
                command.clear();
            }
            SecurityCleaner.getInstance().clear(passphrase1);
            SecurityCleaner.getInstance().clear(passphrase2);
        }
    }
}
