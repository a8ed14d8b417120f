/*
 * Wraps the accepted end of a service connection on a listening address, logging the remote
 * client's connect and disconnect with both addresses. Every invocation failure becomes a
 * ServiceCommunicationError.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.ipc.ProcessListeningAddress;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.service.ServiceCommunicationError;
import com.meldavex.rx.rmi2.AbstractInvocationClientDecorator;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationEndPointListener;
import com.meldavex.rx.rmi2.InvocationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class ServiceServerSideClient extends AbstractInvocationClientDecorator implements CommunicationsErrorFactory
{
    private static final Logger logger = LogManager.getLogger();

    public ServiceServerSideClient(@NotNull final InvocationClient client, final ProcessListeningAddress address)
    {
        super(client);
        logger.info("Client " + getCanonicalRemoteAddress() + " connected to service " + address.getFullAddress());
        // Unlike the client side, a close is always logged at info level, with no split between
        // expected and lost connections.
        client.addListener(new InvocationEndPointListener()
        {
            @Override
            public void closed()
            {
                logger.info("Client " + getCanonicalRemoteAddress() + " disconnected from service " + address.getFullAddress());
            }
        });
    }

    @Override
    public RXError create(final InvocationException e)
    {
        // The exception is not examined, so every failure maps to the same error with no address.
        return new ServiceCommunicationError();
    }
}
