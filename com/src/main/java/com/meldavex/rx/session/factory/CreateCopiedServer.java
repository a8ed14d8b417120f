package com.meldavex.rx.session.factory;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.session.nio.XRequestEndPoint;

import java.security.cert.X509Certificate;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;

/**
 * A CreateServer that rebuilds a copied session. It replaces only the step that asks the remote
 * factory to connect back, adding the session's identity, names and model bytes.
 */
class CreateCopiedServer extends CreateServer {
    /**
     * Submit the request to create the server for a copied session
     *
     * @param sessionExecutor the session executor
     * @param serverExecutor the server executor
     * @param forwarderServerChannelFactory the factory for creating the channel for the socket forwarder server
     *
     * @param componentFactoryCertificate the certificate to be used for the channel
     * @param componentFactoryRootCertificate the root certificate of the component factory
     * @param factory the component factory that creates the server
     * @param serverIndex used for validation
     * @param serverId and this
     * @param sessionId to create the server
     * @param sessionOwnerName the name of the session owner
     * @param sessionDefinitionName the name of the session definition
     * @param compress whether to compress
     * @param compressionImageQuality the compression image quality
     * @param bits byte[] to rebuild the session's list of models
     *
     * @return a client that can send requests to the server
     *
     */
    public static ObservableFuture<XRequestEndPoint> submit(NioExecutor sessionExecutor, NioExecutor serverExecutor,
                                                            SessionForwarderServerChannelFactory forwarderServerChannelFactory,
                                                            X509Certificate componentFactoryCertificate,
                                                            X509Certificate componentFactoryRootCertificate,
                                                            XServerComponentFactory factory, int serverIndex, UUID serverId,
                                                            UUID sessionId, String sessionOwnerName,
                                                            String sessionDefinitionName, boolean compress,
                                                            int compressionImageQuality, byte[] bits) {
        // backgroundExecutor is not declared here and comes from CreateServer. The returned future
        // is the task itself.
        CreateCopiedServer task = new CreateCopiedServer(sessionExecutor, serverExecutor,
                forwarderServerChannelFactory, componentFactoryCertificate, componentFactoryRootCertificate,
                factory, serverIndex, serverId, sessionId, sessionOwnerName, sessionDefinitionName, compress,
                compressionImageQuality, bits);
        backgroundExecutor.submit(task);
        return task;
    }

    private final UUID sessionId;
    private final String sessionOwnerName;
    private final String sessionDefinitionName;
    private final byte[] bits;

    private CreateCopiedServer(NioExecutor sessionExecutor, NioExecutor serverExecutor,
                               SessionForwarderServerChannelFactory forwarderServerChannelFactory,
                               X509Certificate componentFactoryCertificate,
                               X509Certificate componentFactoryRootCertificate,
                               XServerComponentFactory componentFactory, int serverIndex, UUID serverId,
                               UUID sessionId, String sessionOwnerName, String sessionDefinitionName,
                               boolean compress, int compressionImageQuality, byte[] bits) {
        super(forwarderServerChannelFactory, componentFactoryCertificate, componentFactoryRootCertificate,
                componentFactory, sessionExecutor, serverExecutor, serverIndex, serverId, compress, compressionImageQuality,
                LogManager.getLogger());
        // The array is kept by reference, not copied, so the caller must leave it unchanged until
        // the remote call has been made.
        this.bits = bits;
        this.sessionId = sessionId;
        this.sessionOwnerName = sessionOwnerName;
        this.sessionDefinitionName = sessionDefinitionName;
    }

    @NotNull
    @Override
    public String toString() {
        return "CreateCopiedServer";
    }

    @Override
    protected void connectToForwarderServer(ForwarderAddress forwarderAddress) throws RXException {
        try {
            // bits carries the copied session's model list, so the new server starts from that
            // state instead of an empty one.
            componentFactory.createServerForRemoteSession(forwarderAddress, serverIndex, serverId, sessionId, sessionOwnerName, sessionDefinitionName, compress, bits);
        } catch(InvocationException ex) {
            throw RXException.create(ex, componentFactory);
        }
    }
}
