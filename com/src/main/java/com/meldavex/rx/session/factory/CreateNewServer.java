package com.meldavex.rx.session.factory;

import com.meldavex.rx.identifiable.definition.ColorSchemeElement;
import com.meldavex.rx.identifiable.definition.KeyboardMapElement;
import com.meldavex.rx.identifiable.definition.XDMCPConfigElement;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.session.nio.XRequestEndPoint;
import com.meldavex.rx.xserver.dix.OriginatingDefaults;

import java.security.cert.X509Certificate;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;

/**
 * Creates a server for a remote session by sending the full session setup (session id, owner,
 * definition, XDMCP configuration, color scheme, keyboard map and defaults) to the component
 * factory once the forwarder server is listening.
 */
class CreateNewServer extends CreateServer {
	/** The unique identifier of the session. */
	private final UUID sessionId;
	/** The name of the session's owner. */
	private final String sessionOwnerName;
	/** The session's definition. */
	private final XSessionElement sessionDefinition;
	/** The XDMCP configuration definition. */
	private final XDMCPConfigElement xdmcpConfigElement;
	/** The color scheme definition. */
	private final ColorSchemeElement colorScheme;
	/** The keyboard map definition. */
	private final KeyboardMapElement keyboardMap;
	/** The originating defaults. */
	private final OriginatingDefaults originatingDefaults;

	/**
	 * Starts the process of creating a new server.
	 *
	 * @param sessionExecutor  The executor to use for the {@code RequestEndPoint}.
	 * @param serverExecutor   The executor used by the created {@code XCommonServerComponent}.
	 * @param forwarderServerChannelFactory The secure server channel factory for the forwarder.
	 * @param factoryCertificate The component factory certificate.
	 * @param factoryRootCertificate The component factory root certificate.
	 * @param factory          The component factory to use.
	 * @param serverIndex      The index of the server in the XRequestEndPoint.
	 * @param serverId         The unique identifier of the server.
	 * @param compress         Whether the communication between the server component and the request endpoint
	 *                         is compressed.
	 * @param sessionId        The unique identifier of the session.
	 * @param sessionOwnerName The name of the session's owner.
	 * @param sessionDefinition The session's definition.
	 * @param xdmcpConfigElement The XDMCP configuration definition.
	 * @param colorScheme      The color scheme definition
	 * @param keyboardMap      The keyboard map definition.
	 * @param originatingDefaults The originating defaults.
	 *
	 * @return The future that will eventually return the {@code XRequestEndPoint}.
	 */
	@NotNull
	public static ObservableFuture<XRequestEndPoint> submit (@NotNull final NioExecutor sessionExecutor,
	                                                         @NotNull final NioExecutor serverExecutor,
	                                   @NotNull final SessionForwarderServerChannelFactory forwarderServerChannelFactory,
	                                                      @NotNull final X509Certificate factoryCertificate,
	                                                      @NotNull final X509Certificate factoryRootCertificate,
	                                                      @NotNull final XServerComponentFactory factory,
	                                                      final int serverIndex,
	                                                      @NotNull final UUID serverId,
	                                                      final boolean compress,
	                                                      @NotNull final UUID sessionId,
	                                                      @NotNull final String sessionOwnerName,
	                                                      @NotNull final XSessionElement sessionDefinition,
	                                                      @NotNull final XDMCPConfigElement xdmcpConfigElement,
	                                                      @NotNull final ColorSchemeElement colorScheme,
	                                                      @NotNull final KeyboardMapElement keyboardMap,
	                                                      @NotNull final OriginatingDefaults originatingDefaults) {
		final CreateNewServer task = new CreateNewServer(sessionExecutor, serverExecutor,
		                                                 forwarderServerChannelFactory, factoryCertificate,
		                                                 factoryRootCertificate, factory, serverIndex, serverId,
		                                                 compress, sessionId, sessionOwnerName, sessionDefinition,
		                                                 xdmcpConfigElement, colorScheme, keyboardMap, originatingDefaults);
		// The task is its own future: it is returned right after submission, and run sets its
		// result or exception later on a background thread, so it is not done when this returns.
		backgroundExecutor.submit(task);
		return task;
	}

	/**
	 * Creates a new instance of the task.
	 *
	 * @param sessionExecutor  The executor to use for the {@code RequestEndPoint}.
	 * @param serverExecutor   The executor used by the created {@code XCommonServerComponent}.
	 * @param forwarderServerChannelFactory The secure server channel factory for the forwarder.
	 * @param componentFactoryCertificate The component factory certificate.
	 * @param componentFactoryRootCertificate The component factory root certificate.
	 * @param componentFactory The component factory to use.
	 * @param serverIndex      The index of the server in the XRequestEndPoint.
	 * @param serverId         The unique identifier of the server.
	 * @param compress         Whether the communication between the server component and the request endpoint
	 *                         is compressed.
	 * @param sessionId        The unique identifier of the session.
	 * @param sessionOwnerName The name of the session's owner.
	 * @param sessionDefinition The session's definition.
	 * @param xdmcpConfigElement The XDMCP configuration definition.
	 * @param colorScheme      The color scheme definition
	 * @param keyboardMap      The keyboard map definition.
	 * @param originatingDefaults The originating defaults.
	 */
	private CreateNewServer (@NotNull final NioExecutor sessionExecutor,
	                         @NotNull final NioExecutor serverExecutor,
	                         @NotNull final SessionForwarderServerChannelFactory forwarderServerChannelFactory,
	                         @NotNull final X509Certificate componentFactoryCertificate,
	                         @NotNull final X509Certificate componentFactoryRootCertificate,
	                         @NotNull final XServerComponentFactory componentFactory,
	                         final int serverIndex, @NotNull final UUID serverId, final boolean compress,
	                         @NotNull final UUID sessionId, @NotNull final String sessionOwnerName,
	                         @NotNull final XSessionElement sessionDefinition,
	                         @NotNull final XDMCPConfigElement xdmcpConfigElement,
	                         @NotNull final ColorSchemeElement colorScheme,
	                         @NotNull final KeyboardMapElement keyboardMap,
	                         @NotNull final OriginatingDefaults originatingDefaults) {
		// Image quality comes from the session definition here, whereas CreateNewServerForOwner
		// takes it as a parameter; it is used only by the local client-side forwarder.
		// LogManager.getLogger() with no argument names the logger after the calling class,
		// CreateNewServer.
		super(forwarderServerChannelFactory, componentFactoryCertificate, componentFactoryRootCertificate,
		      componentFactory, sessionExecutor, serverExecutor, serverIndex, serverId, compress,
		      sessionDefinition.getCompressImageQuality(), LogManager.getLogger());
		// These values are only held until connectToForwarderServer passes them to the component
		// factory; nothing else in this class reads them.
		this.sessionId = sessionId;
		this.sessionOwnerName = sessionOwnerName;
		this.sessionDefinition = sessionDefinition;
		this.xdmcpConfigElement = xdmcpConfigElement;
		this.colorScheme = colorScheme;
		this.keyboardMap = keyboardMap;
		this.originatingDefaults = originatingDefaults;
	}

	@NotNull
	@Override
	public String toString() {
		// Fixed name; it carries no session or server ids.
		return "CreateNewServer";
	}

	@Override
	protected void connectToForwarderServer(final ForwarderAddress forwarderAddress) throws RXException {
		try {
			// Called by CreateServer after the forwarder server is listening, with the address the
			// factory should connect back to. The definition is sent whole, so the remote side
			// also receives the compression quality read above.
			componentFactory.createServerForRemoteSession(forwarderAddress,
			                                              serverIndex, serverId, compress, sessionId,
			                                              sessionOwnerName, sessionDefinition, xdmcpConfigElement,
			                                              colorScheme, keyboardMap, originatingDefaults);
		} catch (final InvocationException e) {
			// Remote invocation failures become RXException tied to the component factory, which
			// run then reports through the future.
			throw RXException.create(e, componentFactory);
		}
	}
}
