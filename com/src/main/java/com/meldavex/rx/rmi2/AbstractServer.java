/*
 * A service whose shutdown() unexports it from its end point; subclasses cannot override shutdown.
 */
package com.meldavex.rx.rmi2;

public abstract class AbstractServer extends AbstractService {
    public AbstractServer(final InvocationEndPoint endPoint) {
        super(endPoint);
    }

    public final void shutdown() {
        unexport();
    }
}
