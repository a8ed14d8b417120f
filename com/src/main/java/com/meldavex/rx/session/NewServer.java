/*
 * Starts a new X server for an existing endpoint and wires the two together. The single create
 * step picks the endpoint's executor through the manager's ExecutorFactory and asks the
 * XServerFactory for a request endpoint built from the session settings. finish then connects that
 * request endpoint to the server endpoint. A listener registered in the constructor shuts the
 * endpoint down when the task ends in failure, so a half-built server is not left running.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.SessionPersistenceType;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.executor.FutureListener;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.nio.executor.TaskStep;
import com.meldavex.rx.session.factory.XServerFactory;
import com.meldavex.rx.session.nio.XEndPointConnector;
import com.meldavex.rx.session.nio.XRequestEndPoint;
import com.meldavex.rx.util.RXFuture;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;

import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;

final class NewServer extends ServerManagerMultiStepTask<XServerEndPoint> {

    private final XServerEndPoint serverEndPoint;
    private final XServerFactory factory;
    private final XSessionElement sessionDefinition;
    private final XDMCPConfigElement xdmcpConfigElement;
    private final ColorSchemeElement colorScheme;
    private final KeyboardMapElement keyboardMap;
    private final OriginatingDefaults originatingDefaults;

    NewServer(ServerManager manager, XServerEndPoint serverEndPoint, XServerFactory factory, XSessionElement sessionDefinition,
              XDMCPConfigElement xdmcpConfigElement, ColorSchemeElement colorScheme, KeyboardMapElement keyboardMap,
              OriginatingDefaults originatingDefaults) {
        super(manager);

        this.serverEndPoint = serverEndPoint;
        this.factory = factory;
        this.sessionDefinition = sessionDefinition;
        this.xdmcpConfigElement = xdmcpConfigElement;
        this.colorScheme = colorScheme;
        this.keyboardMap = keyboardMap;
        this.originatingDefaults = originatingDefaults;

        steps.add(create);
        addListener(completionListener);
    }

    @NotNull
    @Override
    public String toString() {
        return getClass().getSimpleName() + "[server=" + serverEndPoint.getIndex() + "]";
    }

    private final TaskStep<XRequestEndPoint> create = new TaskStep<XRequestEndPoint>() {

        @Override
        public String toString() {
            return "CreateServer[server=" + serverEndPoint.getIndex() + "]";
        }

        @Override
        protected ObservableFuture<XRequestEndPoint> execute() throws RXException {
            ExecutorFactory executorFactory = manager.getExecutorFactory();
            // With MultiProcessorExecutorFactory this may create an executor or add a reference to
            // the shared one, released when the endpoint shuts down.
            NioExecutor serverExecutor = executorFactory.getExecutor(serverEndPoint);
            // The manager's executor is passed alongside the endpoint's own, together with the
            // session id and owner name.
            return factory.create(manager.getExecutor(), serverExecutor, serverEndPoint.getIndex(), serverEndPoint.getId(),
                    serverEndPoint.isCompressionEnabled(), manager.getSessionId(), manager.getOwner().getName(),
                    sessionDefinition, xdmcpConfigElement, colorScheme, keyboardMap, originatingDefaults);
        }
    };

    @Override
    protected XServerEndPoint finish() {
        XRequestEndPoint requestEndPoint = create.getResult();

        // Fault-tolerance mode is on only when session persistence is FAULT_TOLERANCE; the last
        // argument passes whether the X-protocol compression setting is constant.
        XEndPointConnector.connectXServerEndPoint(serverEndPoint, requestEndPoint,
                sessionDefinition.getSessionPersistence() == SessionPersistenceType.FAULT_TOLERANCE,
                sessionDefinition.getCompressXServerProtocol().isConstant());
        return serverEndPoint;
    }

    // Shuts the server endpoint down if the task failed
    private final FutureListener<XServerEndPoint> completionListener = new FutureListener<XServerEndPoint>() {
        @Override
        public void done(Future<XServerEndPoint> future) {
            try {
                // getResult rethrows a failure as RXException; on success it falls through and the
                // endpoint is left running.
                RXFuture.getResult(future);
            } catch (RXException e) {
                serverEndPoint.shutdown(null);
            }
        }
    };

}
