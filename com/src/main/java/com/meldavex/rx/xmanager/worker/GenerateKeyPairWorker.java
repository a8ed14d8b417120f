/*
 * Shared base for background key-pair workers. It provides generate, which creates a key pair for
 * a KeyAlgorithm and a bit length through SecurityFactory.
 */
package com.meldavex.rx.xmanager.worker;

import com.meldavex.rx.bind.task.BackgroundRunnable;
import com.meldavex.rx.bind.task.TaskExecutors;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.xmanager.model.keys.KeyAlgorithm;
import com.meldavex.security.SecurityFactory;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

public abstract class GenerateKeyPairWorker extends BackgroundRunnable {

    protected GenerateKeyPairWorker(TaskExecutors executors) {
        super(executors);
    }

    protected final KeyPair generate(KeyAlgorithm algorithm, int bitLength) throws RXException {
        KeyPairGenerator generator;
        try {
            // Only KeyAlgorithm.RSA selects "RSA". Every other value falls through to "DSA". The
            // bit length is not checked here, and the subclasses shown validate it before calling.
            // If the algorithm is missing, the result is an internal error.
            if (algorithm == KeyAlgorithm.RSA) {
                generator = SecurityFactory.getInstance().getKeyPairGenerator("RSA");
            }
            else {
                generator = SecurityFactory.getInstance().getKeyPairGenerator("DSA");
            }
            generator.initialize(bitLength);
            return generator.generateKeyPair();
        }
        catch (NoSuchAlgorithmException e) {
            throw new RXException(new RXInternalError(), e);
        }
    }
}
