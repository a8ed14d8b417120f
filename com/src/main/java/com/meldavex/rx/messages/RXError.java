/*
 * Base class for error messages, with factories that turn an InvocationException into an error. If
 * the invocation client can build its own error, because it implements CommunicationsErrorFactory,
 * that error is used. Otherwise the result is a generic CommunicationsError.
 */
package com.meldavex.rx.messages;

import com.meldavex.rx.messages.general.CommunicationsError;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.Service;
import com.meldavex.rx.service.nio.CommunicationsErrorFactory;

/**
 * A RumbaX error message.
 */
public abstract class RXError extends RXMsg {

    /**
     * Looks up the invocation client for the service and passes it to the client-based overload,
     * so both overloads choose the error the same way.
     */
    public static RXError create(InvocationException e, Service service) {
        InvocationClient client = InvocationEndPointFactory.getClientForService(service);

        return create(e, client);
    }

    public static RXError create(InvocationException e, InvocationClient client) {
        // A client that is not a CommunicationsErrorFactory falls through to the generic error,
        // and so does a null client, because instanceof is false for null.
        if (client instanceof CommunicationsErrorFactory) {
            CommunicationsErrorFactory factory = (CommunicationsErrorFactory)client;
            return factory.create(e);
        }

        return new CommunicationsError();
    }

    /**
     * Both logging flags default to false, and subclasses may override them.
     */
    public boolean isAlwaysLogged() {
        return false;
    }

    public boolean isLogMessageOnly() {
        return false;
    }
}
