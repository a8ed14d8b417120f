/*
 * Wraps an InvocationClient accepted on a node's ListeningAddress. It logs each remote client's
 * connect and disconnect at info and maps invocation failures to a ClientCommunicationError that
 * names the remote client. Unlike the client-side decorators, it logs a close the same way whether
 * or not it was expected.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.service.ClientCommunicationError;
import com.meldavex.rx.rmi2.AbstractInvocationClientDecorator;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationEndPointListener;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.authentication.ListeningAddress;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class NodeServerSideClient extends AbstractInvocationClientDecorator implements CommunicationsErrorFactory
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

    public NodeServerSideClient( @NotNull final InvocationClient client, final ListeningAddress address )
    {
        super( client );

        // Uses log4j placeholders, so the message is formatted only when info is enabled.
        // getCanonicalRemoteAddress and getFullAddress are still called to build the arguments.
        logger.info( "Client {} connected to node {}", getCanonicalRemoteAddress(), address.getFullAddress() );

        client.addListener( new InvocationEndPointListener()
        {
            @Override
            public void closed()
            {
                // The remote address is read again from the base decorator at close time rather
                // than stored.
                logger.info( "Client {} disconnected from node {}", getCanonicalRemoteAddress(), address.getFullAddress() );
            }
        } );
    }

    //==================================================================================================================
    // CommunicationsErrorFactory Methods

    @Override
    public RXError create( final InvocationException e )
    {
        // Ignores e and uses the inherited abbreviated remote address.
        return new ClientCommunicationError( getAbbreviatedRemoteAddress() );
    }
}
