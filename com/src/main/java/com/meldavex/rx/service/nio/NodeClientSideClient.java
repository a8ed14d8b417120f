/*
 * Wraps an outgoing InvocationClient to a node. It logs the connect when built and, through a
 * listener on the wrapped client, either a normal disconnect or a lost connection when the client
 * closes. Invocation failures are reported as a NodeCommunicationError naming the node. The
 * NodeAddress is kept in a field for create, while the listener uses the captured constructor
 * parameter; both point to the same object.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.service.NodeCommunicationError;
import com.meldavex.rx.rmi2.AbstractInvocationClientDecorator;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationEndPointListener;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.address.NodeAddress;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class NodeClientSideClient extends AbstractInvocationClientDecorator implements CommunicationsErrorFactory
{
    //==================================================================================================================
    // Variables

    private static final Logger  logger;
    /**
     * Assigned once in the constructor and read only by create.
     */
    private final        NodeAddress address;

    //==================================================================================================================
    // Lifecycle

    static
    {
        //--------------------------------------------------------------------------------------------------------------

        logger = LogManager.getLogger();
    }

    //----------------------------------------------------------------------------------------------------------------

    public NodeClientSideClient( @NotNull final InvocationClient client, final NodeAddress address )
    {
        super( client );

        this.address = address;

        logger.info( "Connected to node " + address.getFullAddress() );

        client.addListener( new InvocationEndPointListener()
        {
            @Override
            public void closed()
            {
                // The inherited isClosedEventExpected picks the level: info when the close was
                // expected, warn otherwise.
                if( isClosedEventExpected() )
                {
                    logger.info( "Disconnected from node " + address.getFullAddress() );
                }
                else
                {
                    logger.warn( "Lost connection to node " + address.getFullAddress() );
                }
            }
        } );
    }

    //==================================================================================================================
    // CommunicationsErrorFactory Methods

    @Override
    public RXError create( final InvocationException e )
    {
        // e is unused. The error carries the abbreviated node address, whereas the log lines show
        // the full one.
        return new NodeCommunicationError( address.getAbbreviatedAddress() );
    }
}
