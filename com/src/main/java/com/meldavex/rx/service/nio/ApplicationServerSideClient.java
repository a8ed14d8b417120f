/*
 * Wraps an InvocationClient accepted on an application's listening address. It logs which remote
 * client connected and, through a listener on the wrapped client, when that client disconnects.
 * Unlike the client-side variant, every close is logged at info, with no check on whether it was
 * expected. create turns any InvocationException into an ApplicationCommunicationError.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.ipc.ProcessListeningAddress;
import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.service.ApplicationCommunicationError;
import com.meldavex.rx.rmi2.AbstractInvocationClientDecorator;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationEndPointListener;
import com.meldavex.rx.rmi2.InvocationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class ApplicationServerSideClient extends AbstractInvocationClientDecorator implements CommunicationsErrorFactory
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

    public ApplicationServerSideClient( @NotNull final InvocationClient client, final ProcessListeningAddress address )
    {
        super( client );

        // The remote client comes from the inherited getCanonicalRemoteAddress, which is called
        // only after super(client) has run, and the listening address is printed in full.
        logger.info( "Client " + getCanonicalRemoteAddress() + " connected to application " + address.getFullAddress() );

        client.addListener( new InvocationEndPointListener()
        {
            @Override
            public void closed()
            {
                // The remote address is looked up again when the close event arrives rather than
                // stored, so this line shows whatever the base decorator returns at that moment.
                logger.info( "Client " + getCanonicalRemoteAddress() + " disconnected from application " + address.getFullAddress() );
            }
        } );
    }

    //==================================================================================================================
    // CommunicationsErrorFactory Methods

    @Override
    public RXError create( final InvocationException e )
    {
        // The exception is ignored, and the error carries no address.
        return new ApplicationCommunicationError();
    }
}
