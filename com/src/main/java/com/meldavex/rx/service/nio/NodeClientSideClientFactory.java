/*
 * Holds one NodeAddress and wraps each InvocationClient given to decorate in a new
 * NodeClientSideClient for that node. Every decorated connection therefore logs and reports errors
 * against the same node.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationClientDecoratorFactory;
import com.meldavex.rx.service.node.address.NodeAddress;

import org.jetbrains.annotations.NotNull;

public class NodeClientSideClientFactory implements InvocationClientDecoratorFactory
{
    //==================================================================================================================
    // Variables

    private final NodeAddress address;

    //==================================================================================================================
    // Lifecycle

    public NodeClientSideClientFactory( final NodeAddress address )
    {
        this.address = address;
    }

    //==================================================================================================================
    // InvocationClientDecoratorFactory Methods

    @NotNull
    @Override
    public InvocationClient decorate( final InvocationClient client )
    {
        // Each call creates one new decorator, and building it logs the connection and registers
        // its close listener.
        return new NodeClientSideClient( client, address );
    }
}
