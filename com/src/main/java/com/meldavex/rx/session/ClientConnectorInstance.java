/*
 * Local client connector that turns authorization and host grants into pseudo request envelopes.
 * These are sent through a ThreadSafeEnvelopeSender to the controller's request handler on the
 * controller's executor. Display addresses pair an address chosen by LocalHost for the local
 * server address with the controller's display number. After shutdown stops the sender,
 * sendRequest drops rejected envelopes with a debug log instead of throwing.
 */
package com.meldavex.rx.session;

import com.meldavex.rx.nio.envelope.ThreadSafeEnvelopeSender;
import com.meldavex.rx.nio.localhost.LocalHost;
import com.meldavex.rx.service.node.xconnector.client.DisplayAddress;
import com.meldavex.rx.util.LogUtil;
import com.meldavex.rx.xdmcp.authorization.Authorization;
import com.meldavex.rx.xdmcp.authorization.MitMagicCookie;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.AddAuthorizationRequestEnvelope;
import com.meldavex.rx.xprotocol.envelope.request.pseudo.AddHostRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.dix.ProtocolFamilyEnum;

import java.net.InetAddress;
import java.util.concurrent.RejectedExecutionException;

import org.apache.logging.log4j.Level;

/**
 * Local connector representation.
 */
public final class ClientConnectorInstance extends AbstractClientConnector {
    private final InetAddress localServerAddress;
    /**
     * Copied once from the controller; every DisplayAddress this class returns carries this
     * number.
     */
    private final int displayNumber;

    private final ThreadSafeEnvelopeSender<XRequestEnvelope> requestSender;

    public ClientConnectorInstance(final ClientConnectorController controller,
                                   final boolean allowRemoteConnections,
                                   final boolean userAuthEnabled,
                                   final boolean logNetworkActivity) {
        super(controller.getId(), allowRemoteConnections, userAuthEnabled, logNetworkActivity);
        localServerAddress = controller.getAddress();
        displayNumber = controller.getDisplayNumber();
        // Uses the controller's executor and request handler, so requests reach the connector
        // through that executor.
        requestSender = new ThreadSafeEnvelopeSender<XRequestEnvelope>(controller.getExecutor(),
                controller.getRequestHandler(), logger);
    }

    @Override
    public DisplayAddress getBestDisplayForRemoteAddress(final InetAddress remoteAddress) {
        // The chosen address depends on the remote address; the display number is the same for
        // every result.
        final InetAddress address = LocalHost.getInstance().getAddress(localServerAddress, null,
                remoteAddress);
        return new DisplayAddress(address, displayNumber);
    }

    @Override
    public DisplayAddress getBestDisplayForLocalAddress(final InetAddress localAddress) {
        final InetAddress address = LocalHost.getInstance().getAddress(localServerAddress,
                localAddress);
        return new DisplayAddress(address, displayNumber);
    }

    @Override
    public Authorization generateAuthorization() {
        // The new cookie is sent to the connector before it is returned, so the caller gets a
        // credential that has already been registered.
        final Authorization authorization = MitMagicCookie.create();
        sendRequest(AddAuthorizationRequestEnvelope.create(authorization.getName(), authorization.getData()));
        return authorization;
    }

    @Override
    public void addAuthorization(Authorization authorization) {
        sendRequest(AddAuthorizationRequestEnvelope.create(authorization.getName(), authorization.getData()));
    }

    @Override
    public void addAuthorization(final InetAddress address) {
        final byte[] bytes = address.getAddress();
        final RawHOST host = new RawHOST(bytes.length == 4
                    ? ProtocolFamilyEnum.Internet.ordinal() : ProtocolFamilyEnum.InternetV6.ordinal(),
                bytes.length, bytes);
        sendRequest(AddHostRequestEnvelope.create(host));
    }

    @Override
    public void sendRequest(final XRequestEnvelope envelope) {
        // Only RejectedExecutionException is caught; any other exception from send reaches the
        // caller.
        try {
            requestSender.send(envelope);
        } catch (RejectedExecutionException e) {
            // The sender has been shut down; the request is dropped.
            LogUtil.debug(logger, "Failed to send " + envelope + " due to client connector shutdown: ", Level.TRACE, e);
        }
    }

    @Override
    public void shutdown() {
        // After this call, further sendRequest calls are dropped through the catch above.
        requestSender.shutdown();
    }
}
