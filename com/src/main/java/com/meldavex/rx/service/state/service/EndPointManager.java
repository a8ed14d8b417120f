/*
 * Owns an InvocationEndPoint for one StatefulObject lifecycle: beforeStart creates it through the
 * factory, get() returns it while RUNNING, and afterShutdown takes it out and closes it. Instances
 * come only from create().
 */
package com.meldavex.rx.service.state.service;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.service.state.AbstractStatefulReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class EndPointManager<Type extends InvocationEndPoint> extends AbstractStatefulReference<Type> {
    private static final Logger logger = LogManager.getLogger();

    private final EndPointFactory<Type> factory;

    @NotNull
    public static <Type extends InvocationEndPoint> EndPointManager<Type> create(EndPointFactory<Type> factory) {
        return new EndPointManager<Type>(factory);
    }

    private EndPointManager(EndPointFactory<Type> factory) {
        super(logger);
        this.factory = factory;
    }

    @Override
    protected void beforeStart() throws RXException {
        set(factory.create());
    }

    @Override
    protected void afterShutdown() {
        // Null when factory.create() failed, because start() then runs shutdown() before any value
        // was set.
        InvocationEndPoint endPoint = set(null);
        if (endPoint != null) {
            endPoint.close();
        }
    }
}
