/*
 * Picks and builds the object that creates X server endpoints for a session: either a local
 * factory wrapping an in-process component factory, or a remote one given a node location and
 * certificates. Callers get an instance from getInstance once, then call one of the two create
 * variants, each of which returns a future for the new server's XRequestEndPoint. The node
 * location is fixed at construction and only read afterwards.
 */
package com.meldavex.rx.session.factory;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.session.nio.XRequestEndPoint;
import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;

import java.security.cert.X509Certificate;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XServerFactory {

    public static XServerFactory getInstance(@Nullable NodeLocation componentFactoryLocation,
                                             @Nullable X509Certificate componentFactoryCertificate,
                                             @Nullable X509Certificate componentFactoryRootCertificate,
                                             XServerComponentFactory componentFactory,
                                             SessionForwarderServerChannelFactory forwarderChannelFactory)
            throws InvocationException
    {
        // When the ServerSockets system property is true, the local branch is never taken, even
        // for an in-process component factory.
        final boolean alwaysSockets = SystemProperties.ServerSockets.isTrue();
        // Example: with the property false and a LocalComponentFactory, local is true; with the
        // property true or any other factory type, local is false and the remote branch runs.
        final boolean local = !alwaysSockets && componentFactory instanceof LocalComponentFactory;

        if (local) {
            // The location and both certificate arguments are ignored on this path.
            return new LocalXServerFactory((LocalXServerComponentFactory) componentFactory);
        }
        else {
            // Each null location or certificate argument is replaced by the value the component
            // factory reports. The last argument is true only when the caller supplied both the
            // location and the client certificate, and the root certificate does not count. For
            // example, a given location with a null certificate passes false.
            return new RemoteXServerFactory(
                componentFactory,
                (componentFactoryLocation != null ? componentFactoryLocation : componentFactory.getNodeLocation()),
                (componentFactoryCertificate != null ? componentFactoryCertificate : componentFactory.getClientCertificate()),
                (componentFactoryRootCertificate != null ? componentFactoryRootCertificate : componentFactory.getClientRootCertificate()),
                forwarderChannelFactory,
                (componentFactoryLocation != null & componentFactoryCertificate != null));
        }
    }

    /**
     * Skips the property check, so this overload yields a local factory even when the
     * ServerSockets property is true.
     */
    public static XServerFactory getInstance(LocalXServerComponentFactory componentFactory) {
        return new LocalXServerFactory(componentFactory);
    }

    /**
     * Set once by the subclass through the constructor and exposed read-only.
     */
    private final NodeLocation nodeLocation;

    protected XServerFactory(NodeLocation nodeLocation) {
        this.nodeLocation = nodeLocation;
    }

    public NodeLocation getNodeLocation() {
        return nodeLocation;
    }


    /**
     * Returns a future instead of the endpoint itself, so callers act on its completion. Session,
     * XDMCP, color scheme, keyboard map and defaults data are passed through to the subclass.
     */
    public abstract ObservableFuture<XRequestEndPoint> create(@NotNull final NioExecutor sessionExecutor,
                                                              @NotNull final NioExecutor localExecutor,
                                                              final int serverId, @NotNull final UUID sessionId, final boolean useMitShmExt,
                                                              @NotNull final UUID ownerId, @NotNull final String user,
                                                              @NotNull final XSessionElement sessionData,
                                                              @NotNull final XDMCPConfigElement xdmcpConfig,
                                                              @NotNull final ColorSchemeElement colorScheme,
                                                              @NotNull final KeyboardMapElement keyboardMap,
                                                              @NotNull final OriginatingDefaults originatingDefaults);

    /**
     * Variant taking a user name and password, an image quality value and a certificate byte array
     * in place of the session configuration elements.
     */
    public abstract ObservableFuture<XRequestEndPoint> create(final NioExecutor sessionExecutor, final NioExecutor localExecutor,
                                                              final int serverId, final UUID sessionId, final UUID ownerId,
                                                              final String userName, final String userPassword, final boolean useMitShmExt,
                                                              final int compressionImageQuality, final byte[] certificates);
}
