/*
 * A service tied to an InvocationClient, by default the factory's client, whose release()
 * unexports it; the cast in getEndPoint holds because both constructors supply an
 * InvocationClient.
 */
package com.meldavex.rx.rmi2;

import org.jetbrains.annotations.NotNull;

public class AbstractTearOff extends AbstractService implements TearOff {
    public AbstractTearOff() {
        this(InvocationEndPointFactory.getClient());
    }

    public AbstractTearOff(final InvocationClient endPoint) {
        super(endPoint);
    }

    @NotNull
    public InvocationClient getEndPoint() {
        return (InvocationClient)super.getEndPoint();
    }

    public final void release() {
        unexport();
    }
}
