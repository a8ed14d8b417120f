package com.meldavex.rx.session.nio;

import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.session.XServerEndPoint;
import com.meldavex.rx.session.forwarder.ClientSideForwarder;
import com.meldavex.rx.session.forwarder.ClientSideMetrics;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xserver.dix.XServer;

/**
 * This class hooks {@link XServerEndPoint}-implementing objects to an X-based request/response server.
 */
public final class XEndPointConnector
{
    private XEndPointConnector()
    {
    }

    /**
     * Connects the {@link EnvelopeHandler} implementations provided on the different end point implementations.
     * <p>
     * If the end points run on different executors, they are connected through an {@link XExecutorBridge}.
     *
     * @param endPoint1 the first of the end points to connect
     *
     * @param endPoint2 the second of the end points to connect
     */
    public static void connect(
        final XResponseEndPoint<EnvelopeHandler<XRequestEnvelope>, EnvelopeHandler<XResponseEnvelope>> endPoint1,
        final XRequestEndPoint<EnvelopeHandler<XRequestEnvelope>, EnvelopeHandler<XResponseEnvelope>> endPoint2
    ) {
        final NioExecutor executor1 = endPoint1.getExecutor();
        final NioExecutor executor2 = endPoint2.getExecutor();

        // Same executor: both sinks are wired in one task on that executor, since setters such as
        // XClientServer.setRequestSink verify they run on the executor thread.
        if (executor1 == executor2) {
            executor1.execute(new Runnable() {
                @Override
                public void run() {
                    endPoint1.setRequestSink(endPoint2.getRequestHandler());
                    endPoint2.setResponseSink(endPoint1.getResponseHandler());
                }
            });
        }
        else {
            // Different executors: each end point talks only to the bridge. Each side is wired in
            // a task on its own executor, so every setter runs on the thread that owns it.
            final XExecutorBridge bridge = new XExecutorBridge(executor1, executor2);

            executor1.execute(new Runnable() {
                @Override
                public void run() {
                    endPoint1.setRequestSink(bridge.getRequestHandler());
                    bridge.setResponseSink(endPoint1.getResponseHandler());
                }
            });

            assert executor2 != null;
            executor2.execute(new Runnable() {
                @Override
                public void run() {
                    bridge.setRequestSink(endPoint2.getRequestHandler());
                    endPoint2.setResponseSink(bridge.getResponseHandler());
                }
            });
        }
    }

    /**
     * {@link #connect(XResponseEndPoint, XRequestEndPoint) Connects} the supplied {@link XServerEndPoint} to the
     * supplied {@link XRequestEndPoint}, which must be an {@link XServer} or a {@link ClientSideForwarder}.
     *
     * @param serverEndPoint the client-facing construct (used to make it look like another X11 server)
     *
     * @param server the X11 server that is the destination for the client side of the bridge
     *
     * @param faultTolerantSession passed on to the client-side metrics when metrics are enabled
     *
     * @param constantCompression passed on to the client-side metrics when metrics are enabled
     */
    public static void connectXServerEndPoint(
        final XServerEndPoint serverEndPoint,
        final XRequestEndPoint server,
        final boolean faultTolerantSession,
        final boolean constantCompression
    ) {
        // Any other request end point type is rejected with IllegalArgumentException.
        if (server instanceof XServer) {
            connectXServerEndPointToXServer(serverEndPoint, (XServer)server);
        }
        else if (server instanceof ClientSideForwarder) {
            connectXServerEndPointToForwarder(
                serverEndPoint, (ClientSideForwarder)server, faultTolerantSession, constantCompression);
        }
        else {
            throw new IllegalArgumentException("Server must be an XServer or a ClientSideForwarder");
        }
    }

    private static void connectXServerEndPointToXServer(
        final XServerEndPoint serverEndPoint,
        final XServer server
    ) {
        connect(serverEndPoint, server);
    }

    private static void connectXServerEndPointToForwarder(
        final XServerEndPoint serverEndPoint,
        final ClientSideForwarder forwarder,
        final boolean faultTolerantSession,
        final boolean constantCompression
    ) {
        // With metrics enabled, the metrics object sits between the end point and the forwarder
        // and runs on the forwarder's executor.
        if (ClientSideMetrics.ENABLE_METRICS) {
            final ClientSideMetrics metrics = new ClientSideMetrics(
                forwarder.getExecutor(), serverEndPoint.getIndex(), faultTolerantSession, constantCompression);

            connect(serverEndPoint, metrics);
            // The forwarder is wired as the request end point of the metrics object, so requests
            // pass through metrics before reaching it.
            connect(metrics, forwarder);
        }
        else {
            connect(serverEndPoint, forwarder);
        }
    }
}
