/*
 * Hands out virtual ports on one virtual interface address and keeps a port-to-server map, so each
 * port holds at most one live VirtualServer. A server is created either on the next free ephemeral
 * port or on a port the caller names. Both paths build the address, construct the server and call
 * bind, which records the server and attaches a close listener. When the server reports closed,
 * that listener calls unbind, which removes the port so it can be used again. Every access to the
 * map and the port cursor goes through synchronized methods on this instance.
 */
package com.meldavex.rx.nio.channel.rxp;

import com.meldavex.rx.nio.ServerListener;
import com.meldavex.rx.nio.channel.NioChannelAddress;
import com.meldavex.rx.nio.channel.NioChannelDecoratorFactory;
import com.meldavex.rx.nio.channel.exception.BindException;
import com.meldavex.rx.nio.executor.NioExecutor;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

final class VirtualServerManagerImpl implements VirtualServerManager {
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Ephemeral allocation starts here and only counts upward, so ports below it are reached only
	 * through the explicit-port create.
	 */
	public static final int FIRST_EPHEMERAL_VIRTUAL_PORT = 1024;

	@NotNull
	private final Map<Integer, VirtualServer> servers = new HashMap<Integer, VirtualServer>();
	private final NioChannelAddress virtualInterfaceAddress;

	/**
	 * Next candidate for ephemeral allocation. It is never decremented, so a port freed by unbind
	 * below the cursor is handed out again only when named explicitly.
	 */
	private int nextVirtualPort = FIRST_EPHEMERAL_VIRTUAL_PORT;

	VirtualServerManagerImpl(final NioChannelAddress virtualInterfaceAddress) {
		this.virtualInterfaceAddress = virtualInterfaceAddress;
	}

	@Override
	public synchronized VirtualServer create(final NioExecutor executor, final NioChannelDecoratorFactory channelDecoratorFactory) {
		// Skips ports already taken, including those claimed through the explicit-port create;
		// e.g. cursor 1024 with 1024 and 1025 bound yields port 1026 and leaves the cursor at
		// 1027.
		while (servers.containsKey(nextVirtualPort))
			nextVirtualPort++;
		final int virtualPort = nextVirtualPort++;
		final VirtualChannelAddress serverAddress =
		    VirtualChannelAddress.getInstance(channelDecoratorFactory.isSecure(), virtualInterfaceAddress.getInetSocketAddress(), virtualPort, null);
		final VirtualServer server = new VirtualServer(executor, channelDecoratorFactory, serverAddress);

		bind(server);

		return server;
	}

	@Override
	public synchronized VirtualServer create(final NioExecutor executor, final NioChannelDecoratorFactory channelDecoratorFactory, final int virtualPort)
	    throws BindException {
		// The address is built before the duplicate check so that the BindException can carry the
		// address that was refused.
		final VirtualChannelAddress serverAddress =
			VirtualChannelAddress.getInstance(channelDecoratorFactory.isSecure(), virtualInterfaceAddress.getInetSocketAddress(), virtualPort, null);

		if (servers.containsKey(virtualPort))
			throw new BindException(serverAddress);

		final VirtualServer server = new VirtualServer(executor, channelDecoratorFactory, serverAddress);

		bind(server);

		return server;
	}

	/**
	 * Both callers have already made sure the port is free, so put does not replace a live server
	 * here. The listener links the server's lifetime to its map entry; without it a closed server
	 * would keep its port reserved.
	 */
	private synchronized void bind(final VirtualServer server) {
		servers.put(server.getVirtualPort(), server);
		logger.debug("Bound virtual server to local address: {}", server.getLocalAddress());
		server.addListener(new UnbindOnClose(server));
	}

	/**
	 * A missing entry is logged as a warning rather than thrown, so a repeated close only produces
	 * a log line.
	 */
	private synchronized void unbind(final int virtualPort) {
		final VirtualServer server = servers.remove(virtualPort);

		if (server == null)
			logger.warn("No virtual server bound on virtual port " + virtualPort + " on virtual interface " + virtualInterfaceAddress);
		else
			logger.debug("Unbound virtual server to local address: {}", server.getLocalAddress());
	}

	@Override
	public synchronized VirtualServer get(final int virtualPort) {
		return servers.get(virtualPort);
	}

	private class UnbindOnClose implements ServerListener {
		private final VirtualServer server;

		private UnbindOnClose(final VirtualServer server) {
			this.server = server;
		}

		@Override
		public void closed() {
			// The port is read from the server itself at close time, so the entry removed is the
			// one bind recorded under getVirtualPort.
			unbind(server.getVirtualPort());
		}
	}
}
