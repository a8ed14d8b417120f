/*
 * Reads private key entries from a key store loaded through a KeyStore.Builder. It keeps entries
 * with an X.509 certificate that pass the filter and wraps each in a CertificateKeyPair. Each pair
 * reaches its private key through an RXAPrivateKeyOpsClient backed by an RXAPrivateKeyOpsServer on
 * the client invocation end point. The store is reloaded on every getKeyPairs call, with retries
 * after failed logins. Every server created is kept in servers until close() closes them all.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.keys.LoadingKeyStoreEntriesError;
import com.meldavex.rx.messages.keys.LoadingKeyStoreError;
import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.security.ProviderSecurityFactory;
import com.meldavex.security.SecurityFactory;
import com.meldavex.ssh.identity.PrivateKeyOps;
import com.meldavex.ssh.identity.PrivateKeyOpsFactory;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.security.auth.login.FailedLoginException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.jetbrains.annotations.Nullable;

/**
 * A key pair source that retrieves key pairs from a key store.
 */
public class KeyStoreKeyPairSource
        implements KeyPairSource {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Passed to each CertificateKeyPair as useCertPublicKey; it also changes the debug message for
     * added entries.
     */
    private final boolean generatePubKeyFallback;
    /**
     * Counts every load attempt, including the first. With 3, two failed logins are retried and
     * the third failure is rethrown.
     */
    private static final int MAX_LOGIN_ATTEMPTS = 3;

    /**
     * One shared protection object passed to every getEntry call.
     */
    public static final KeyStore.PasswordProtection EMPTY_PASSWORD = new KeyStore.PasswordProtection("".toCharArray());

    private final String name;
    private final KeyStore.Builder builder;
    private final CertificateFilter filter;
    private final PrivateKeyOpsFactory privateKeyOpsFactory;

    /**
     * A null provider gives the default factory. Otherwise, key operations go through a
     * ProviderSecurityFactory that combines the given provider with the global SecurityFactory
     * instance.
     */
    private static PrivateKeyOpsFactory createPrivateKeyOpsFactory(Provider provider) {

        PrivateKeyOpsFactory factory;
        if (provider != null) {
            factory = new PrivateKeyOpsFactory(new ProviderSecurityFactory(provider, SecurityFactory.getInstance()));
        } else {
            factory = new PrivateKeyOpsFactory();
        }
        return factory;
    }

    /**
     * Grows by one server for each key pair created on every getKeyPairs call, because the store
     * is reloaded each time, and is emptied only by close().
     */
    private final List<RXAPrivateKeyOpsServer> servers = new ArrayList<>();

    private boolean closed = false;

    /**
     * @param name    A name for the key pair source, usually the key store
     * @param builder A builder that can be used to load the key store
     */
    public KeyStoreKeyPairSource(String name, KeyStore.Builder builder) {
        // A null filter becomes AcceptAllCertificates, a null provider selects the default ops
        // factory, and the public key fallback is off.
        this(name, builder, null, null, false);
    }

    public KeyStoreKeyPairSource(String name, KeyStore.Builder builder, @Nullable CertificateFilter filter,
            @Nullable Provider signatureProvider, boolean generatePubKeyFallback) {
        this.name = name;
        this.builder = builder;
        this.filter = (filter != null) ? filter : new AcceptAllCertificates();
        privateKeyOpsFactory = createPrivateKeyOpsFactory(signatureProvider);
        this.generatePubKeyFallback = generatePubKeyFallback;
    }

    /**
     * {@inheritDoc}
     * <p/>
     * keys pairs are loaded from the key store each time {@link #getKeyPairs} is called to allow for updates to the key
     * store.
     */
    @Override
    public List<KeyPair> getKeyPairs()
            throws RXException {
        // Servers created after close() would never be closed, because close() does nothing once
        // closed is set.
        if (closed) {
            throw new IllegalStateException("KeyPair source closed");
        }

        KeyStore store;
        try {
            store = getKeyStore();
        } catch (KeyStoreException e) {
            // A failure to load the store is reported as LoadingKeyStoreError, while a failure
            // while reading its entries becomes LoadingKeyStoreEntriesError.
            throw new RXException(new LoadingKeyStoreError(name), e);
        }

        try {
            return getKeyPairs(store);
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException e) {
            throw new RXException(new LoadingKeyStoreEntriesError(name), e);
        }
    }

    /**
     * Closes this key pair source. Repeat calls to this method have no effect.
     */
    @Override
    public void close() {
        // The closed flag makes repeat calls do nothing; clearing the list drops the references to
        // the closed servers.
        if (!closed) {
            closed = true;

            for (RXAPrivateKeyOpsServer server : servers) {
                server.close();
            }

            servers.clear();
        }
    }

    @Override
    public String toString() {
        // The source name is what KeyPairIteratorServer logs when it reads this source.
        return name;
    }

    private KeyStore getKeyStore()
            throws KeyStoreException {
        // Retry loading the key store after a failed login, up to MAX_LOGIN_ATTEMPTS attempts.
        for (int loginCount = 1; ; loginCount++) {
            try {
                return builder.getKeyStore();
            } catch (KeyStoreException e) {
                if (loginCount == MAX_LOGIN_ATTEMPTS) {
                    throw e;
                }

                // Verify that this is a login failure.
                boolean failedLogin = false;
                // The search stops at the first FailedLoginException at any depth of the cause
                // chain.
                for (Throwable cause = e.getCause(); cause != null && !failedLogin; cause = cause.getCause()) {
                    if (cause instanceof FailedLoginException) {
                        logger.debug("Wrong password for key store: {}", name);
                        failedLogin = true;
                    }
                }

                if (!failedLogin) {
                    throw e;
                }

            }
        }
    }

    private List<KeyPair> getKeyPairs(KeyStore store)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
        ArrayList<KeyPair> keyPairs = new ArrayList<>();

        // The aliases are enumerated in the store's own order, and each alias passes four checks:
        // entry type, certificate type, filter and duplicate.
        for (Enumeration<String> aliasesEnum = store.aliases(); aliasesEnum.hasMoreElements(); ) {
            String alias = aliasesEnum.nextElement();

            // only look at private key entries, not at certificates or other types of keystore entries
            if (!store.entryInstanceOf(alias, KeyStore.PrivateKeyEntry.class)) {
                logger.debug("Skipping key store entry because it's not a private key entry: {}", alias);
                continue;
            }

            // Only private key entries reach this point, so the cast holds.
            KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) store.getEntry(alias, EMPTY_PASSWORD);

            // only process keys with X.509 certificates
            if (!(entry.getCertificate() instanceof X509Certificate)) {
                logger.debug("Skipping key store entry because it's not an X.509 certificate: {}", alias);
                continue;
            }

            X509Certificate certificate = (X509Certificate) entry.getCertificate();

            if (!filter.accept(certificate)) {
                logger.debug("Skipping key store entry because it did not pass the filter: {}", alias);
                continue;
            }

            PrivateKey privateKey = entry.getPrivateKey();
            KeyPair keyPair = createKeyPair(alias, certificate, store.getCertificateChain(alias), privateKey,
                    generatePubKeyFallback, store.getType());
            // The duplicate test relies on the equals of the created pair. The server that
            // createKeyPair made for a skipped duplicate stays in servers and is closed by
            // close().
            if (keyPairs.contains(keyPair)) {
                logger.debug("Skipping key store entry because it's a duplicate: {}", alias);
                continue; // don't add SSH key pairs that are duplicates
            }

            // The guard avoids building the formatted message when debug logging is off.
            if (logger.isDebugEnabled()) {
                String message = (generatePubKeyFallback)
                        ? String.format("Adding public key store entry version: %s", alias)
                        : String.format("Adding key store entry: %s", alias);
                logger.debug(message);
            }

            keyPairs.add(keyPair);
        }

        return keyPairs;
    }

    private CertificateKeyPair createKeyPair(String alias,
            X509Certificate certificate,
            Certificate[] chain,
            PrivateKey privateKey,
            boolean useCertPublicKey,
            String storeType) {
        // Always create a normal private key object for the RXAPrivateKeyOpsServer below
        // regardless of useCertPublicKey.
        PrivateKeyOps ops = privateKeyOpsFactory.create(privateKey);

        // Each key gets its own server on the shared client end point, and the returned pair holds
        // only the client wrapper, not the PrivateKey.
        InvocationEndPoint endPoint = InvocationEndPointFactory.getClient();
        RXAPrivateKeyOpsServer keyOpsServer = new RXAPrivateKeyOpsServer(endPoint, ops);
        servers.add(keyOpsServer); // store the server so that we can close it

        RXAPrivateKeyOpsClient keyOpsClient = new RXAPrivateKeyOpsClient(keyOpsServer);
        String keyPairName = getKeyPairName(alias, certificate);
        return new CertificateKeyPair(alias, keyPairName, name, certificate, chain, keyOpsClient, useCertPublicKey,
                storeType);
    }

    /**
     * Example: alias "mykey" with CN "ops" gives "mykey (ops)", while alias "ops" with CN "ops"
     * gives just "ops".
     */
    private String getKeyPairName(String alias, X509Certificate certificate) {
        String cn = getCommonName(certificate);
        if (cn.equals(alias)) {
            return alias;
        }

        return alias + " (" + cn + ")";
    }

    /**
     * Parses the subject DN with BouncyCastle and takes the first value of the first CN. Example:
     * "O=Example, CN=ops" gives "ops", and a subject with no CN falls back to the whole DN string.
     */
    private String getCommonName(X509Certificate certificate) {
        X500Name x500Name = new X500Name(certificate.getSubjectDN().getName());
        RDN[] rdns = x500Name.getRDNs(BCStyle.CN);

        if (rdns.length > 0) {
            return rdns[0].getFirst().getValue().toString();
        } else {
            return certificate.getSubjectDN().getName();
        }
    }

    /**
     * Default filter used when the constructor receives a null filter.
     */
    public static class AcceptAllCertificates implements CertificateFilter {
        @Override
        public boolean accept(X509Certificate certificate) {
            return true;
        }
    }
}
