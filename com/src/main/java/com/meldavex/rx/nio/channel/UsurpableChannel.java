package com.meldavex.rx.nio.channel;

import com.meldavex.rx.nio.executor.NioExecutor;
import com.meldavex.rx.util.PrefixLogger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.security.cert.Certificate;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An NioChannel wrapper that delegates to the NioChannel until it is usurped. After the
 * wrapper is usurped, using the wrapper throws an exception and the NioChannel can be used as normal.
 * 
 */
public final class UsurpableChannel implements NioChannel {

	// Unique ID for this connection
	@NotNull
	private final static AtomicInteger nextConnectionId = new AtomicInteger(1);

	private final NioChannel channel;
	private final String name;
	private final PrefixLogger logger;
	private boolean usurped;

	public UsurpableChannel(final NioChannel channel) {
		this.channel = channel;
		// Names are numbered from 1 by a counter that all instances share, e.g.
		// "UsurpableChannel-1".
		name = "UsurpableChannel-" + nextConnectionId.getAndIncrement();
		logger = new PrefixLogger(LogManager.getLogger(getClass().getName()), name + " - ");
		if (logger.isDebugEnabled()) {
			logger.debug(getDescription());
		}
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return name + " <=> " + channel.getDescription();
	}

	@Override
	public NioChannelAddress getLocalAddress() {
		return channel.getLocalAddress();
	}

	@Override
	public NioChannelAddress getRemoteAddress() {
		return channel.getRemoteAddress();
	}

	@Override
	public Certificate[] getRemoteCertificates() throws SSLPeerUnverifiedException {
		return channel.getRemoteCertificates();
	}

	@Override
	public void handshake() throws IOException {
		channel.handshake();
	}

	@Override
	public synchronized void setReader(final @Nullable ChannelReader reader, final boolean forceRead) throws ClosedChannelException {
		NioChannelUtil.assertNoForceReadIfNoReader(reader, forceRead);
		if (usurped) throw new ClosedChannelException();
		channel.setReader(reader, forceRead);
	}

	@Override
	public synchronized void setWriter(final ChannelWriter writer) throws ClosedChannelException {
		if (usurped) throw new ClosedChannelException();
		channel.setWriter(writer);
	}

	@Override
	public synchronized void shutdownInput() throws IOException {
		if (!usurped) {
			channel.shutdownInput();
		}
	}

	@Override
	public synchronized boolean isInputShutdown() {
		// Once usurped, this reports shutdown whatever the underlying channel's real state is.
		return usurped ? true : channel.isInputShutdown();
	}

	@Override
	public synchronized void shutdownOutput() throws IOException {
		if (!usurped) {
			channel.shutdownOutput();
		}
	}

	@Override
	public synchronized boolean isOutputShutdown() {
		return usurped ? true : channel.isOutputShutdown();
	}

	/**
	 * Not checked against the usurped flag, so this still returns the underlying channel's
	 * executor after usurpation.
	 */
	@Override
	public NioExecutor getExecutor() {
		return channel.getExecutor();
	}

	@Override
	public synchronized void setExecutor(final @NotNull NioExecutor executor) {
		// setPriority() is silently skipped after usurpation, but changing the executor then is an
		// error.
		if (usurped) {
			throw new IllegalStateException("setExecutor() cannot be called once the channel has been usurped");
		}
		channel.setExecutor(executor);
	}

	@Override
	public synchronized void setPriority(final int priority) {
		if (!usurped) {
			channel.setPriority(priority);
		}
	}

	@Override
	public synchronized int read(final ByteBuffer dst) throws IOException {
		if (usurped) throw new ClosedChannelException();
		return channel.read(dst);
	}

	@Override
	public synchronized boolean isOpen() {
		return usurped ? false : channel.isOpen();
	}

	@Override
	public synchronized void close() throws IOException {
		// After usurpation close() does nothing, so the previous holder cannot close the channel
		// that the new owner holds.
		if (!usurped) {
			channel.close();
		}
	}

	@Override
	public synchronized int write(final ByteBuffer src) throws IOException {
		if (usurped) throw new ClosedChannelException();
		return channel.write(src);
	}

	/**
	 * Usurp the underlying NioChannel. Unset all clients first, then move the channel to the given executor. This only happens once so we'll mark it.
	 * 
	 * @throws IllegalStateException if the NioChannel has already been usurped
	 */
	@NotNull
	public synchronized NioChannel usurp(final NioExecutor executor) throws IllegalStateException {
		if (usurped) throw new IllegalStateException("NioChannel has already been usurped");
		
		// The flag is set before the clients are detached, so a second usurp() fails and the
		// wrapper stays unusable even if a later step throws.
		usurped = true;
		logger.debug("Usurping channel");
		
		try {
			channel.setReader(null, false);
		} catch (final ClosedChannelException e) {
			// Ignore. Channel is closed. No reason to do anything.
		}
		try {
			channel.setWriter(null);
		} catch (final ClosedChannelException e) {
			// Ignore. Channel is closed. No reason to do anything.
		}
		// The executor moves only after the reader and writer are cleared, so no callback for an
		// old client is dispatched on the new executor.
		channel.setExecutor(executor);

		// The caller now owns the returned channel; close() and the shutdown methods on this
		// wrapper no longer reach it.
		return channel;
	}
}
