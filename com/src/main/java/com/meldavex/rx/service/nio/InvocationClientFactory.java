/*
 * Opens an outgoing invocation connection. create builds an InvocationEndPointFactory from the
 * stored channel factory, the stored decorator factory and the given ContextData, then connects it
 * to the NioAddress and returns the end point taken from the resulting future. A NioException from
 * any of these steps is rethrown as an RXException.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.NioChannelFactory;
import com.meldavex.rx.nio.channel.exception.NioException;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationClientDecoratorFactory;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.rmi2.InvocationEndPointFuture;

import org.jetbrains.annotations.NotNull;

/**
 * A factory that creates InvocationClient instances using an InvocationClientDecoratorFactory as an argument
 *
 */
public class InvocationClientFactory
{
    private final NioChannelFactory                    channelFactory;
    /**
     * Passed on to every InvocationEndPointFactory this class builds. For example, a
     * DomainClientSideClientFactory here gives domain logging and domain errors.
     */
    private final InvocationClientDecoratorFactory     clientDecoratorFactory;

    @NotNull
    public static InvocationClientFactory getInstance( final NioChannelFactory channelFactory, final InvocationClientDecoratorFactory clientDecoratorFactory )
    {
        return new InvocationClientFactory( channelFactory, clientDecoratorFactory );
    }

    public InvocationClientFactory( final NioChannelFactory channelFactory, final InvocationClientDecoratorFactory clientDecoratorFactory )
    {
        this.channelFactory = channelFactory;
        this.clientDecoratorFactory = clientDecoratorFactory;
    }

    public InvocationClient create( final NioAddress address, final ContextData contextData )
        throws RXException
    {
        try
        {
            // A new InvocationEndPointFactory is built on every call, so contextData can differ
            // per connection; it is passed on exactly as given.
            InvocationEndPointFactory       endPointFactory   = InvocationEndPointFactory.getInstance( channelFactory, clientDecoratorFactory, contextData );
            InvocationEndPointFuture<InvocationClient> clientFuture = endPointFactory.connect( address );

            return clientFuture.getEndPoint();
        }
        catch( NioException e )
        {
            // Only NioException is wrapped, and any other exception passes through unchanged.
            throw RXException.create( e );
        }
    }
}
