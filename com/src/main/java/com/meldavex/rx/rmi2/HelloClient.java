/*
 * Performs the version handshake on a newly connected channel. It writes a Connect carrying the
 * proposed version and reads messages with big-endian buffers until one is complete. When a valid
 * Connect arrives, it takes over the underlying channel together with its buffers and completes a
 * future with that channel and the peer's version. Any other message type, a peer version below 2,
 * or an I/O failure closes this object and fails the future. Closing before any result fails it
 * with ConnectTimeoutException.
 */
package com.meldavex.rx.rmi2;

import com.meldavex.rx.nio.BufferedChannelMultiThreaded;
import com.meldavex.rx.nio.buffer.BasicByteBuffer;
import com.meldavex.rx.nio.buffer.BasicInputBuffer;
import com.meldavex.rx.nio.buffer.BasicOutputBuffer;
import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.channel.NioChannelFuture;
import com.meldavex.rx.nio.channel.UsurpableChannel;
import com.meldavex.rx.nio.channel.exception.ConnectException;
import com.meldavex.rx.nio.channel.exception.HostConnectionRefusedException;
import com.meldavex.rx.nio.channel.exception.NioException;
import com.meldavex.rx.nio.executor.AsyncTask;
import com.meldavex.rx.nio.executor.NioExecutor;

import java.io.IOException;
import java.nio.ByteOrder;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class HelloClient extends BufferedChannelMultiThreaded<BasicByteBuffer> {
	private final MessageReader reader = new MessageReader();
	private final MessageWriter writer = new MessageWriter();
	/**
	 * Completed exactly through the ChannelFuture setters; every future returned by sendConnect
	 * wraps this one object.
	 */
	private final ChannelFuture channelFuture;

	public HelloClient(NioChannel channel, Logger logger) {
		super(new UsurpableChannel(channel), new BasicInputBuffer(ByteOrder.BIG_ENDIAN), new BasicOutputBuffer(ByteOrder.BIG_ENDIAN),
				logger);
		channelFuture = new ChannelFuture(getExecutor(), this.logger);
	}

	@Override
	public String toString() {
		return getName();
	}

	public String getName() {
		return getClass().getSimpleName() + "[channel=" + getChannel().getName() + ']';
	}

	public NioChannelFuture<VersionedNioChannel> sendConnect(int rmiVersion) {
		Connect connect = new Connect(rmiVersion);
		try {
			// The request is queued before read interest is turned on, so the reply is read only
			// after the request has been written.
			write(connect);
			setReadInterest(true);
		} finally {
			connect.release();
		}
		return new NioChannelFuture<VersionedNioChannel>(channelFuture, getExecutor());
	}

	@NotNull
	protected UsurpableChannel getUsurpableChannel() {
		return (UsurpableChannel) super.getChannel();
	}

	@Override
	protected void read() {
		try {
			boolean keepReading = true;
			InputBuffer<BasicByteBuffer> inputBuffer = getInputBuffer();
			while (keepReading) {
				// A null return means the input buffer does not yet hold a whole message, which
				// ends this read pass.
				Message message = reader.read(inputBuffer);
				if (message != null) {
					if (logger.isTraceEnabled()) {
						logger.trace(getName() + ": Read from input buffer: " + message);
					}
					dispatchAndRelease(message);
					// After a Connect is handled the channel is usurped and closed, so
					// registration lapses and the loop stops.
					keepReading = isRegisteredForRead();
				} else {
					keepReading = false;
				}
			}
		} catch (NioException | IOException e) {
			close(e);
		}
	}

	private void dispatchAndRelease(Message message) throws NioException {
		try {
			if (message.isType(MessageType.Connect)) {
				onConnectMessage((Connect) message);
			} else {
				// This NioException reaches the catch in read(), which closes this object and
				// fails the future.
				throw new NioException("Expected a Connect message, but received: " + message);
			}
		} finally {
			message.release();
		}
	}

	private void onConnectMessage(Connect message) throws NioException {
		// Reject peers older than the minimum supported version.
		if (message.getVersion() < 2) {
			throw new HostConnectionRefusedException("Version mismatch (ours=3, min=" + 2 + "; theirs=" +
					message.getVersion() + ')', getChannel().getLocalAddress());
		}
		// The channel is taken before the result is set, and the current input and output buffers
		// are handed to usurpChannelImpl along with it.
		NioChannel channel = usurpChannel(getExecutor());
		channelFuture.setResult(new VersionedNioChannel(channel, message.getVersion()));
		close(false);
	}

	protected final synchronized void write(Message message) {
		OutputBuffer<BasicByteBuffer> outputBuffer = getOutputBuffer();
		// A null output buffer means the message is only logged at debug level and is not sent.
		if (outputBuffer != null) {
			try {
				logger.debug("Sending {}", message);
				writer.write(message, outputBuffer);
				flush();
			} catch (RuntimeException e) {
				logger.error("Uncaught exception writing to client", e);
				close(e);
			}
		} else {
			logger.debug("Dropping {}", message);
		}
	}

	@Override
	protected void close(Throwable e) {
		// NioExceptions are passed through as they are, and anything else is wrapped in a
		// ConnectException that carries the remote address.
		if (e instanceof NioException) {
			channelFuture.setException(e);
		} else {
			try {
				throw new ConnectException(e.getMessage(), e, getChannel().getRemoteAddress());
			} catch (ConnectException nioException) {
				channelFuture.setException(nioException);
			}
		}
		super.close(e);
	}

	@Override
	protected synchronized void closed() {
		super.closed();
		// The future is still open only if neither a Connect nor an error arrived, so it is failed
		// as a timeout.
		if (!channelFuture.isDone()) {
			// Didn't receive the Connect response.
			try {
				throw new ConnectTimeoutException("Timed out waiting for version information", getChannel().getRemoteAddress());
			} catch (ConnectTimeoutException e) {
				channelFuture.setException(e);
			}
		}
	}

	@NotNull
	private synchronized NioChannel usurpChannel(NioExecutor executor) throws NioException {
		NioChannel usurpedChannel = getUsurpableChannel().usurp(executor);
		return usurpChannelImpl(usurpedChannel, getInputBuffer(), getOutputBuffer());
	}

	/**
	 * Overrides the protected setters so the enclosing HelloClient can complete the future.
	 */
	private class ChannelFuture extends AsyncTask<VersionedNioChannel> {
		private ChannelFuture(NioExecutor executor, Logger logger) {
			super(executor, logger);
		}

		@Override
		public String toString() {
			return getClass().getSimpleName() + "[channel=" + HelloClient.this.getChannel().getName() + ']';
		}

		@Override
		protected void setResult(VersionedNioChannel result) {
			super.setResult(result);
		}

		protected void setException(NioException exception) {
			super.setException(exception);
		}

		@Override
		protected void setException(Throwable exception) {
			super.setException(exception);
		}
	}
}
