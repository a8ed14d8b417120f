/*
 * Re-declares every SessionForUser operation with the same signature but without
 * InvocationException, so an in-process caller only has to handle RXException. The interface is
 * marked as not remotable, and SessionForUserTearOff is the implementation given alongside it.
 */
package com.meldavex.rx.service.node.xsession;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.ServiceInterface;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.xconnector.ClientConnectorLocation;
import com.meldavex.rx.session.factory.ClientConnectorComponentFactory;
import com.meldavex.rx.session.factory.XServerComponentFactory;

import java.security.cert.X509Certificate;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Local (non-remotable) variant of {@link SessionForUser} whose methods do not throw
 * {@link com.meldavex.rx.rmi2.InvocationException}.
 */
@ServiceInterface(remotable=false)
public interface LocalSessionForUser extends SessionForUser
{
    /**
     * Get the id of the session.
     * @return  id of the session
     */
    @Override
    UUID getId();

    /**
     * Get the location of the session.
     * @return  the location
     */
    @Override
    SessionLocation getLocation();

    /**
     * Start this remote session.
     *
     * @throws  RXException             if the session cannot be started.
     */
    @Override
    void start() throws RXException;

    /**
     * In SessionForUserTearOff, only the session owner may call this. It builds an XServerFactory
     * from the factory node location, its TLS certificate and root certificate and the component
     * factory. It then passes the trace file name and server id, either of which may be null, to
     * the session along with the caller's id and name.
     */
    @Override
    UUID joinStartTakeXDMCP(@Nullable String traceFileName, @Nullable UUID serverId, NodeLocation factoryNodeLocation,
                       X509Certificate factoryNodeTlsCertificate,
                       X509Certificate factoryNodeTlsRootCertificate,
                       XServerComponentFactory componentFactory ) throws RXException;
    /**
     * Reset this remote session.
     *
     * @throws  RXException             if the session cannot be reset.
     */
    @Override
    void reset() throws RXException;

    /**
     * Have an X Server join this X11 session.
     *
     * @param   componentFactory                how to make the X Server
     *
     * @return  the Server ID for this Server
     *
     * @throws  RXException             if the Server cannot be created
     */
    @Override
    UUID join( XServerComponentFactory componentFactory ) throws RXException;

    /**
     * Have an X Server leave an X11 session.
     *
     * @param   serverId                ID of the Server
     *
     * @throws  RXException             if the Server cannot be stopped
     */
    @Override
    void leave( UUID serverId ) throws RXException;

    /**
     * Shutdown the session associated with this remote.
     * <p>
     * No remote calls to this remote will work afterwards as the underlying session is
     * no longer valid.
     * </p>
     *
     * @throws  RXException     if the session cannot be shutdown cleanly.
     */
    @Override
    void shutdown() throws RXException;

    /**
     * Change the controlling X Server for an X11 Session.
     *
     * @param   serverId                ID of the Server
     *
     * @throws  RXException             if the controlling server cannot be changed
     */
    @Override
    void changeControllingXServer( UUID serverId ) throws RXException;

    /**
     * Start tracing messages sent over this session.
     *
     * @param   traceFileName           file name to be used for tracing
     *
     * @throws  RXException             if the protocol tracing cannot be started
     */
    @Override
    void startTrace( String traceFileName ) throws RXException;

    /**
     * Stop tracing messages sent over this session.
     *
     * @throws  RXException             if the protocol tracing cannot be stopped
     */
    @Override
    void stopTrace() throws RXException;

    /**
     * Log the session's state.
     *
     * @throws  RXException             if the state cannot be logged
     */
    @Override
    void logState() throws RXException;

    /**
     * In SessionForUserTearOff, this is rejected with PermissionDeniedError unless the caller
     * holds the owner principal.
     */
    @Override
    void startXDMCP() throws RXException;

    /**
     * This is the host-name lookup. Unlike the factory overload below, SessionForUserTearOff
     * performs no principal check for it.
     */
    @Override
    ClientConnectorLocation getClientConnectorLocation( String hostName ) throws RXException;

    /**
     * In SessionForUserTearOff, only the owner may call this. Any InvocationException raised while
     * wrapping the component factory is turned into an RXException so this signature holds.
     */
    @Override
    ClientConnectorLocation getClientConnectorLocation( ClientConnectorComponentFactory componentFactory ) throws RXException;
}
