/*
 * Exports itself as a Service on an InvocationEndPoint once started and unexports itself before
 * stopping. afterStart reads the end point from the reference, exports under the requested id or
 * under one the end point assigns, and remembers that end point. beforeShutdown unexports from the
 * remembered end point only, so if startup failed before it was recorded, nothing is unexported.
 */
package com.meldavex.rx.service.state.service;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.rmi2.Service;
import com.meldavex.rx.service.state.NotRunningException;
import com.meldavex.rx.service.state.StatefulObject;
import com.meldavex.rx.service.state.StatefulReference;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class StatefulService extends StatefulObject implements Service {
    private final StatefulReference<? extends InvocationEndPoint> endPointRef;
    private final int requestedServiceId;
    private int assignedServiceId;
    private InvocationEndPoint endPoint;

    public StatefulService(Logger logger, StatefulReference<? extends InvocationEndPoint> endPointRef, int requestedServiceId) {
        super(logger);
        this.endPointRef = endPointRef;
        this.requestedServiceId = requestedServiceId;
    }

    @Override
    protected void afterStart() throws RXException {
        // Throws NotRunningException when the reference is a manager that is not running; start()
        // then shuts this object down and rethrows.
        InvocationEndPoint endPoint = endPointRef.get();

        // -1 means no specific id was requested; let the end point assign one.
        if (requestedServiceId != -1) {
            endPoint.export(this, requestedServiceId);
            assignedServiceId = requestedServiceId;
        } else {
            assignedServiceId = endPoint.export(this);
        }

        setEndPoint(endPoint);
    }

    @Override
    protected void beforeShutdown() {
        InvocationEndPoint endPoint = setEndPoint(null);
        if (endPoint != null) {
            endPoint.unexport(this);
        }
    }

    /**
     * Only answers while RUNNING, since assignedServiceId is filled in during startup.
     */
    protected int getServiceId() throws NotRunningException {
        ensureRunning();
        return assignedServiceId;
    }

    private InvocationEndPoint setEndPoint(@Nullable InvocationEndPoint endPoint) {
        InvocationEndPoint old = this.endPoint;
        this.endPoint = endPoint;
        return old;
    }
}
