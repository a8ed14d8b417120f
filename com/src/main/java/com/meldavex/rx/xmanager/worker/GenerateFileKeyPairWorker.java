/*
 * Generates a new key pair and writes it to a private key file and to a ".pub" file beside it, as
 * a hidden background task. run validates the bit length and the passphrases and refuses to
 * overwrite either file. It then generates the pair through the inherited generate, writes the
 * private key with passphrase1 and writes the public key. Both passphrase arrays are cleared in
 * finally on every exit path.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.task.HiddenTask;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.jni.rxnative.FileFactory;
import com.meldavex.rx.jni.rxnative.SensitiveFileFactoryForUser;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.FileAlreadyExistsError;
import com.meldavex.rx.security.SensitiveCharSequence;
import com.meldavex.rx.service.security.KeyFileUtil;
import com.meldavex.rx.service.security.PrivateKeyFileWriter;
import com.meldavex.rx.service.security.PublicKeyFileWriter;
import com.meldavex.rx.xmanager.model.keys.KeyAlgorithm;
import com.meldavex.security.SecurityCleaner;

import java.io.File;
import java.security.KeyPair;

import org.jetbrains.annotations.Nullable;

public class GenerateFileKeyPairWorker extends GenerateKeyPairWorker implements HiddenTask {
    private final File privateFile;
    private final KeyAlgorithm algorithm;
    private final int bitLength;
    private final boolean useEmptyPassphrase;
    private final char[] passphrase1;
    private final char[] passphrase2;

    public static GenerateFileKeyPairWorker execute(TaskExecutors executors, File privateFile, KeyAlgorithm algorithm, int bitLength, boolean useEmptyPassphrase,
                                                    @Nullable CharSequence passphrase1, @Nullable CharSequence passphrase2) {
        GenerateFileKeyPairWorker worker = new GenerateFileKeyPairWorker(executors, privateFile, algorithm, bitLength, useEmptyPassphrase, passphrase1, passphrase2);
        executors.getBackgroundExecutor().execute(worker);
        return worker;
    }

    private GenerateFileKeyPairWorker(TaskExecutors executors, File privateFile, KeyAlgorithm algorithm, int bitLength, boolean useEmptyPassphrase, @Nullable CharSequence passphrase1, @Nullable CharSequence passphrase2) {
        super(executors);
        this.privateFile = privateFile;
        this.algorithm = algorithm;
        this.bitLength = bitLength;
        this.useEmptyPassphrase = useEmptyPassphrase;
        // Passphrases are held as char arrays so SecurityCleaner can wipe them once run ends. A
        // null passphrase stays null.
        this.passphrase1 = passphrase1 != null ? SensitiveCharSequence.getChars(passphrase1) : null;
        this.passphrase2 = passphrase2 != null ? SensitiveCharSequence.getChars(passphrase2) : null;
    }

    @Override
    protected void run() throws RXException {
        try {
            KeyFileUtil.validateKeyLength(algorithm, bitLength);
            // passphrase2 is used only in this check. Only passphrase1 reaches the private key
            // writer.
            KeyFileUtil.validateKeyPassphrase(useEmptyPassphrase, passphrase1, passphrase2);

            verifyFileDoesNotExist(privateFile);
            // The public path is the private path plus ".pub", so /keys/id_rsa gives
            // /keys/id_rsa.pub. Both existence checks run before generation, so no key is
            // generated if either file already exists.
            File publicFile = new File(privateFile.getPath() + ".pub");
            verifyFileDoesNotExist(publicFile);

            KeyPair keyPair = generate(algorithm, bitLength);

            // The private key file is created through the per-user sensitive file factory, while
            // the public key uses the writer's default instance.
            FileFactory privateFileFactory = SensitiveFileFactoryForUser.getInstance();
            PrivateKeyFileWriter privateKeyFileWriter = PrivateKeyFileWriter.getInstance(privateFileFactory);
            privateKeyFileWriter.write(keyPair.getPrivate(), privateFile, passphrase1);
            PublicKeyFileWriter.getInstance().write(keyPair.getPublic(), publicFile);
        }
        finally {
            SecurityCleaner.getInstance().clear(passphrase1);
            SecurityCleaner.getInstance().clear(passphrase2);
        }
    }

    private void verifyFileDoesNotExist(File file) throws RXException {
        if (file.exists()) {
            throw new RXException(new FileAlreadyExistsError(file.getAbsolutePath()));
        }
    }
}
