package com.meldavex.rx.service.node.authentication;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.FontCollectionElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.TearOff;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.xconnector.ClientConnectorForUser;
import com.meldavex.rx.service.node.xsession.SessionForUser;
import com.meldavex.rx.xserver.ddx.javami.SystemMetrics;

import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Grants an authenticated client the ability to interact with the node as
 * a user.
 *
 * @see com.meldavex.rx.service.node.authentication.NodeForUserTearOff
 */
public interface NodeForUser extends TearOff
    {
    /**
     * Gets the current preferred Node location for this user.
     * 
     * @return The current NodeLocation of this Node
     * @throws InvocationException
     */
    @Nullable NodeLocation getLocation() throws InvocationException;
    
    /**
     * Create a new session for a user on this node.
     * @param sessionInstanceId The session ID.
     * @param sessionElement The settings for the session
     * @param xdmcpConfigElement XDMCP configuration object.
     * @param colorSchemeElement Scheme identifying colors for session's display.
     * @param keyboardMapElement Mapping between system keys and X keys.
     * @param fontCollectionElements A set of font collections to include in the session.
     * @param systemMetrics Platform dependent data about clients's system.
     * @return The newly created session.
     * @throws InvocationException
     * @throws RXException
     */
    public SessionForUser createSession(@NotNull UUID sessionInstanceId,
                               @NotNull XSessionElement sessionElement,
                               @NotNull XDMCPConfigElement xdmcpConfigElement,
                               @NotNull ColorSchemeElement colorSchemeElement,
                               @NotNull KeyboardMapElement keyboardMapElement,
                               @NotNull List<FontCollectionElement> fontCollectionElements,
                               @NotNull SystemMetrics systemMetrics) throws RXException, InvocationException;

    /**
     * Get a previously created session by ID.
     *
     * @param id
     * @return Session object for ID, or null.
     */
    @Nullable SessionForUser getSession(UUID id) throws InvocationException;

    /**
     * Get a the client connector returned by the previously created
     * session.
     * 
     * @param id The ID of the previously created session.
     * @return Client connector object for ID, or null.
     */
    @Nullable ClientConnectorForUser getClientConnector(UUID id) throws InvocationException;
    }
