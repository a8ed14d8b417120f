/*
 * Builds, on a shared background pool, the response end point a session uses to reach a remote
 * client connector. It starts a forwarder listener, asks the remote component factory over RMI to
 * connect back to that listener, waits for the incoming channel, moves the channel onto the
 * session executor and wraps it in a server-side forwarder, which becomes the task's result. Any
 * RXException, RuntimeException or Error becomes the task's exception instead. The listener is
 * shut down whether or not this succeeds.
 */
package com.meldavex.rx.session.factory;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.SessionConnectionError;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.channel.NioServerChannel;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.nio.executor.AsyncTask;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.security.TrustManagerFactory;
import com.meldavex.rx.session.forwarder.ServerSideForwarder;
import com.meldavex.rx.session.nio.XInputBuffer;
import com.meldavex.rx.session.nio.XOutputBuffer;
import com.meldavex.rx.session.nio.XResponseEndPoint;
import com.meldavex.rx.util.Closer;
import com.meldavex.rx.util.NamedThreadFactory;
import com.meldavex.rx.util.StaticExecutorService;
import com.meldavex.rx.util.threadpool.ThreadPoolExecutorFactory;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;

import java.net.InetAddress;
import java.security.cert.X509Certificate;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.Nullable;

/**
 * Background task that creates a client connector for a remote session through a forwarder server.
 *
 */
class CreateClientConnector extends AsyncTask<XResponseEndPoint<EnvelopeHandler<XRequestEnvelope>,EnvelopeHandler<XResponseEnvelope>>> implements Runnable {
    /**
     * Shared by every instance: run() blocks on a remote call and then on the incoming connection,
     * so this work runs on its own threads rather than on the session executor.
     */
    private static StaticExecutorService backgroundExecutor = new StaticExecutorService() {
        @Override
        protected ExecutorService create() {
            NamedThreadFactory threadFactory = new NamedThreadFactory("RemoteClientConnectorEndPointFactory", false);
            return ThreadPoolExecutorFactory.build(0, Integer.MAX_VALUE, 0L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), threadFactory, false);
        }
    };

    /**
     * Supplies the listening channel, its location and certificate, and the session definition and
     * instance IDs sent in the remote call.
     */
    protected final SessionForwarderServerChannelFactory forwarderServerChannelFactory;
    protected final  ClientConnectorComponentFactory componentFactory;
    /**
     * Sent to the remote factory as serverIndex, the slot in the server's connector collection
     * that the new connection should use.
     */
    protected final int clientConnectorIndex;
    /**
     * Sent to the remote factory as clientId, which it uses for validation.
     */
    protected final UUID clientConnectorId;

    /**
     * The task is both the runnable and the returned future, so the caller gets it back at once
     * and the result or exception arrives once run() finishes on the background pool.
     */
    public static ObservableFuture<XResponseEndPoint<EnvelopeHandler<XRequestEnvelope>,EnvelopeHandler<XResponseEnvelope>>> submit(NioExecutor sessionExecutor, SessionForwarderServerChannelFactory forwarderServerChannelFactory, ClientConnectorComponentFactory componentFactory, int clientConnectorIndex, UUID clientConnectorId) {
        CreateClientConnector task = new CreateClientConnector(sessionExecutor, forwarderServerChannelFactory, componentFactory, clientConnectorIndex, clientConnectorId);
        backgroundExecutor.submit(task);
        return task;
    }

    protected CreateClientConnector(NioExecutor sessionExecutor, SessionForwarderServerChannelFactory forwarderServerChannelFactory, ClientConnectorComponentFactory componentFactory, int clientConnectorIndex, UUID clientConnectorId) {
        super(sessionExecutor, LogManager.getLogger());
        this.forwarderServerChannelFactory = forwarderServerChannelFactory;
        this.componentFactory = componentFactory;
        this.clientConnectorIndex = clientConnectorIndex;
        this.clientConnectorId = clientConnectorId;
    }

    @Override
    public String toString() {
        return "CreateClientConnector";
    }

    @Override
    public void run() {
        // Both start as null so the failure and cleanup paths below can tell how far the steps
        // got.
        ForwarderServer server = null;
        NioChannel channel = null;
        try {
            //start listening for the client's request to connect
            server = startForwarderServer();
            // tell the client
            channel = connectToForwarderServer(server);
            // The channel is handed to the executor the constructor passed up as sessionExecutor,
            // so that later work on it runs there rather than on this background thread.
            channel.setExecutor(executor); // move to executor
            ServerSideForwarder forwarder = createServerSideForwarder(channel);
            setResult(forwarder);
        } catch(RXException | RuntimeException | Error ex){
            // Only the channel is closed here; the forwarder server is shut down in the finally
            // block on both paths.
            setException(ex);
            Closer.close(channel);
        } finally {
            // server is still null only when startForwarderServer threw; otherwise the listener is
            // shut down even after success, because this task uses it for the one connection only.
            if(server!=null) {
                server.shutdown();
            }
        }
    }

    @Nullable
    private ForwarderServer startForwarderServer() throws RXException {
        X509Certificate clientCertificate;
        try {
            clientCertificate = componentFactory.getClientCertificate();
        } catch(InvocationException ex) {
            // Remote failures are rewrapped as RXException so run() reports them through its
            // single catch.
            throw RXException.create(ex, componentFactory);
        }
        // The client certificate fetched from the remote factory is the one handed to the trust
        // manager for the listener.
        TrustManager trustManager = TrustManagerFactory.getInstance().create(clientCertificate, null);
        NioServerChannel serverChannel = forwarderServerChannelFactory.listen(executor, trustManager);
        NodeLocation serverLocation = forwarderServerChannelFactory.getLocation();
        X509Certificate serverCertificate = forwarderServerChannelFactory.getCertificate();
        ContextData contextData = new ContextData();
        contextData.setProperty("ForwarderServer.startForwarderServer()", "null");
        return new ForwarderServer(executor, serverChannel, serverLocation, serverCertificate, contextData);
    }

    private NioChannel connectToForwarderServer(ForwarderServer server) throws RXException {
        InvocationClient invocationClient = InvocationEndPointFactory.getClientForService(componentFactory);
        NioChannelAddress invocationAddress = invocationClient.getLocalAddress();
        // The local side of the existing invocation connection to the component factory, or null
        // if that connection reports no local address, is passed on to getForwarderAddress.
        final InetAddress localClientAddress = invocationAddress != null ? invocationAddress.getInetAddress() : null;

        ForwarderAddress forwarderAddress = server.getForwarderAddress(localClientAddress);

        try {
            // ask the remote component factory to connect back to the forwarderAddress
            componentFactory.createClientConnectorForRemoteSession(forwarderAddress, clientConnectorIndex, clientConnectorId, forwarderServerChannelFactory.getSessionDefinitionId(), forwarderServerChannelFactory.getSessionInstanceId());
        } catch(InvocationException ex) {
            // A failed remote request ends the task before any wait for an incoming connection.
            throw RXException.create(ex, componentFactory);
        }
        // wait for the incoming connection; null means none arrived
        NioChannel channel = server.getConnection();
        // A null channel means no connection came back to the listener, so the task fails with a
        // connection error that names the forwarder's abbreviated address.
        if (channel==null) {
            throw new RXException(new SessionConnectionError(forwarderAddress.getAddress().getAbbreviatedAddress()));
        }
        return channel;
    }

    private ServerSideForwarder createServerSideForwarder(NioChannel channel) {
        // Wraps the accepted channel with new, empty input and output buffers; this forwarder is
        // what run() stores as the result.
        return ServerSideForwarder.forwardToSessionFactory.create(-1, channel, new XInputBuffer(), new XOutputBuffer(), false, 0);
    }
}
