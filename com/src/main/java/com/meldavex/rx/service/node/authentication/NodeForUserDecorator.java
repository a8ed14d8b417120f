/*
 * Passes every NodeForUser call, including release, straight to a wrapped instance and exposes
 * that instance through getDecoratedService. Subclasses override only what they change, as
 * NodeForUserClient does with release. Results, nulls and exceptions from the wrapped facade reach
 * the caller unchanged.
 */
package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.ServiceDecorator;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.xconnector.ClientConnectorForUser;
import com.meldavex.rx.service.node.xsession.SessionForUser;
import com.meldavex.rx.xserver.ddx.javami.SystemMetrics;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

class NodeForUserDecorator
        implements NodeForUser,
                   ServiceDecorator
    {
    /**
     * Wrapped facade, set once at construction; every call is forwarded to it.
     */
    private final NodeForUser node;

    protected NodeForUserDecorator(NodeForUser node)
        {
        this.node = node;
        }

    @Override
    public NodeForUser getDecoratedService()
        {
        // Returns the wrapped instance itself, so callers can reach past this layer.
        return node;
        }

    @Override
    public NodeLocation getLocation() throws InvocationException
        {
        // May return null, as the interface allows.
        return node.getLocation();
        }

    @Override
    public SessionForUser createSession(@NotNull UUID sessionInstanceId,
                               @NotNull XSessionElement sessionElement,
                               @NotNull XDMCPConfigElement xdmcpConfigElement,
                               @NotNull ColorSchemeElement colorSchemeElement,
                               @NotNull KeyboardMapElement keyboardMapElement,
                               @NotNull List<FontCollectionElement> fontCollectionElements,
                               @NotNull SystemMetrics systemMetrics) throws InvocationException, RXException
        {
        // Arguments are forwarded in the same order, with no checks of their own in this layer.
        return node.createSession(sessionInstanceId, sessionElement, xdmcpConfigElement, colorSchemeElement, keyboardMapElement, fontCollectionElements, systemMetrics);
        }

    @Override
    public SessionForUser getSession(UUID id) throws InvocationException
        {
        // Returns null for an id exactly when the wrapped facade does.
        return node.getSession(id);
        }

    @Override
    public ClientConnectorForUser getClientConnector(UUID id) throws InvocationException
        {
        return node.getClientConnector(id);
        }

    @Override
    public void release() throws InvocationException
        {
        // NodeForUserClient reaches this through super before closing its client.
        node.release();
        }
    }
