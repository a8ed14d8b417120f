/*
 * Ties a domain facade to the invocation connection it came through, so releasing the facade also
 * closes that connection.
 */
package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationException;

class NodeForDomainClient extends NodeForDomainDecorator
    {
    private final InvocationClient client;

    NodeForDomainClient(NodeForDomain node, InvocationClient client)
        {
        super(node);
        this.client = client;
        }

    @Override
    public void release() throws InvocationException
        {
        try
            {
            super.release();
            }
        finally
            {
            // In finally, so the client is closed even when releasing the wrapped facade throws.
            client.close();
            }
        }
    }
