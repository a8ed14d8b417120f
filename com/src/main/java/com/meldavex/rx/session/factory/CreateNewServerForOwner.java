package com.meldavex.rx.session.factory;

import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;
import com.meldavex.rx.rmi2.InvocationException;
import com.meldavex.rx.session.nio.XRequestEndPoint;

import java.security.cert.X509Certificate;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;

/**
 * Creates a server for a remote session using only the server index, id and compression flag;
 * unlike CreateNewServer, no session definition, owner, keyboard map or color scheme is sent.
 */
@SuppressWarnings("unused")
class CreateNewServerForOwner extends CreateServer {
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
	 * @param compressionImageQuality Controls image quality when compression is used.  See
	 *                         {@code XSessionElement} for valid values.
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
			                                                 final int compressionImageQuality) {
		final CreateNewServerForOwner task =
											new CreateNewServerForOwner(sessionExecutor, serverExecutor,
		                                                 forwarderServerChannelFactory, factoryCertificate,
		                                                 factoryRootCertificate, factory, serverIndex, serverId,
		                                                 compress, compressionImageQuality);
		// Returned before run has executed; the result or exception arrives later through the task
		// itself.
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
	 * @param compressionImageQuality Controls image quality when compression is used.  See
	 *                         {@code XSessionElement} for valid values.
	 */
	private CreateNewServerForOwner (@NotNull final NioExecutor sessionExecutor,
	                                 @NotNull final NioExecutor serverExecutor,
	                                 @NotNull final SessionForwarderServerChannelFactory
			                                 forwarderServerChannelFactory,
	                                 @NotNull final X509Certificate componentFactoryCertificate,
	                                 @NotNull final X509Certificate componentFactoryRootCertificate,
	                                 @NotNull final XServerComponentFactory componentFactory,
	                                 final int serverIndex, @NotNull final UUID serverId, final boolean compress,
	                                 final int compressionImageQuality) {
		// The image quality is supplied by the caller here and is passed only to the local
		// client-side forwarder, never to the component factory.
		super(forwarderServerChannelFactory, componentFactoryCertificate, componentFactoryRootCertificate,
		      componentFactory, sessionExecutor, serverExecutor, serverIndex, serverId, compress,
		      compressionImageQuality, LogManager.getLogger());
	}

	@NotNull
	@Override
	public String toString() {
		// Fixed name; it carries no server id.
		return "CreateNewServerForOwner";
	}

	@Override
	protected void connectToForwarderServer(final ForwarderAddress forwarderAddress) throws RXException {
		try {
			// Runs after the forwarder server is listening. compressionImageQuality is not part of
			// this call, so this request tells the remote side only the compress flag.
			componentFactory.createServerForRemoteSessionByOwner(forwarderAddress, serverIndex, serverId, compress);
		} catch (final InvocationException e) {
			// Remote invocation failures become RXException so run reports them through the future
			// like any other connection failure.
			throw RXException.create(e, componentFactory);
		}
	}
}
