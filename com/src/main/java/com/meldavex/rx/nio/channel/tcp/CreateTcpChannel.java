/*
 * Opens a non-blocking TCP client connection on an NioExecutor thread and completes an AsyncTask
 * with the connected channel, wrapped by the decorator factory in client mode. submit builds the
 * task, starts it and returns a future tied to the executor. execute moves onto the executor
 * thread if needed, and executeImpl then opens and configures the socket and starts the connect.
 * If the connect completes at once, the connector runs immediately; otherwise it is registered
 * with the executor, which calls it back so connect() can try finishConnect. Each failure closes
 * the socket and completes the task through setException.
 */
package com.meldavex.rx.nio.channel.tcp;

import com.meldavex.rx.nio.NioCloser;
import com.meldavex.rx.nio.channel.ChannelConnector;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.channel.NioChannelDecoratorFactory;
import com.meldavex.rx.nio.channel.NioChannelFuture;
import com.meldavex.rx.nio.channel.SocketConfigurator;
import com.meldavex.rx.nio.channel.exception.ClientSocketCreationException;
import com.meldavex.rx.nio.channel.exception.HostConnectionRefusedException;
import com.meldavex.rx.nio.channel.exception.NioException;
import com.meldavex.rx.nio.channel.exception.SocketConfigurationException;
import com.meldavex.rx.nio.executor.AsyncTask;
import com.meldavex.rx.nio.executor.NioExecutor;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SocketChannel;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public final class CreateTcpChannel extends AsyncTask<NioChannel> {
	@NotNull
	public static NioChannelFuture<NioChannel> submit(final NioExecutor executor,
	                                                  final NioChannelAddress address,
	                                                  final SocketConfigurator socketConfigurator,
	                                                  final NioChannelDecoratorFactory channelDecoratorFactory,
	                                                  final Logger logger) {
		// When called on the executor thread the connect attempt runs synchronously here, so the
		// task may already hold a result or exception before the future wraps it.
		final CreateTcpChannel createChannel = new CreateTcpChannel(executor, address, socketConfigurator, channelDecoratorFactory, logger);

		createChannel.execute();

		return new NioChannelFuture<NioChannel>(createChannel, executor);
	}

	private final NioChannelAddress address;
	private final SocketConfigurator socketConfigurator;
	private final NioChannelDecoratorFactory channelDecoratorFactory;
	/**
	 * Shared by the immediate-connect path and the executor's readiness callback, so both finish
	 * through connect().
	 */
	private final ChannelConnector channelConnector = new MyChannelConnector();
	/**
	 * Set by executeImpl before any connect attempt; connect() depends on it already being
	 * assigned.
	 */
	private SocketChannel socketChannel;

	private CreateTcpChannel(final NioExecutor executor,
						    final NioChannelAddress address,
						    final SocketConfigurator socketConfigurator,
						    final NioChannelDecoratorFactory channelDecoratorFactory,
						    final Logger logger) {
		super(executor, logger);
		this.address = address;
		this.socketConfigurator = socketConfigurator;
		this.channelDecoratorFactory = channelDecoratorFactory;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + '[' + address + ']';
	}

	private void execute() {
		// Socket work must happen on the executor thread; from any other thread the call is queued
		// and the same check runs again there, so executeImpl runs only on that thread.
		if (executor.isExecutorThread()) {
			try {
				executeImpl();
			} catch (NioException e) {
				// Expected NioException subtypes complete the task quietly; anything else is also
				// logged as a warning before completing it exceptionally.
				setException(e);
			} catch (Throwable e) {
				logger.warn("Uncaught exception in CreateTcpChannel: ", e);
				setException(e);
			}
		}
		else {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					CreateTcpChannel.this.execute();
				}
			});
		}
	}

	private void executeImpl() throws NioException {
		logger.debug("Connecting to server: {}", address);

		try {
			socketChannel = SocketChannel.open();
			// Non-blocking mode makes connect return without waiting, which the executor callback
			// path relies on.
			socketChannel.configureBlocking(false);
			socketConfigurator.configure(socketChannel.socket());
		}
		catch (SocketException e) {
			// SocketException is caught ahead of its superclass IOException, so configuration
			// failures become SocketConfigurationException and other open failures
			// ClientSocketCreationException.
			NioCloser.close(socketChannel);
			throw new SocketConfigurationException(e);
		}
		catch (IOException e) {
			NioCloser.close(socketChannel);
			throw new ClientSocketCreationException(e);
		}

		try {
			// connect returns true only when the connection is established straight away;
			// otherwise the channel stays pending and is handed to the executor to be finished
			// later.
			final boolean connected = socketChannel.connect(address.getInetSocketAddress());

			if (connected)
				channelConnector.onConnect();
			else
				executor.setChannelConnector(socketChannel, channelConnector);
		}
		catch (ClosedChannelException e) {
			NioCloser.close(socketChannel);
			throw new NioException(e);
		}
		catch (NoRouteToHostException e) {
			NioCloser.close(socketChannel);
			throw new com.meldavex.rx.nio.channel.exception.NoRouteToHostException(e, address);
		}
		catch (ConnectException e) {
			NioCloser.close(socketChannel);
			throw new HostConnectionRefusedException(e, address);
		}
		catch (IOException e) {
			NioCloser.close(socketChannel);
			throw new com.meldavex.rx.nio.channel.exception.ConnectException(e, address);
		}
	}

	private void connect() {
		try {
			final boolean connected;
			try {
				// finishConnect returns false while the connect is still pending; the method then
				// only logs and waits for another callback.
				connected = socketChannel.finishConnect();
			}
			catch (NoRouteToHostException e) {
				NioCloser.close(socketChannel);
				throw new com.meldavex.rx.nio.channel.exception.NoRouteToHostException(e, address);
			}
			catch (ConnectException e) {
				NioCloser.close(socketChannel);
				throw new HostConnectionRefusedException(e, address);
			}
			catch (IOException e) {
				NioCloser.close(socketChannel);
				throw new com.meldavex.rx.nio.channel.exception.ConnectException(e, address);
			}

			if (connected) {
				logger.debug("Connection to server finished: {}", address);

				try {
					// Clearing the connector stops further connect callbacks before the socket is
					// handed to TcpChannelFactory.
					executor.setChannelConnector(socketChannel, null);
				}
				catch (ClosedChannelException e) {
					NioCloser.close(socketChannel);
					throw new NioException(e);
				}

				final NioChannel tcpChannel = TcpChannelFactory.getInstance().create(executor, socketChannel);

				// true selects client mode; SecureChannelDecoratorFactory, for example, passes
				// this flag to SSLEngine.setUseClientMode.
				final NioChannel channel = channelDecoratorFactory.decorate(tcpChannel, true);

				setResult(channel);
			}
			else
				logger.debug("Connection to server not yet finished: {}", address);
		}
		catch (Throwable e) {
			// Catches the NioExceptions thrown above and any failure from the channel factory or
			// decorator, so the task is completed instead of the error escaping into the
			// executor's callback.
			setException(e);
		}
	}

	private class MyChannelConnector implements ChannelConnector {
		@Override
		public void onConnect() {
			logger.debug("Attempting to finish connection to server: {}", address);
			connect();
		}
	}
}
