/*
 * Wraps an outgoing InvocationClient to a peer domain. It logs the connection when built, and on
 * close logs either a disconnect at info or a lost connection at warn, depending on the inherited
 * isClosedEventExpected. Invocation failures map to a PeerCommunicationError that names the peer
 * by its abbreviated address. The PeerDomainAddress is kept in a field because create runs after
 * the constructor returns.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.service.PeerCommunicationError;
import com.meldavex.rx.rmi2.AbstractInvocationClientDecorator;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationEndPointListener;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.domain.address.PeerDomainAddress;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class PeerDomainClientSideClient extends AbstractInvocationClientDecorator implements CommunicationsErrorFactory
{
    //==================================================================================================================
    // Variables

    private static final Logger            logger;
    /**
     * Set once in the constructor. Only create reads it; the listener uses the captured parameter
     * instead.
     */
    private final        PeerDomainAddress address;

    //==================================================================================================================
    // Lifecycle

    static
    {
        //--------------------------------------------------------------------------------------------------------------

        logger = LogManager.getLogger();
    }

    //----------------------------------------------------------------------------------------------------------------

    public PeerDomainClientSideClient( @NotNull final InvocationClient client, final PeerDomainAddress address )
    {
        super( client );

        this.address = address;

        logger.info( "Connected to peer domain " + address.getFullAddress() );

        // Added to the wrapped client, not to this decorator, so its closed callback fires on that
        // client's close events.
        client.addListener( new InvocationEndPointListener()
        {
            @Override
            public void closed()
            {
                if( isClosedEventExpected() )
                {
                    logger.info( "Disconnected from peer domain " + address.getFullAddress() );
                }
                else
                {
                    logger.warn( "Lost connection to peer domain " + address.getFullAddress() );
                }
            }
        } );
    }

    //==================================================================================================================
    // CommunicationsErrorFactory Methods

    @Override
    public RXError create( final InvocationException e )
    {
        // The exception is not used, so every failure on this connection gives the same error
        // naming the same peer.
        return new PeerCommunicationError( address.getAbbreviatedAddress() );
    }
}
