/*
 * Serves one session owner's remote X server requests, and for some sessions builds an X server
 * ahead of time so it is ready when the owner asks for one. For sessions whose persistence is
 * FAULT_TOLERANCE or HIGH_LATENCY_PERFORMANCE, the constructor gives the server a random ID and
 * submits its construction for display 1 to the repository's scheduled executor. The pending
 * result is kept in an atomic reference. createServerForRemoteSessionByOwner takes that result at
 * most once; it uses the ready server only when the requested ID matches and the build produced a
 * server. Every other case goes to ServerManager with the session settings stored here.
 */
package com.meldavex.rx.service.node;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.identifiable.repository.RepositoryScheduledExecutorService;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.rmi2.InvocationEndPoint;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.node.xserver.ServerManager;
import com.meldavex.rx.service.node.xsession.SessionForUser;
import com.meldavex.rx.session.factory.ForwarderAddress;
import com.meldavex.rx.session.factory.ForwarderChannelFactory;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;
import com.meldavex.rx.xserver.dix.XServer;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class XServerComponentFactoryForOwnerService extends XServerComponentFactoryService
{
    private static final Logger logger = LogManager.getLogger();

    private final UUID sessionId;
    private final String sessionOwnerName;
    private final XSessionElement sessionDefinition;
    private final XDMCPConfigElement xdmcpConfigElement;
    private final ColorSchemeElement colorScheme;
    private final KeyboardMapElement keyboardMap;
    private final OriginatingDefaults originatingDefaults;

    /**
     * Null for every other persistence mode, so the ID comparison in
     * createServerForRemoteSessionByOwner can never match for those sessions.
     */
    @Nullable private final UUID     prebuiltServerID;
    /**
     * Holds the pending pre-build, or null when none was started or it has already been taken, so
     * only one request can receive the pre-built server.
     */
    private final AtomicReference<Future<XServer>> xServerFutureRef;

    //========================================================================

    public static XServerComponentFactoryForOwnerService start(
        @NotNull final SessionForUser sessionService,
        @NotNull final UUID           sessionId,
        @NotNull final String         sessionOwnerName,
        @NotNull final XSessionElement sessionDefinition,
        @NotNull final XDMCPConfigElement xdmcpConfigElement,
        @NotNull final ColorSchemeElement  colorScheme,
        @NotNull final KeyboardMapElement    keyboardMap,
        @NotNull final OriginatingDefaults originatingDefaults,
        @NotNull final Node                       serverNode)
    {
        // The client endpoint comes from the session service, while the node supplies the
        // location, server manager and forwarder factory that the base class keeps.
        final XServerComponentFactoryForOwnerService service =
            new XServerComponentFactoryForOwnerService(InvocationEndPointFactory.getClientForService(sessionService),
                    sessionId,sessionOwnerName,sessionDefinition,xdmcpConfigElement,colorScheme,keyboardMap,originatingDefaults,
                    serverNode.getLocation(), serverNode.getServerManager(), serverNode.getForwarderChannelFactory());

        // Export runs after the constructor returns, so for the two persistence modes the
        // pre-build may already be running on the executor by then.
        service.export();

        return service;
    }

    //========================================================================

    private XServerComponentFactoryForOwnerService(
        final InvocationEndPoint clientEndPoint,
        final UUID               sessionId,
        final String             sessionOwnerName,
        final XSessionElement    sessionDefinition,
        final XDMCPConfigElement xdmcpConfigElement,
        final ColorSchemeElement colorScheme,
        final KeyboardMapElement keyboardMap,
        final OriginatingDefaults originatingDefaults,
        final NodeLocation nodeLocation,
        final ServerManager serverManager,
        final ForwarderChannelFactory forwarderChannelFactory)
    {
        super(clientEndPoint, nodeLocation, serverManager, forwarderChannelFactory);

        this.sessionId = sessionId;
        this.sessionOwnerName = sessionOwnerName;
        this.sessionDefinition = sessionDefinition;
        this.xdmcpConfigElement = xdmcpConfigElement;
        this.colorScheme = colorScheme;
        this.keyboardMap = keyboardMap;
        this.originatingDefaults = originatingDefaults;

        //-----------------------------------------------------------

        this.xServerFutureRef = new AtomicReference<>(null);

        // Only these two persistence modes pay for building a server up front; every other mode
        // leaves both the ID and the future reference null.
        switch (sessionDefinition.getSessionPersistence())
        {
        case FAULT_TOLERANCE         :
        case HIGH_LATENCY_PERFORMANCE:
            // The ID is fixed before submission so that the background build and the later
            // equality check in createServerForRemoteSessionByOwner use the same value.
            this.prebuiltServerID = UUID.randomUUID();

            // prep the server instance
            xServerFutureRef.set(
                RepositoryScheduledExecutorService.getInstance().submit(
                    new Callable<XServer>() {
                        @Override
                        public XServer call() throws Exception {
                            try {
                                // display 1

                                final XServer result;

                                // Display index 1 is passed as the server index for the pre-built
                                // server.
                                result =
                                    serverManager.constructXServerForRemoteSession(
                                        1, prebuiltServerID, sessionId, sessionOwnerName, sessionDefinition,
                                        xdmcpConfigElement, colorScheme, keyboardMap, originatingDefaults);

                                logger.info("Finished pre-build of X server");

                                return result;
                            }
                            catch (RXException e) {
                                logger.error("Failed to pre-create a local XServer object", e);
                                // Returning null instead of rethrowing lets the future complete
                                // normally; the consumer treats null as a failed pre-build and
                                // builds a server the regular way.
                                return null;
                            }
                        }
                    }));
            break;
        default:
            this.prebuiltServerID = null;
            break;
        }
    }

    //------------------------------------------------------------------------

    @Nullable public UUID getPrebuiltServerID()
    {
        return prebuiltServerID;
    }

    //------------------------------------------------------------------------

    @Override
    public void createServerForRemoteSessionByOwner(final ForwarderAddress forwarderAddress,
                                                    final int              serverIndex,
                                                    final UUID             serverId, final boolean compress)
        throws RXException
    {
        try {
            // The reference is cleared before the ID is checked, so a request with any other ID
            // also discards the pre-build, and later matching requests take the regular path.
            final Future<XServer> future = xServerFutureRef.getAndSet(null);

            if ((future != null) && serverId.equals(prebuiltServerID)) {
                // Blocks until the background build finishes if it is still running; an exception
                // other than RXException thrown inside it arrives here as ExecutionException.
                final XServer xserver = future.get();

                // a failed pre-build yields null; fall back to the regular path
                if (xserver != null) {
                    // The pre-built server only gets its forwarder connection now; the thread
                    // suffix is derived from the definition name, owner, session ID and the
                    // requested server index.
                    serverManager.hookXServerToRemoteSession(forwarderChannelFactory, forwarderAddress,
                                                             compress, xserver, serverIndex,
                                                             ServerManager.getServerThreadSuffix(sessionDefinition.getName(), sessionOwnerName, sessionId, serverIndex));

                    // The headless flag is cleared only after the server has been hooked to the
                    // remote session.
                    xserver.setHeadless(false);

                    return;
                }
            }

        } catch (InterruptedException | ExecutionException e) {
            // After logging, control falls through to the regular path below, so a failed wait
            // still yields a server when ServerManager can build one.
            logger.error("Failed to pre-create an XServer", e);
        }

        // regular path...
        //
        serverManager.createServerForRemoteSession(forwarderChannelFactory, forwarderAddress,
                                                   serverIndex, serverId, compress, sessionId,
                                                   sessionOwnerName, sessionDefinition,
                                                   xdmcpConfigElement, colorScheme, keyboardMap,
                                                   originatingDefaults);
    }
}
