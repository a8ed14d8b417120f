/*
 * Wraps an outgoing InvocationClient to an application so that the connection shows in the log and
 * failed invocations become an RXError. The constructor logs the connect first. It then adds a
 * listener to the wrapped client, whose closed callback logs either a normal disconnect or a lost
 * connection, depending on the inherited isClosedEventExpected. create turns any
 * InvocationException into an ApplicationCommunicationError.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.ipc.ProcessAddress;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.service.ApplicationCommunicationError;
import com.meldavex.rx.rmi2.AbstractInvocationClientDecorator;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationEndPointListener;
import com.meldavex.rx.rmi2.InvocationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class ApplicationClientSideClient extends AbstractInvocationClientDecorator implements CommunicationsErrorFactory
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

    public ApplicationClientSideClient( @NotNull final InvocationClient client, final ProcessAddress address )
    {
        super( client );

        // The address is printed with getFullAddressWithoutCookie, so neither this line nor the
        // closed message shows the cookie part of the ProcessAddress.
        logger.info( "Connected to application " + address.getFullAddressWithoutCookie() );

        // The listener is added to the wrapped client, not to this decorator, and it holds address
        // only through the captured final parameter, because the class keeps no field for it.
        client.addListener( new InvocationEndPointListener()
        {
            @Override
            public void closed()
            {
                if( isClosedEventExpected() )
                {
                    logger.info( "Disconnected from application " + address.getFullAddressWithoutCookie() );
                }
                else
                {
                    logger.warn( "Lost connection to application " + address.getFullAddressWithoutCookie() );
                }
            }
        } );
    }

    //==================================================================================================================
    // CommunicationsErrorFactory Methods

    @Override
    public RXError create( final InvocationException e )
    {
        // The exception e is never read, so every failure on this connection yields the same error
        // with no arguments.
        return new ApplicationCommunicationError();
    }
}
