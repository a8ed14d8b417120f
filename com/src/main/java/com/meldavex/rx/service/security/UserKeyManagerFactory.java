/*
 * Assembles a UserKeyManager. It reads the authority's root certificate and asks the
 * KeyPairFactory for a key pair matching the root key's algorithm and length. It then obtains the
 * first user certificate for that public key and hands all four values to the manager.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.security.util.KeyLength;

import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.jetbrains.annotations.NotNull;

/**
 * Create a user keymanager.
 */
public class UserKeyManagerFactory {
    private final KeyPairFactory factory;

    @NotNull
    public static UserKeyManagerFactory getInstance(KeyPairFactory factory) {
        return new UserKeyManagerFactory(factory);
    }

    private UserKeyManagerFactory(KeyPairFactory factory) {
        this.factory = factory;
    }

    /**
     * Create a new KeyManager for a user.
     */
    public UserKeyManager create(UserCertificateAuthority authority) throws RXException {
        try {
            RootCertificate rootCertificate = authority.getRootCertificate();
            String algorithm = rootCertificate.getCertificate().getPublicKey().getAlgorithm();
            // Example: an RSA root key of 2048 bits leads to factory.create("RSA", 2048). With
            // VolatileKeyPairFactory, repeated calls against the same root reuse one pair.
            int size = KeyLength.getLength(rootCertificate.getCertificate().getPublicKey());
            KeyPair keyPair = factory.create(algorithm, size);
            X509Certificate userCertificate = authority.generateUserCertificate(keyPair.getPublic());

            return new UserKeyManager(rootCertificate, authority, keyPair, userCertificate);
        }
        catch (InvocationException e) {
            // A communication failure from either authority call is converted to RXException
            // through RXException.create, together with the authority.
            throw RXException.create(e, authority);
        }
    }
}
