package com.meldavex.rx.service.node;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.service.domain.authentication.DomainControllerForNode;

/**
 * Callbacks from the domain connection manager. If versionMismatch returns true, the failed
 * attempt is neither counted nor logged. If connected throws, the connection is dropped and the
 * next scheduled attempt retries.
 */
public interface DomainConnectionHandler
{
    /**
     * A version mismatch has occurred
     * @param remoteVersion the remote version
     * @return true to suppress the exception, false to otherwise throw the exception
     */
    boolean versionMismatch(final String remoteVersion);

    /**
     * Called when a domain connection is successfully established.
     * An implementer may throw an exception if desired.
     * @param domain the connected domain
     * @throws RXException if implementer wants to re-attempt the connection at a later time
     */
    void connected(DomainControllerForNode domain) throws RXException;

    /**
     * Called when a domain has been disconnected.
     */
    void disconnected();
}
