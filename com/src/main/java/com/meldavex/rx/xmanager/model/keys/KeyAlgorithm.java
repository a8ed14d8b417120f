package com.meldavex.rx.xmanager.model.keys;

import java.security.PublicKey;

/**
 * {@code KeyAlgorithm} represents a key algorithm.  Currently, there
 * are two keys algorithms supported: "RSA" and "DSA".
 *
 */
public enum KeyAlgorithm {

    RSA,
    DSA;

    /**
     * Returns the matching key algorithm for the specified public key.
     *
     * @param key the public key
     * @return the matching key for the public key
     */
    public static KeyAlgorithm getKeyAlgorithm(PublicKey key) {

        String algorithm = key.getAlgorithm();

        // Matching is exact and case-sensitive on the algorithm name. Any other algorithm, such as
        // "EC", throws IllegalArgumentException instead of returning null.
        switch (algorithm) {
            case "RSA":
                return RSA;
            case "DSA":
                return DSA;
            default:
                throw new IllegalArgumentException( "Unrecognized pubic key algorithm: " + algorithm);
        }

    }

}
