package com.meldavex.rx.service.node.xsession;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.rmi2.TearOff;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.xconnector.ClientConnectorLocation;
import com.meldavex.rx.session.factory.ClientConnectorComponentFactory;
import com.meldavex.rx.session.factory.XServerComponentFactory;

import java.security.cert.X509Certificate;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Interface for a user to access the session remotely.
 */
public interface SessionForUser extends TearOff
{
    /**
     * Get the id of the session.
     *
     * @throws  InvocationException     if the RMI invocation fails
     * @return  id of the session
     */
    UUID getId() throws InvocationException;

    /**
     * Get the location of the session.
     *
     * @throws  InvocationException     if the RMI invocation fails
     *
     * @return  the location
     */
    SessionLocation getLocation() throws InvocationException;

    /**
     * Start this remote session.
     *
     * @throws  InvocationException     if the RMI invocation fails
     * @throws  RXException             if the session cannot be started.
     */
    void start() throws InvocationException, RXException;

    /**
     * Have an X Server join this session and start XDMCP.
     *
     * @return  the Server ID for this Server
     *
     * @throws  InvocationException     if the RMI invocation fails
     * @throws  RXException             if the Server cannot be created or joined.
     */
    UUID joinStartTakeXDMCP(@Nullable String traceFileName, @Nullable UUID serverId, NodeLocation factoryNodeLocation,
                       X509Certificate factoryNodeTlsCertificate,
                       X509Certificate factoryNodeTlsRootCertificate,
                       XServerComponentFactory componentFactory ) throws InvocationException, RXException;
    /**
     * Reset this remote session.
     *
     * @throws  InvocationException     if the RMI invocation fails
     * @throws  RXException             if the session cannot be reset.
     */
    void reset() throws InvocationException, RXException;

    /**
     * Have an X Server join this X11 session.
     *
     * @param   componentFactory                how to make the X Server
     *
     * @return  the Server ID for this Server
     *
     * @throws  InvocationException     if the RMI invocation fails
     * @throws  RXException             if the Server cannot be created
     */
    UUID join( XServerComponentFactory componentFactory ) throws InvocationException, RXException;

    /**
     * Have an X Server leave an X11 session.
     *
     * @param   serverId                ID of the Server
     *
     * @throws  InvocationException     if the RMI invocation fails
     * @throws  RXException             if the Server cannot be stopped
     */
    void leave( UUID serverId ) throws InvocationException, RXException;

    /**
     * Shutdown the session associated with this remote.
     * <p>
     * No remote calls to this remote will work afterwards as the underlying session is
     * no longer valid.
     * </p>
     *
     * @throws  InvocationException     if the RMI invocation fails
     * @throws  RXException     if the session cannot be shutdown cleanly.
     */
    void shutdown() throws InvocationException, RXException;

    /**
     * Change the controlling X Server for an X11 Session.
     *
     * @param   serverId                ID of the Server
     *
     * @throws  InvocationException     if the RMI invocation fails
     * @throws  RXException             if the controlling server cannot be changed
     */
    void changeControllingXServer( UUID serverId ) throws InvocationException, RXException;

    /**
     * Start tracing messages sent over this session.
     *
     * @param   traceFileName           file name to be used for tracing
     *
     * @throws  InvocationException     if the RMI invocation fails
     * @throws  RXException             if the protocol tracing cannot be started
     */
    void startTrace( String traceFileName ) throws InvocationException, RXException;

    /**
     * Stop tracing messages sent over this session.
     *
     * @throws  InvocationException     if the RMI invocation fails
     * @throws  RXException             if the protocol tracing cannot be stopped
     */
    void stopTrace() throws InvocationException, RXException;

    /**
     * Log the session's state.
     *
     * @throws  InvocationException     if the RMI invocation fails
     * @throws  RXException             if the state cannot be logged
     */
    void logState() throws InvocationException, RXException;

    /**
     * Start XDMCP for this session.
     *
     * @throws  InvocationException     if the RMI invocation fails
     * @throws  RXException             if XDMCP cannot be started
     */
    void startXDMCP() throws InvocationException, RXException;

    /**
     * Get the {@link ClientConnectorLocation} for this remote's session.
     *
     * @param   host                        host the client is connecting from
     *
     * @return  the {@link ClientConnectorLocation}.
     *
     * @throws  InvocationException         if the RMI invocation fails
     * @throws  RXException                 if the connectors cannot be created
     */
    ClientConnectorLocation getClientConnectorLocation( String host ) throws InvocationException, RXException;

    /**
     * Get the {@link ClientConnectorLocation} of a connector made by the given factory for this session.
     *
     * @param   componentFactory                how to make the ClientConnector
     *
     * @return  the {@link ClientConnectorLocation}
     *
     * @throws  InvocationException         if the RMI invocation fails
     * @throws  RXException                 if the connector cannot be created
     */
    ClientConnectorLocation getClientConnectorLocation( ClientConnectorComponentFactory componentFactory ) throws InvocationException, RXException;

}
