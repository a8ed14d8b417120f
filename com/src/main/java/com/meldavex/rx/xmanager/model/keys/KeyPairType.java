package com.meldavex.rx.xmanager.model.keys;

import java.security.PublicKey;
import java.security.cert.Certificate;

/**
 * {@code KeyPairType} represents a type of key pair: a plain "RSA" or
 * "DSA" key pair, or an X.509 certificate holding an RSA or DSA key.
 *
 */
public enum KeyPairType {

    RSA("RSA"),                                        // Public/private key pair
    DSA("DSA"),                                        // Public/private key pair
    X509_RSA("X.509 RSA"),                             // Certificate
    X509_DSA("X.509 DSA");                             // Certificate

    /**
     * The display label returned by toString. For certificate types it differs from the constant
     * name; X509_RSA shows as "X.509 RSA".
     */
    private final String name;

    KeyPairType(String name) {
        this.name = name;
    }

    /**
     * Checks if this keypair is a certificate or not.
     *
     * @return <code>true</code> if this keypair type is a certificate;
     * <code>false</code> if this public/private key pair type
     */
    public boolean isCertificate() {
        // Plain key pairs (RSA, DSA) return false.
        return (this == KeyPairType.X509_RSA || this == KeyPairType.X509_DSA);
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Returns the matching key type for the specified public key.
     *
     * @param key the public key
     * @return the matching key type for the public key
     */
    public static KeyPairType getKeyPairType(PublicKey key) {

        String algorithm = key.getAlgorithm();

        // Only the bare key algorithm is examined, so this overload never yields an X509 type. Use
        // the Certificate overload for those.
        switch (algorithm) {
            case "RSA":
                return RSA;
            case "DSA":
                return DSA;
            default:
                throw new IllegalArgumentException( "Unrecognized pubic key algorithm: " + algorithm);
        }

    }

    /**
     * Returns the matching key type for the specified certificate.
     *
     * @param certificate the certificate
     * @return the matching key type for the certificate
     */
    public static KeyPairType getKeyPairType(Certificate certificate) {

        String type = certificate.getType();

        // The type must equal "X.509" exactly. Any other certificate type, or an X.509 key that is
        // neither RSA nor DSA, throws IllegalArgumentException.
        if (type.equals("X.509")) {
            String algorithm = certificate.getPublicKey().getAlgorithm();

            if (algorithm.equals("RSA"))
                return X509_RSA;
            else if (algorithm.equals("DSA"))
                return X509_DSA;
            else
                throw new IllegalArgumentException( "Unrecognized pubic key algorithm: " + algorithm);
        }
        else {
            throw new IllegalArgumentException( "Unrecognized certificate type: " + type);
        }

    }

}
