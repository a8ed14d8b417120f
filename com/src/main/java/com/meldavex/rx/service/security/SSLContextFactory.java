/*
 * Builds initialized SSLContexts from an optional key manager and an optional trust manager. The
 * protocol is TLSv1.3 in FIPS mode and generic TLS otherwise, and randomness comes from
 * SecurityFactory's default SecureRandom. A CertificateIdentity or UserKeyManager is unwrapped
 * into a private key and chain, stored under the alias "identity" in an in-memory PKCS12 store,
 * and a PKIX KeyManagerFactory builds the real key managers from it. Any other key manager is used
 * as is, and the listed checked JSSE exceptions become an internal-error RXException.
 */
package com.meldavex.rx.service.security;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.general.RXInternalError;
import com.meldavex.rx.security.RXSecurity;
import com.meldavex.security.SecurityFactory;

import java.io.IOException;
import java.security.Key;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SSLContextFactory {
    private static final Logger LOGGER = LogManager.getLogger();

    public static @NotNull SSLContextFactory getInstance() {
        return new SSLContextFactory();
    }

    public SSLContext create(final @Nullable KeyManager keyManager, final @Nullable TrustManager trustManager) throws RXException {
        try {
            final SSLContext context;
            if (RXSecurity.isFipsMode()) {
                context = SSLContext.getInstance("TLSv1.3");
            } else {
                context = SSLContext.getInstance("TLS");
            }
            final KeyManager[] keyManagers = getKeyManagers(keyManager);
            // SSLContext.init treats a null array as a request for the installed default trust
            // managers, so a null trustManager means default trust, not no trust.
            final TrustManager[] trustManagers = trustManager == null ? null : new TrustManager[]{ trustManager };
            context.init(keyManagers, trustManagers, SecurityFactory.getDefault().getSecureRandom());

            return context;
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw new RXException(new RXInternalError(), e);
        }
    }

    /**
     * Returns null for a null key manager, which init also treats as "use the provider default".
     */
    private @Nullable KeyManager[] getKeyManagers(final @Nullable KeyManager keyManager) throws RXException {
        KeyManager[] keyManagers = null;
        if (keyManager != null) {
            // This check comes first, so an object that is both a CertificateIdentity and a
            // UserKeyManager takes this branch.
            if (keyManager instanceof CertificateIdentity) {
                final Key key = ((CertificateIdentity<?>) keyManager).getPrivateKey();
                // The same alias, "identity", is used for this lookup and for storing the entry in
                // initKeyManagers.
                final Certificate[] chain = ((CertificateIdentity<?>) keyManager).getCertificateChain("identity");
                keyManagers = initKeyManagers(key, chain);
            } else if (keyManager instanceof UserKeyManager) {
                final Key key = ((UserKeyManager) keyManager).getPrivateKey("identity");
                final Certificate[] chain = ((UserKeyManager) keyManager).getCertificateChain("identity");
                keyManagers = initKeyManagers(key, chain);
            } else {
                keyManagers = new KeyManager[]{keyManager};
            }
        }

        return keyManagers;
    }

    private KeyManager[] initKeyManagers(final Key key, final Certificate[] chain) throws RXException {
        try {
            final KeyManagerFactory factory = KeyManagerFactory.getInstance("PKIX");
            final KeyStore keyStore = KeyStore.getInstance("pkcs12");
            // Loading with a null stream and null password creates an empty in-memory store.
            // Without this load, setKeyEntry would throw KeyStoreException because the store is
            // uninitialized.
            keyStore.load(null, null);
            keyStore.setKeyEntry("identity", key, null, chain);

            // The factory is initialized with an empty password to read back the entry that was
            // stored with no password.
            factory.init(keyStore, new char[] {});
            return factory.getKeyManagers();
        } catch (NoSuchAlgorithmException | KeyStoreException | CertificateException | UnrecoverableKeyException | IOException e) {
            // The cause is logged at debug level before being wrapped, so it appears in debug logs
            // as well as in the thrown exception.
            LOGGER.debug("Could not create KeyManager", e);
            throw new RXException(new RXInternalError(), e);
        }
    }
}
