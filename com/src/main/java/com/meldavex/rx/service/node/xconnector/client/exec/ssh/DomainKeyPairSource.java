/*
 * Holds a fixed list of key pairs built by DomainKeyPairSourceFactory, together with the
 * repository session and the proxies those pairs sign through. close() releases the session,
 * closes the proxies and makes getKeyPairs throw from then on.
 */
package com.meldavex.rx.service.node.xconnector.client.exec.ssh;

import com.meldavex.rx.identifiable.repository.IRepositorySession;
import com.meldavex.rx.rmi2.InvocationException;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DomainKeyPairSource implements KeyPairSource {

    private final IRepositorySession session;
    private final List<DomainPrivateKeyOpsProxy> proxies;
    private final List<KeyPair> pairs;
    private boolean closed;

    DomainKeyPairSource(IRepositorySession session, List<DomainPrivateKeyOpsProxy> proxies,
                        List<KeyPair> pairs) {
        this.session = session;
        this.proxies = proxies;
        this.pairs = pairs;
    }

    public List<KeyPair> getKeyPairs() {
        if (closed) {
            throw new IllegalStateException("KeyPair source closed");
        }
        // Returns the same list instance given to the constructor on every call; nothing is
        // reloaded.
        return pairs;
    }

    public void close() {
        if (!closed) {
            closed = true;
            try {
                session.release();

            } catch (InvocationException ie){
                // Ignore if we can't release this - as we are closing anyway
            }
            // The proxies are still closed when release fails with InvocationException, since that
            // exception is caught above.
            for(DomainPrivateKeyOpsProxy proxy: proxies) {
                proxy.close();
            }
            proxies.clear();
        }
    }

    @NotNull
    public String toString() {

        // The count comes from the pair list, which close() leaves intact.
        return "Reflection X Store (" + pairs.size() + " key pairs)";
    }
}
