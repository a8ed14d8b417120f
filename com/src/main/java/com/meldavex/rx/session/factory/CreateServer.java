package com.meldavex.rx.session.factory;

import com.meldavex.rx.identifiable.definition.RxPrincipal;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.messages.service.SessionConnectionError;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.channel.NioServerChannel;
import com.meldavex.rx.nio.executor.AsyncTask;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.rmi2.ContextData;
import com.meldavex.rx.rmi2.InvocationClient;
import com.meldavex.rx.rmi2.InvocationEndPointFactory;
import com.meldavex.rx.service.node.location.NodeLocation;
import com.meldavex.rx.service.security.ServerCertConstraintsFactory;
import com.meldavex.rx.service.security.TrustManagerFactory;
import com.meldavex.rx.session.forwarder.ClientSideForwarder;
import com.meldavex.rx.session.nio.XInputBuffer;
import com.meldavex.rx.session.nio.XOutputBuffer;
import com.meldavex.rx.session.nio.XRequestEndPoint;
import com.meldavex.rx.util.Closer;
import com.meldavex.rx.util.NamedThreadFactory;
import com.meldavex.rx.util.RXFuture;
import com.meldavex.rx.util.StaticExecutorService;
import com.meldavex.rx.util.threadpool.ThreadPoolExecutorFactory;

import java.net.InetAddress;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Base task for creating a server: listen on a forwarder server, ask the component factory to
 * connect back, accept that connection, then build a ClientSideForwarder on it as the future's
 * result. Subclasses supply only the connect-back request.
 */
abstract class CreateServer extends AsyncTask<XRequestEndPoint> implements Runnable {
	/** The executor to use when waiting for a connection. */
	protected static StaticExecutorService backgroundExecutor = new StaticExecutorService() {
		protected ExecutorService create () {
			final NamedThreadFactory threadFactory = new NamedThreadFactory("RemoteXServerEndPointFactory", false);
			// A SynchronousQueue holds no tasks, so each submission is handed straight to a
			// thread; the Integer.MAX_VALUE limit lets the thread count grow with the number of
			// servers being created at once, since each run blocks while it waits.
			final ExecutorService execService =
					ThreadPoolExecutorFactory.build(0, Integer.MAX_VALUE, 0, TimeUnit.SECONDS,
					                                new SynchronousQueue<Runnable>(),
					                                threadFactory, false);
			return execService;
		}
	};

	/** The factory for the secure server channels used by the forwarder. */
	protected final SessionForwarderServerChannelFactory forwarderServerChannelFactory;

	/** The component factory certificate. */
	protected final X509Certificate componentFactoryCertificate;

	/** The component factory root certificate. */
	protected final X509Certificate componentFactoryRootCertificate;

	/** The component factory. */
	protected final XServerComponentFactory componentFactory;

	/** The executor used by the server component. */
	protected final NioExecutor serverExecutor;

	/** The index of the server in the request endpoint. */
	protected final int serverIndex;

	/** The unique identifier of the server. */
	protected final UUID serverId;

	/** Indicates whether the server should compress its communication with the request endpoint. */
	protected final boolean compress;

	/** Controls image quality when compression is used. */
	protected final int compressionImageQuality;

	/**
	 * Creates a new instance of the task.
	 *
	 * @param forwarderServerChannelFactory The secure server channel factory for the forwarder.
	 * @param componentFactoryCertificate The component factory certificate.
	 * @param componentFactoryRootCertificate The component factory root certificate.
	 * @param componentFactory The component factory to use.
	 * @param sessionExecutor  The executor to use for the {@code RequestEndPoint}.
	 * @param serverExecutor   The executor used by the created {@code XCommonServerComponent}.
	 * @param serverIndex      The index of the server in the XRequestEndPoint.
	 * @param serverId         The unique identifier of the server.
	 * @param compress         Whether the communication between the server component and the request endpoint
	 *                         is compressed.
	 * @param compressionImageQuality Controls image quality when compression is used.  See
	 *                         {@code XSessionElement} for valid values.
	 * @param logger           The logger to use.
	 */
	@SuppressWarnings("ConstructorWithTooManyParameters")
	protected CreateServer (final SessionForwarderServerChannelFactory forwarderServerChannelFactory,
	                        final X509Certificate componentFactoryCertificate,
	                        final X509Certificate componentFactoryRootCertificate,
	                        final XServerComponentFactory componentFactory, final NioExecutor sessionExecutor,
	                        final NioExecutor serverExecutor, final int serverIndex, final UUID serverId,
	                        final boolean compress, final int compressionImageQuality, final Logger logger) {
		super(sessionExecutor, logger);
		this.forwarderServerChannelFactory = forwarderServerChannelFactory;
		this.componentFactoryCertificate = componentFactoryCertificate;
		this.componentFactoryRootCertificate = componentFactoryRootCertificate;
		this.componentFactory = componentFactory;
		this.serverExecutor = serverExecutor;
		this.serverIndex = serverIndex;
		this.serverId = serverId;
		this.compress = compress;
		this.compressionImageQuality = compressionImageQuality;
	}

	@Override
	@SuppressWarnings("ThrowablePrintedToSystemOut")
	public void run () {
		ForwarderServer server = null;
		NioChannel channel = null;
		try {
			server = startForwarderServer();
			channel = connectToForwarderServer(server);
			// Order matters: the channel is moved to serverExecutor before the forwarder is built,
			// because createClientSideForwarder runs on the channel's own executor.
			channel.setExecutor(serverExecutor);
			final ClientSideForwarder forwarder = createClientSideForwarder(channel);
			setResult(forwarder);
		} catch (final RXException e) {
			setException(e);
			Closer.close(channel);
		} catch (final RuntimeException e) {
			setException(e);
			Closer.close(channel);
		} catch (@SuppressWarnings("ErrorNotRethrown") final Error e) {
			setException(e);
			Closer.close(channel);
		} finally {
			// The forwarder server is shut down on success too; this task uses it only to accept
			// the one connection.
			if (server != null) {
				server.shutdown();
			}
		}
	}

	@NotNull
	private ForwarderServer startForwarderServer () throws RXException {
		// Drops the first three characters of the subject DN, so "CN=node1" gives "node1"; a DN
		// with further parts keeps them, and one shorter than three characters throws, which run
		// reports as a failure.
		final String identity = componentFactoryCertificate.getSubjectDN().getName().substring(3);
		final X509CertSelector constraints = ServerCertConstraintsFactory.getInstance().create(RxPrincipal.fromIdentityString(identity));

		final TrustManager trustManager =
				TrustManagerFactory.getInstance().create(componentFactoryRootCertificate, constraints);

		final NioServerChannel serverChannel = forwarderServerChannelFactory.listen(executor, trustManager);
		final NodeLocation serverLocation = forwarderServerChannelFactory.getLocation();
		final X509Certificate serverCertificate = forwarderServerChannelFactory.getCertificate();
		final ContextData contextData = new ContextData();
		// The server id and index travel as strings, e.g. index 2 becomes "2".
		contextData.setProperty("CreateServer.serverID", serverId.toString());
		contextData.setProperty("CreateServer.serverIndex", "" + serverIndex);
		return new ForwarderServer(executor, serverChannel, serverLocation, serverCertificate, contextData);
	}

	private NioChannel connectToForwarderServer (final ForwarderServer server) throws RXException {
		final InvocationClient invocationClient = InvocationEndPointFactory.getClientForService(componentFactory);
		final NioChannelAddress invocationAddress = invocationClient.getLocalAddress();
		// The forwarder address is chosen using the local address of the invocation link to the
		// component factory, or null when that client reports none.
		final InetAddress localClientAddress = (invocationAddress != null) ? invocationAddress.getInetAddress() : null;
		final ForwarderAddress forwarderAddress = server.getForwarderAddress(localClientAddress);

		// The listener is already running, so the factory's connect-back has something to reach
		// before getConnection is asked for the channel.
		connectToForwarderServer(forwarderAddress);

		final NioChannel channel = server.getConnection();
		// No connection from the factory is reported as SessionConnectionError naming the primary
		// forwarder address.
		if (channel == null) {
			throw new RXException(new SessionConnectionError(forwarderAddress.getAddress().getAbbreviatedAddress()));
		}
		return channel;
	}

	/**
	 * Makes a request to the component factory to connect back to the forwarder server.
	 *
	 * @param forwarderAddress The forwarder server address used for the connection.
	 * @throws RXException If there is an error connecting to the forwarder server.
	 */
	protected abstract void connectToForwarderServer (final ForwarderAddress forwarderAddress)
			throws RXException;

	private ClientSideForwarder createClientSideForwarder (final NioChannel channel) throws RXException {
		// Builds the forwarder on the channel's executor, serverExecutor by now, and blocks until
		// it returns; each forwarder gets new input and output buffers.
		return RXFuture.submitAndWait(channel.getExecutor(), new Callable<ClientSideForwarder>() {
			public ClientSideForwarder call () {
				return ClientSideForwarder.forwardToServerFactory.create(serverIndex, channel,
				                                                         new XInputBuffer(), new XOutputBuffer(),
				                                                         compress, compressionImageQuality);
			}
		});
	}
}
