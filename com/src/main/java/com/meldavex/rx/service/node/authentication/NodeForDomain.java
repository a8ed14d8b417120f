package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.TearOff;

/**
 * @see NodeForDomainTearOff
 */
public interface NodeForDomain extends TearOff
    {
    /**
     * Notify the Node that the domain controller has started.
     * It can use this as an indication to start maintaining a connection to the domain controller itself.
     */
    public void connectToDomain() throws InvocationException;
    }
