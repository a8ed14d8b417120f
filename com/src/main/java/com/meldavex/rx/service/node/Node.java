/*
 * Describes a node as an observable stateful object. It exposes the node's principal, its location
 * and definition ids, optional forwarder channel factories, and the managers for users, groups,
 * fonts, sessions, X servers and client connectors.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.identifiable.definition.RxPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.service.domain.group.Groups;
import com.meldavex.rx.service.domain.user.Users;
import com.meldavex.rx.service.node.font.FontCollectionManager;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.xconnector.ClientConnectorManager;
import com.meldavex.rx.service.node.xserver.ServerManager;
import com.meldavex.rx.service.node.xsession.SessionManager;
import com.meldavex.rx.service.state.ObservableStateful;
import com.meldavex.rx.session.factory.ForwarderChannelFactory;
import com.meldavex.rx.session.factory.ForwarderServerChannelFactory;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Node extends ObservableStateful {

    RxPrincipal getPrincipal();

    UUID getLocationId();

    @NotNull
    UUID getDefinitionId();

    // This node's location information
    @Nullable
    NodeLocation getLocation();

    /**
     * Works out a location as seen from a given client channel address, unlike getLocation, which
     * takes no input and may return null; this method can fail with RXException.
     */
    NodeLocation getLocationForClient(NioChannelAddress channelAddress) throws RXException;

    /**
     * Either forwarder factory may be null, so callers must check before opening forwarded
     * channels.
     */
    @Nullable
    ForwarderServerChannelFactory getForwarderServerChannelFactory();

    @Nullable
    ForwarderChannelFactory getForwarderChannelFactory();

    Users getUsers();

    Groups getGroups();

    FontCollectionManager getFontCollectionManager();

    SessionManager getSessionManager();

    ServerManager getServerManager();

    ClientConnectorManager getClientConnectorManager();

}
