/*
 * Forwards each NodeForDomain call unchanged to a wrapped instance, exposed through
 * getDecoratedService, so subclasses can override single methods such as release.
 */
package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.ServiceDecorator;

class NodeForDomainDecorator
        implements NodeForDomain,
                   ServiceDecorator
    {
    /**
     * The wrapped facade, fixed at construction.
     */
    private final NodeForDomain node;

    protected NodeForDomainDecorator(NodeForDomain node)
        {
        this.node = node;
        }

    @Override
    public NodeForDomain getDecoratedService()
        {
        return node;
        }

    @Override
    public void connectToDomain() throws InvocationException
        {
        node.connectToDomain();
        }

    @Override
    public void release() throws InvocationException
        {
        node.release();
        }
    }
