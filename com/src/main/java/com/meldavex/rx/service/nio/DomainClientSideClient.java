/*
 * Wraps an outgoing InvocationClient to a domain. It logs the connect at construction and a
 * disconnect or a loss on close, and it reports invocation failures as a DomainCommunicationError.
 * The DomainAddress is captured by the close listener and also kept in a field, because create
 * runs later and needs the address's abbreviated form.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.service.DomainCommunicationError;
import com.meldavex.rx.rmi2.AbstractInvocationClientDecorator;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationEndPointListener;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.domain.address.DomainAddress;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class DomainClientSideClient extends AbstractInvocationClientDecorator implements CommunicationsErrorFactory
{
    //==================================================================================================================
    // Variables

    private static final Logger logger;
    /**
     * Set once in the constructor and read only by create.
     */
    private final        DomainAddress address;

    //==================================================================================================================
    // Lifecycle

    static
    {
        //--------------------------------------------------------------------------------------------------------------

        logger = LogManager.getLogger();
    }

    //----------------------------------------------------------------------------------------------------------------

    public DomainClientSideClient( @NotNull final InvocationClient client, final DomainAddress address )
    {
        super( client );

        this.address = address;

        logger.info( "Connected to domain " + address.getFullAddress() );

        // The listener goes on the wrapped client. When that client closes, the inherited
        // isClosedEventExpected picks the log level: info for an expected disconnect, warn for a
        // lost connection.
        client.addListener( new InvocationEndPointListener()
        {
            @Override
            public void closed()
            {
                if( isClosedEventExpected() )
                {
                    logger.info( "Disconnected from domain " + address.getFullAddress() );
                }
                else
                {
                    logger.warn( "Lost connection to domain " + address.getFullAddress() );
                }
            }
        } );
    }

    //==================================================================================================================
    // CommunicationsErrorFactory Methods

    @Override
    public RXError create( final InvocationException e )
    {
        // The exception is not inspected. The error names the domain by getAbbreviatedAddress,
        // while the log lines use getFullAddress.
        return new DomainCommunicationError( address.getAbbreviatedAddress() );
    }
}
