/*
 * Turns stored user key pair records into key pair sources backed by a repository session. create
 * sorts each record into a certificate factory or a raw-public-key factory. createKeyPairSource
 * then opens one session and, for each factory, exports a DomainPrivateKeyOpsProxy bound to that
 * session and wraps it in a client inside a key pair. The resulting DomainKeyPairSource owns the
 * session and proxies; if building fails, this method releases them itself.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.identifiable.definition.UserKeySourceElement;
import com.meldavex.rx.identifiable.definition.UserKeySourceType;
import com.meldavex.rx.identifiable.repository.IRepositorySession;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationCloser;
import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.domain.RepositorySessionFactoryForSubject;
import com.meldavex.rx.xmanager.model.keys.UserKeyPair;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class DomainKeyPairSourceFactory implements KeyPairSourceFactory {

    private final RepositorySessionFactoryForSubject repositorySessionFactory;
    /**
     * Fixed at create time and reused by every createKeyPairSource call, each of which opens a new
     * session and new proxies.
     */
    private final List<DomainKeyPairFactory> factories;
    private final KeyPairPasswordCallback callback;

    public static DomainKeyPairSourceFactory create(RepositorySessionFactoryForSubject repositorySessionFactory,
                                              List<UserKeyPair> keyPairs,
                                              KeyPairPasswordCallback callback) {
        // Generate the DomainKeyPair factories
        List<DomainKeyPairFactory> factories = new ArrayList<DomainKeyPairFactory>();
        for (UserKeyPair pair: keyPairs) {
            DomainKeyPairFactory factory = null;

            // A record with both a certificate and a public key becomes a certificate pair; a
            // record with neither is dropped without error.
            if (pair.getCertificate() != null) {
                factory = new CertificateKeyPairFactory(pair.getName(), pair.getPrivateKeyId(), pair.getCertificate());

            } else if (pair.getPublicKey() != null) {
                factory = new RawKeyPairFactory(pair.getName(), pair.getPrivateKeyId(), pair.getPublicKey());
            }
            if (factory != null) {
                factories.add(factory);
            }
        }

        return new DomainKeyPairSourceFactory(repositorySessionFactory, factories, callback);
    }

    private DomainKeyPairSourceFactory(RepositorySessionFactoryForSubject factory,
                                       List<DomainKeyPairFactory> factories,
                                       KeyPairPasswordCallback callback) {
        repositorySessionFactory = factory;
        this.factories = factories;
        this.callback = callback;
    }

    @NotNull
    public DomainKeyPairSource createKeyPairSource(UserKeySourceElement source)
            throws RXException {

        IRepositorySession session = null;
        List<DomainPrivateKeyOpsProxy> proxies = new ArrayList<DomainPrivateKeyOpsProxy>();
        // Stays null until the source is fully built. The finally block relies on this, so any
        // exception after this point releases the session and closes the proxies already exported.
        DomainKeyPairSource out = null;

        try {
            // Create the session
            session = repositorySessionFactory.getRepositorySession(false, false, null);

            // Create all the key pair objects, without populating PrivateKeyOps
            List<KeyPair> pairs = new ArrayList<KeyPair>();
            ResourceBundle bundle = ResourceBundle.getBundle("com.meldavex.rx.xmanager.view.XManager");
            // This localized label becomes the location of every pair, where the directory source
            // uses a filesystem path.
            String name = bundle.getString("LABEL_RXASource");

            for (DomainKeyPairFactory factory: factories) {
                // Create the client endpoint
                InvocationEndPoint endPoint = InvocationEndPointFactory.getClient();

                // Create the proxy
                DomainPrivateKeyOpsProxy proxy = new DomainPrivateKeyOpsProxy(endPoint, factory.getName(), factory.getPrivateKeyId(), session, callback);
                proxies.add(proxy);

                // Create the key pair
                KeyPair pair = factory.create(name, new RXAPrivateKeyOpsClient(proxy));
                pairs.add(pair);
            }

            // Everything is successful
            out = new DomainKeyPairSource(session, proxies, pairs);

        } catch (InvocationException ie) {
            // Converted into RXException; the finally block below still runs its cleanup because
            // out is null.
            throw RXException.create(ie, repositorySessionFactory);

        } finally {
            // If we're failing, clean up
            if (out == null) {
                InvocationCloser.release(session);
                for (DomainPrivateKeyOpsProxy proxy : proxies) {
                    proxy.close();
                }
            }
        }

        // Holds whenever control gets here, because the try block either assigns out or leaves by
        // an exception.
        assert(out != null);
        return out;
    }


    /**
     * Keeps the name and private key id needed to build the proxy, and leaves the choice of key
     * pair type to the subclass.
     */
    private static abstract class DomainKeyPairFactory {
        protected final String name;
        protected final UUID privateKeyId;

        protected DomainKeyPairFactory(String name, UUID privateKeyId) {
            this.name = name;
            this.privateKeyId = privateKeyId;
        }

        public String getName() {
            return name;
        }

        public UUID getPrivateKeyId() {
            return privateKeyId;
        }

        public abstract KeyPair create(String privateKeyLocation, RXAPrivateKeyOpsClient client);
    }

    private static class RawKeyPairFactory extends DomainKeyPairFactory {
        private final PublicKey publicKey;

        private RawKeyPairFactory(String name, UUID privateKeyId, PublicKey publicKey){
            super(name, privateKeyId);
            this.publicKey = publicKey;
        }

        @Override
        public KeyPair create(String privateKeyLocation, RXAPrivateKeyOpsClient client){
            return new RawKeyPair(name, privateKeyLocation, publicKey, client);
        }
    }

    private static class CertificateKeyPairFactory extends DomainKeyPairFactory {
        private final X509Certificate certificate;

        private CertificateKeyPairFactory(String name, UUID privateKeyId, X509Certificate cert){
            super(name, privateKeyId);
            certificate = cert;
        }

        @Override
        public KeyPair create(String privateKeyLocation, RXAPrivateKeyOpsClient client){
            // The stored name is passed for both name arguments, and the source type is recorded
            // as REFLECTION.
            return new CertificateKeyPair(name, name, privateKeyLocation, certificate, client, UserKeySourceType.REFLECTION.name());
        }
    }
}
