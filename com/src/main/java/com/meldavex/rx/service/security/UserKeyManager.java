/*
 * Presents one user identity to JSSE under the fixed alias "identity". Every alias query returns
 * that alias, and the chain and private key are returned only for it. The key pair never changes,
 * while the certificate is renewed lazily through the UserCertificateAuthority whenever
 * getCertificate finds it missing or expired. Each renewal request sends the same public key.
 * getCertificateChain goes through getCertificate, so a handshake that asks for the chain is what
 * triggers renewal.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;

import java.net.Socket;
import java.security.KeyPair;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A keymanager that is bound to a user identity.
 */
public class UserKeyManager extends X509ExtendedKeyManager implements IdentityKeyManager {
    private static final Logger logger = LogManager.getLogger();

    @NotNull
    public static final String ALIAS = "identity";

    /**
     * Shared empty result, returned when the alias is not ALIAS or no certificate could be
     * obtained.
     */
    private static final X509Certificate[] EMPTY_CERT_ARRAY = new X509Certificate[]{};

    private final RootCertificate rootCertificate;
    private final UserCertificateAuthority certificateAuthority;

    // The client's own key pair.  Upon expiration of the certificate, the client key-pair is presumed to be the one that is good.
    private final KeyPair keyPair;

    // The client's own certificate
    private X509Certificate certificate;

    public UserKeyManager(RootCertificate rootCertificate, UserCertificateAuthority certificateAuthority,
                          KeyPair keyPair, X509Certificate certificate) {
        this.rootCertificate = rootCertificate;
        this.certificateAuthority = certificateAuthority;
        this.keyPair = keyPair;
        this.certificate = certificate;
    }

    public RootCertificate getRootCertificate() {
        return rootCertificate;
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        // The alias methods ignore keyType and issuers, so the same identity is offered whatever
        // the peer asks for.
        return new String[] { ALIAS };
    }

    @Override
    public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
        return ALIAS;
    }

    @Override
    public String chooseEngineClientAlias(String[] keyTypes, Principal[] issuers, SSLEngine sslEngine) {
        return ALIAS;
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return new String[] { ALIAS };
    }

    @Override
    public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine sslEngine) {
        return ALIAS;
    }

    @Override
    public String chooseServerAlias(String keyTypes, Principal[] issuers, Socket socket) {
        return ALIAS;
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        // The chain has length one: only the user certificate, without the root certificate.
        if (alias.equals(ALIAS)) {
            X509Certificate certificate = getCertificate();
            if (certificate != null) {
                return new X509Certificate[] { certificate };
            }
        }
        return EMPTY_CERT_ARRAY;
    }

    @Override
    @Nullable
    public PrivateKey getPrivateKey(String alias) {
        if (alias.equals(ALIAS)) {
            return keyPair.getPrivate();
        }
        return null;
    }

    /**
     * Return the client certificate, generating one if necessary (e.g. it has expired), or Null if unavailable
     */
    @Override
    public synchronized X509Certificate getCertificate() {
        // The method is synchronized, so concurrent handshakes see one renewal at a time and the
        // certificate field is read and replaced under the same lock.
        Date now = new Date();
        // Example: a certificate whose notAfter was yesterday is replaced, while one expiring
        // later today is reused. Because before is strict, a certificate expiring at exactly now
        // is kept.
        if (certificate == null || certificate.getNotAfter().before(now)) {
            try {
                 certificate = certificateAuthority.generateUserCertificate(keyPair.getPublic());
            } catch (InvocationException e) {
                // On either failure the field is left as it was and returned, which may be an
                // expired certificate or null. getCertificateChain turns null into an empty chain.
                logger.warn("Unable to obtain a new user certificate due to a communications error");
            } catch (RXException e) {
                logger.warn("Unable to obtain a new user certificate", e);
            }
        }
        return certificate;
    }
}
