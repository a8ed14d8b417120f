/*
 * Wraps the InvocationClient for a connection accepted on a peer domain listening address, logging
 * the remote client's connect and, through a listener on the wrapped client, its disconnect. As a
 * CommunicationsErrorFactory it turns invocation failures into a PeerCommunicationError that names
 * the remote address.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.service.PeerCommunicationError;
import com.meldavex.rx.rmi2.AbstractInvocationClientDecorator;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationEndPointListener;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.domain.address.PeerDomainListeningAddress;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Client instantiated on the server side of a peer domain connection.
 */
public class PeerDomainServerSideClient extends AbstractInvocationClientDecorator implements CommunicationsErrorFactory
{
    private static final Logger logger = LogManager.getLogger();

    public PeerDomainServerSideClient(@NotNull final InvocationClient client, final PeerDomainListeningAddress address)
    {
        super(client);
        logger.info("Client " + getCanonicalRemoteAddress() + " connected to peer domain " + address.getFullAddress());
        // The listener goes on the wrapped client, not on this decorator, and the anonymous class
        // captures the final address parameter for the disconnect message.
        client.addListener(new InvocationEndPointListener()
        {
            @Override
            public void closed()
            {
                logger.info("Client " + getCanonicalRemoteAddress() + " disconnected from peer domain " + address.getFullAddress());
            }
        });
    }

    @Override
    public RXError create(final InvocationException e)
    {
        // The exception is not inspected, so the error carries only the abbreviated remote
        // address.
        return new PeerCommunicationError(getAbbreviatedRemoteAddress());
    }
}
