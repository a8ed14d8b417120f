/*
 * Base for services bound to a single invocation end point. Subclasses call export to register
 * themselves, optionally under a fixed id, and unexport to remove themselves. Each export passes a
 * fresh listener whose callbacks run the exported() and unexported() hooks, which do nothing
 * unless overridden.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.util.debug.DebugFactory;
import com.meldavex.rx.util.debug.DestructVerifier;

public abstract class AbstractService implements Service {
    private final InvocationEndPoint endPoint;
    private final DestructVerifier destructVerifier;

    public AbstractService(final InvocationEndPoint endPoint) {
        this.endPoint = endPoint;
        destructVerifier = DebugFactory.buildDestructVerifier(this);
    }

    public InvocationEndPoint getEndPoint() {
        return endPoint;
    }

    protected final int export() throws IllegalStateException {
        return endPoint.export(this, new MyServiceListener());
    }

    protected final void export(final int serviceId) throws IllegalStateException {
        endPoint.export(this, serviceId, new MyServiceListener());
    }

    protected final void unexport() {
        endPoint.unexport(this);
        // Notified only after the end point has removed the service.
        destructVerifier.destructed();
    }

    protected void exported() {
    }

    protected void unexported() {
    }

    private class MyServiceListener implements ServiceListener {
        @Override
        public void exported(final Service service) {
            AbstractService.this.exported();
        }

        @Override
        public void unexported(final Service service) {
            AbstractService.this.unexported();
        }
    }
}
