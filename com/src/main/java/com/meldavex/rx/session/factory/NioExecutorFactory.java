package com.meldavex.rx.session.factory;

import com.meldavex.rx.nio.executor.NioExecutor;

import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * Factory class for creating named NioExecutors. NioExecutors are either
 * generic or for client connectors, sessions or XServers, and named.
 * <p>
 * e.g., <tt>ClientConnector-1</tt>
 */
public class NioExecutorFactory {
	/**
	 * There is one counter per executor kind, each starting at 1 and shared across the JVM.
	 * getAndIncrement keeps numbers unique under concurrent calls, so two calls give Nio-1 and
	 * Nio-2.
	 */
	private static final AtomicInteger nextNioNumber = new AtomicInteger(1);
	private static final AtomicInteger nextClientConnectorNumber = new AtomicInteger(1);
	private static final AtomicInteger nextSessionNumber = new AtomicInteger(1);
	private static final AtomicInteger nextXServerNumber = new AtomicInteger(1);

	/**
	 * Get the name to use when creating the next generic NioExecutor.
	 * The name is something like <tt>Nio-1</tt>.
	 *
	 * @return the name to use.
	 */
	private static String getNioThreadName() {
		return "Nio-" + nextNioNumber.getAndIncrement();
	}

	/**
	 * Get the name to use when creating the next NioExecutors for a client connector.
	 * The name is something like <tt>ClientConnector-1</tt>.
	 *
	 * @return the name to use.
	 */
	private static String getClientConnectorThreadName() {
		return "ClientConnector-" + nextClientConnectorNumber.getAndIncrement();
	}

	/**
	 * Get the name to use when creating the next NioExecutors for a session.
	 * The name is something like <tt>Session-1</tt>.
	 *
	 * @return the name to use.
	 */
	private static String getSessionThreadName() {
		return "Session-" + nextSessionNumber.getAndIncrement();
	}

	/**
	 * Get the name to use when creating the next NioExecutors for a XServer.
	 * The name is something like <tt>XServer-1</tt>.
	 *
	 * @return the name to use.
	 */
	private static String getXServerThreadName() {
		return "XServer-" + nextXServerNumber.getAndIncrement();
	}

	/**
	 * Create and start a new generic NioExecutor.
	 *
	 * @param threadNameSuffix string to append to default thread name.
	 *
	 * @return the NioExecutor as a Closeable to simplify usage with Closer.
	 */
	public static NioExecutor createNioExecutor(@NotNull  String threadNameSuffix) {
		// The suffix is appended with no separator. With a suffix of " (x)", the third generic
		// executor is named "Nio-3 (x)".
		return NioExecutor.start(getNioThreadName() + threadNameSuffix);
	}

	/**
	 * Create and start a new Session NioExecutor.
	 *
	 * @param threadNameSuffix string to append to default thread name.
	 *
	 * @return the NioExecutor as a Closeable to simplify usage with Closer.
	 */
	public static NioExecutor createSessionNioExecutor(@NotNull  String threadNameSuffix) {
		return NioExecutor.start(getSessionThreadName() + threadNameSuffix);
	}

	/**
	 * Create and start a new XServer NioExecutor.
	 *
	 * @param threadNameSuffix string to append to default thread name.
	 *
	 * @return the NioExecutor as a Closeable to simplify usage with Closer.
	 */
	public static NioExecutor createXServerNioExecutor(@NotNull  String threadNameSuffix) {
		return NioExecutor.start(getXServerThreadName() + threadNameSuffix);
	}

	/**
	 * Create and start a new XServer TaskExecutor.
	 *
	 * @param threadNameSuffix string to append to default thread name.
	 *
	 * @return the NioExecutor as a Closeable to simplify usage with Closer.
	 */
	public static NioExecutor createXServerTaskExecutor(@NotNull String threadNameSuffix) {
		// Task executors share the XServer counter with createXServerNioExecutor, so a server's
		// two executors get different numbers. For example, the names could be XServer-4 and
		// "XServer-5 (TaskExecutor)" followed by the suffix.
		return NioExecutor.start(getXServerThreadName() + " (TaskExecutor)" + threadNameSuffix);
	}

	/**
	 * Create and start a new ClientConnector NioExecutor.
	 *
	 * @return the NioExecutor as a Closeable to simplify usage with Closer.
	 */
	public static NioExecutor createClientConnectorNioExecutor() {
		// No suffix is added, so names run ClientConnector-1, ClientConnector-2, and so on.
		return NioExecutor.start(getClientConnectorThreadName());
	}

	/**
	 * Holds only static members and cannot be instantiated.
	 */
	private NioExecutorFactory() {
	}
}
