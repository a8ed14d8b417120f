/*
 * Binds one local session's identity to the node's server and client-connector managers. It
 * implements both the X server and the client connector component factory interfaces, so one
 * object serves both roles for a session. Each create call forwards its per-component arguments to
 * the matching manager. Client connector calls also get the session values stored at construction.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.RxUserPrincipal;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.xconnector.ClientConnectorManager;
import com.meldavex.rx.service.node.xserver.ServerManager;
import com.meldavex.rx.service.state.NotRunningException;
import com.meldavex.rx.session.ClientConnectorController;
import com.meldavex.rx.session.factory.LocalClientConnectorComponentFactory;
import com.meldavex.rx.session.factory.LocalXServerComponentFactory;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;
import com.meldavex.rx.xserver.dix.XServer;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class LocalComponentFactoryImpl implements LocalXServerComponentFactory, LocalClientConnectorComponentFactory {
    private final NodeLocation nodeLocation;
    private final ServerManager serverManager;
    private final ClientConnectorManager clientConnectorManager;
    /**
     * These session values are fixed at construction and appended to every client connector
     * request; the X server paths do not use them.
     */
    private final UUID sessionDefinitionId;
    private final UUID sessionInstanceId;
    private final RxUserPrincipal sessionOwner;
    private final boolean isFaultTolerantSession;

    public LocalComponentFactoryImpl(NodeLocation nodeLocation,
                                     ServerManager serverManager,
                                     ClientConnectorManager clientConnectorManager,
                                     UUID sessionDefinitionId,
                                     UUID sessionInstanceId,
                                     RxUserPrincipal sessionOwner,
                                     boolean isFaultTolerantSession) {
        this.nodeLocation = nodeLocation;
        this.serverManager = serverManager;
        this.clientConnectorManager = clientConnectorManager;
        this.sessionDefinitionId = sessionDefinitionId;
        this.sessionInstanceId = sessionInstanceId;
        this.sessionOwner = sessionOwner;
        this.isFaultTolerantSession = isFaultTolerantSession;
    }

    @Override
    public NodeLocation getNodeLocation() {
        return nodeLocation;
    }

    @Override
    public ClientConnectorController createClientConnectorForLocalSession(NioExecutor executor,
                                                                          int clientConnectorIndex,
                                                                          UUID clientConnectorId) throws NotRunningException {
        // Only the executor, index and id change per call, so every connector created through one
        // instance gets the same session definition id, instance id, owner and fault-tolerance
        // flag.
        return clientConnectorManager.createClientConnectorForLocalSession(executor, clientConnectorIndex, clientConnectorId, sessionDefinitionId, sessionInstanceId, sessionOwner, isFaultTolerantSession);
    }

    @Override
    public XServer createServerForLocalSession(@NotNull NioExecutor executor,
                                               int serverIndex,
                                               @NotNull UUID serverId,
                                               @NotNull UUID sessionId,
                                               @NotNull XSessionElement sessionDefinition,
                                               @NotNull XDMCPConfigElement xdmcpConfigElement,
                                               @NotNull ColorSchemeElement colorScheme,
                                               @NotNull KeyboardMapElement keyboardMap,
                                               @NotNull OriginatingDefaults originatingDefaults) throws RXException {
        // The session id and definition arrive with each call rather than from the stored fields,
        // so this overload can be given a session id other than sessionInstanceId.
        return serverManager.createServerForLocalSession(executor, serverIndex, serverId, sessionId, sessionDefinition, xdmcpConfigElement, colorScheme, keyboardMap, originatingDefaults);
    }

    @Override
    public XServer createServerForLocalSession(NioExecutor executor,
                                               int serverIndex,
                                               UUID serverId,
                                               byte[] bits) throws RXException {
        // This overload takes a raw byte array instead of session elements and passes it on
        // unread; ServerManager interprets it.
        return serverManager.createServerForLocalSession(executor, serverIndex, serverId, bits);
    }
}
