/*
 * Opens a listening invocation end point. create builds an InvocationEndPointFactory from the
 * stored channel factory, decorator factory and context data, calls listen on the NioAddress, and
 * returns the server taken from the future. A NioException is rethrown as an RXException.
 * Instances come only from getInstance, because the constructor is private.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.channel.NioAddress;
import com.meldavex.rx.nio.channel.NioChannelFactory;
import com.meldavex.rx.nio.channel.exception.NioException;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.rmi2.InvocationClientDecoratorFactory;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.rmi2.InvocationEndPointFuture;
import com.meldavex.rx.rmi2.InvocationServer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A factory that creates InvocationServer instances using an InvocationClientDecoratorFactory as an argument
 *
 */
public class InvocationServerFactory
{
    private final NioChannelFactory channelFactory;
    private final InvocationClientDecoratorFactory clientDecoratorFactory;
    @NotNull
    private final ContextData contextData;

    @NotNull
    public static InvocationServerFactory getInstance( final NioChannelFactory channelFactory, final InvocationClientDecoratorFactory clientDecoratorFactory, @Nullable final ContextData contextData )
    {
        return new InvocationServerFactory( channelFactory, clientDecoratorFactory, contextData );
    }

    private InvocationServerFactory( final NioChannelFactory channelFactory, final InvocationClientDecoratorFactory clientDecoratorFactory, @Nullable final ContextData contextData )
    {
        this.channelFactory = channelFactory;
        this.clientDecoratorFactory = clientDecoratorFactory;
        // This is always a new ContextData built from the argument, so the field is non-null even
        // when getInstance receives null, which matches its @NotNull mark.
        this.contextData = new ContextData( contextData );
    }

    public InvocationServer create( final NioAddress address )
        throws RXException
    {
        try
        {
            // Each create call builds a new end point factory, and all of them share the single
            // contextData instance held here.
            InvocationEndPointFactory                        endPointFactory = InvocationEndPointFactory.getInstance( channelFactory, clientDecoratorFactory, contextData );
            InvocationEndPointFuture<InvocationServer> serverFuture    = endPointFactory.listen( address );

            return serverFuture.getEndPoint();
        }
        catch( NioException e )
        {
            // Only NioException is converted, and other exceptions propagate as they are.
            throw RXException.create( e );
        }
    }
}
