/*
 * Opens a non-blocking server socket, configures and binds it, then wraps it through
 * TcpServerChannelFactory with the given decorator factory. execute runs this work synchronously
 * and requires the caller to already be on the executor thread. submit queues the same call on the
 * executor and returns a future tied to it. Creation, configuration and bind failures close the
 * socket before the exception is rethrown.
 */
package com.meldavex.rx.nio.channel.tcp;

import com.meldavex.rx.nio.NioCloser;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.channel.NioChannelDecoratorFactory;
import com.meldavex.rx.nio.channel.NioChannelFuture;
import com.meldavex.rx.nio.channel.NioServerChannel;
import com.meldavex.rx.nio.channel.ServerSocketConfigurator;
import com.meldavex.rx.nio.channel.exception.BindException;
import com.meldavex.rx.nio.channel.exception.NioException;
import com.meldavex.rx.nio.channel.exception.ServerSocketCreationException;
import com.meldavex.rx.nio.channel.exception.SocketConfigurationException;
import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.nio.executor.ObservableFuture;

import java.io.IOException;
import java.net.SocketException;
import java.nio.channels.ServerSocketChannel;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public final class CreateTcpServerChannel implements Callable<NioServerChannel> {
	public static NioServerChannel execute(@NotNull final NioExecutor executor,
									   final NioChannelAddress address,
									   final ServerSocketConfigurator socketConfigurator,
									   final NioChannelDecoratorFactory channelDecoratorFactory,
									   final Logger logger) throws NioException {
		// Fails instead of running when called from another thread; submit is the route for such
		// callers.
		executor.verifyExecutorThread();

		final CreateTcpServerChannel callable = new CreateTcpServerChannel(executor, address, socketConfigurator, channelDecoratorFactory, logger);

		return callable.call();
	}

	public static NioChannelFuture<NioServerChannel> submit(final NioExecutor executor,
	                                                        final NioChannelAddress address,
	                                                        final ServerSocketConfigurator socketConfigurator,
	                                                        final NioChannelDecoratorFactory channelDecoratorFactory,
	                                                        final Logger logger) {
		final CreateTcpServerChannel callable = new CreateTcpServerChannel(executor, address, socketConfigurator, channelDecoratorFactory, logger);
		// call() runs on the executor, and its result or exception reaches the caller through the
		// returned future.
		final ObservableFuture<NioServerChannel> future = executor.submit(callable);
		return new NioChannelFuture<NioServerChannel>(future, executor);
	}

	private final NioExecutor executor;
	private final NioChannelAddress address;
	private final ServerSocketConfigurator socketConfigurator;
	private final NioChannelDecoratorFactory channelDecoratorFactory;
	private final Logger logger;

	private CreateTcpServerChannel(final NioExecutor executor,
						    final NioChannelAddress address,
						    final ServerSocketConfigurator socketConfigurator,
						    final NioChannelDecoratorFactory channelDecoratorFactory,
						    final Logger logger) {
		this.executor = executor;
		this.address = address;
		this.socketConfigurator = socketConfigurator;
		this.channelDecoratorFactory = channelDecoratorFactory;
		this.logger = logger;
	}

	@Override
	public NioServerChannel call() throws NioException {
		// Starts null so the shared catch below sees whatever was opened before the failure.
		ServerSocketChannel serverSocketChannel = null;

		try {
			logger.debug("Creating server: {}", address);

			try {
				serverSocketChannel = ServerSocketChannel.open();
				serverSocketChannel.configureBlocking(false);
				socketConfigurator.configure(serverSocketChannel.socket());
			}
			catch (SocketException e) {
				// SocketException from open or configure becomes SocketConfigurationException; any
				// other IOException becomes ServerSocketCreationException.
				throw new SocketConfigurationException(e);
			}
			catch (IOException e) {
				throw new ServerSocketCreationException(e);
			}

			try {
				// Bind comes after configure, so the configurator's socket settings are in place
				// before the socket is bound.
				serverSocketChannel.socket().bind(address.getInetSocketAddress());
			}
			catch (IOException e) {
				throw new BindException(e, address);
			}

			// The decorator factory is passed on to the server channel factory rather than applied
			// here; nothing is decorated at creation.
			final TcpServerChannelFactory tcpServerChannelFactory = TcpServerChannelFactory.getInstance(channelDecoratorFactory);
			final NioServerChannel tcpServerChannel = tcpServerChannelFactory.create(executor, serverSocketChannel, socketConfigurator);

			return tcpServerChannel;
		}
		catch (BindException | ServerSocketCreationException | SocketConfigurationException e) {
			// The socket opened above is closed, then the same exception is rethrown unchanged.
			NioCloser.close(serverSocketChannel);
			throw e;
		}
	}
}
