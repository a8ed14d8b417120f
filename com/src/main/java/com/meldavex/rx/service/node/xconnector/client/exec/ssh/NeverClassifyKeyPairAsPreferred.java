package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import java.security.PublicKey;

/**
 * Never classifies a key pair as preferred.
 */
public class NeverClassifyKeyPairAsPreferred implements KeyPairClassifier {
    /**
     * With this classifier the iterator's preferred queue stays empty, so every pair comes from
     * the selector.
     */
    @Override
    public boolean isPreferred(String user, String host, PublicKey publicKey) {
        return false;
    }
}
