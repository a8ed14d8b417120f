/*
 * Maps an InvocationException to an RXError. Each decorator class in these files implements it,
 * and each returns its own error type.
 */
package com.meldavex.rx.service.nio;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.rmi2.InvocationException;

public interface CommunicationsErrorFactory
{
    //==================================================================================================================
    // Methods

    RXError create( InvocationException e );
}
