/*
 * Wraps the local end of a connection to a service. It logs the connection at construction and,
 * when the wrapped client closes, logs at info level if the close was expected and otherwise warns
 * of a lost connection. Any invocation failure is turned into a ServiceCommunicationError.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.ipc.ProcessAddress;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.service.ServiceCommunicationError;
import com.meldavex.rx.rmi2.AbstractInvocationClientDecorator;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationEndPointListener;
import com.meldavex.rx.rmi2.InvocationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Client instantiated on the client side (local, not remote) of a service connection
 */
public class ServiceClientSideClient extends AbstractInvocationClientDecorator implements CommunicationsErrorFactory
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Create new instance
     * @param client Underlying client
     */
    public ServiceClientSideClient(@NotNull final InvocationClient client, final ProcessAddress address)
    {
        super(client);

        logger.info("Connected to service " + address.getFullAddressWithoutCookie());

        // The listener is registered on the wrapped client, and its closed callback reads the
        // decorator's state at the moment of closing, not at construction.
        client.addListener(new InvocationEndPointListener() {
            @Override
            public void closed() {
                // isClosedEventExpected is inherited from the decorator and picks the log level
                // only; both branches name the same address.
                if (isClosedEventExpected())
                {
                    logger.info("Disconnected from service " + address.getFullAddressWithoutCookie());
                }
                else
                {
                    logger.warn("Lost connection to service " + address.getFullAddressWithoutCookie());
                }
            }
        });
    }

    @Override
    public RXError create(final InvocationException e)
    {
        // The exception is ignored, and unlike the peer domain variant the error carries no remote
        // address.
        return new ServiceCommunicationError();
    }
}
