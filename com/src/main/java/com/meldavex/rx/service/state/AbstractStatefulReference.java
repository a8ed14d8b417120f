/*
 * Holds a value that subclasses store with set() in their lifecycle hooks; get() returns it only
 * while RUNNING and otherwise throws NotRunningException, and set() returns the previous value so
 * the caller can release it.
 */
package com.meldavex.rx.service.state;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractStatefulReference<Type> extends StatefulObject implements StatefulReference<Type> {
    private Type value;

    protected AbstractStatefulReference(Logger logger) {
        super(logger);
    }

    @Override
    public final synchronized Type get() throws NotRunningException {
        ensureRunning();
        return value;
    }

    protected final synchronized Type set(@Nullable Type value) {
        Type old = this.value;
        this.value = value;
        return old;
    }
}
