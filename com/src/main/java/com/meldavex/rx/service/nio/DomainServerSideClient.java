/*
 * Wraps an InvocationClient accepted on a domain's listening address and logs the remote client's
 * connect and disconnect at info. A close is logged the same way whether or not it was expected.
 * Failures map to a ClientCommunicationError, which names the remote client rather than the
 * domain.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.service.ClientCommunicationError;
import com.meldavex.rx.rmi2.AbstractInvocationClientDecorator;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationEndPointListener;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.domain.address.DomainListeningAddress;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class DomainServerSideClient extends AbstractInvocationClientDecorator implements CommunicationsErrorFactory
{
    //==================================================================================================================
    // Variables

    private static final Logger logger;

    //==================================================================================================================
    // Lifecycle

    static
    {
        //--------------------------------------------------------------------------------------------------------------

        logger = LogManager.getLogger();
    }

    //----------------------------------------------------------------------------------------------------------------

    public DomainServerSideClient( @NotNull final InvocationClient client, final DomainListeningAddress address )
    {
        super( client );

        // The remote client comes from the inherited getCanonicalRemoteAddress, and the domain is
        // printed with getFullAddress of the listening address.
        logger.info( "Client " + getCanonicalRemoteAddress() + " connected to domain " + address.getFullAddress() );

        client.addListener( new InvocationEndPointListener()
        {
            @Override
            public void closed()
            {
                // This runs only when the close event arrives, so the remote address is fetched
                // again here, not reused from the connect line.
                logger.info( "Client " + getCanonicalRemoteAddress() + " disconnected from domain " + address.getFullAddress() );
            }
        } );
    }

    //==================================================================================================================
    // CommunicationsErrorFactory Methods

    @Override
    public RXError create( final InvocationException e )
    {
        // Ignores e and uses the inherited abbreviated remote address, so the error identifies
        // which client's connection failed.
        return new ClientCommunicationError( getAbbreviatedRemoteAddress() );
    }
}
