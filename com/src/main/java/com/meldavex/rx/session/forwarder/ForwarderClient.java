/*
 * Abstract base for a single-threaded buffered channel that multiplexes X envelopes over one
 * forwarder connection, decoding with an XReader and encoding with an XWriter that a subclass
 * builds in buildReaderAndWriter. Input goes from read() through the reader to the flush manager
 * and then to the sink on the channel executor. Output enters through getHandler(), is written
 * into the output buffer and is reported to the flush manager, which flushes through MyFlushable.
 * The sawInputShutdown and sawOutputShutdown flags ensure each direction's shutdown is dispatched
 * to the subclass at most once.
 */
package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.messages.RXError;
import com.meldavex.rx.messages.RXException;
import com.meldavex.rx.nio.BufferedChannelSingleThreaded;
import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.nio.channel.NioChannel;
import com.meldavex.rx.nio.envelope.AbstractEnvelopeHandler;
import com.meldavex.rx.nio.envelope.EnvelopeHandler;
import com.meldavex.rx.session.forwarder.flush.FlushManager;
import com.meldavex.rx.session.forwarder.flush.FlushManagerFactory;
import com.meldavex.rx.session.forwarder.flush.Flushable;
import com.meldavex.rx.session.nio.InvalidProtocolException;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.util.RXFuture;
import com.meldavex.rx.xprotocol.envelope.XEnvelope;

import java.nio.ByteOrder;

import org.apache.logging.log4j.Logger;

/**
 * Handles multiplexing of a forwarded input channel
 */
public abstract class ForwarderClient<InputType extends XEnvelope, OutputType extends XEnvelope>
		extends BufferedChannelSingleThreaded<XByteBuffer> {
	// internals
	protected final ForwarderClientStateManager clientManager;
	protected final int serverIndex;
	/**
	 * Left null by the constructor; subclasses must assign both in buildReaderAndWriter before
	 * read(), OutputHandler or MyFlushable use them, since those dereference them without a null
	 * check.
	 */
	protected XReader<InputType> reader;
	protected XWriter<OutputType> writer;

	// helpers
	private final OutputHandler outputHandler;

	private final CommunicationErrorFactory communicationErrorFactory;

	private final FlushManager<InputType, OutputType> flushManager;

	// setup
	private EnvelopeHandler<InputType> inputSink;
	/**
	 * Set once the matching shutdown has been dispatched to the subclass or a shutdown envelope
	 * has passed through, which suppresses a second dispatch.
	 */
	private boolean sawInputShutdown;
	private boolean sawOutputShutdown;

	// CONSTRUCTION AND CONFIGURATION /////////////////////////////////////////////////////////////////////////////////

	public ForwarderClient(ForwarderClientStateManager clientManager,
			int serverIndex,
			NioChannel channel,
			InputBuffer<XByteBuffer> inputBuffer,
			OutputBuffer<XByteBuffer> outputBuffer,
			CommunicationErrorFactory communicationErrorFactory,
			FlushManagerFactory<InputType, OutputType> flushManagerFactory,
			Logger logger) {
		super(channel, inputBuffer, outputBuffer, logger);
		this.clientManager = clientManager;
		this.serverIndex = serverIndex;

		this.reader = null;
		this.writer = null;

		this.outputHandler = new OutputHandler();

		this.communicationErrorFactory = communicationErrorFactory;

		this.flushManager = flushManagerFactory.create(channel.getExecutor(), new MyFlushable());

		// Both buffers are set big-endian, the byte order used for the multi-byte fields read and
		// written through them.
		inputBuffer.order(ByteOrder.BIG_ENDIAN);
		outputBuffer.order(ByteOrder.BIG_ENDIAN);
	}

	// CONFIGURE //////////////////////////////////////////////////////////////////////////////////////////////////////

	public final void setSink (EnvelopeHandler<InputType> inputSink) {
		this.inputSink = inputSink;
		// Read interest follows the sink, so nothing is read until a sink exists to receive
		// envelopes.
		updateReadInterest();
	}

	public final void setCompressionEnabled (boolean compressionEnabled) {
		// The flush runs writer.flush and then the buffer flush, so data cached by the current
		// writer goes out under the old setting before the reader and writer are rebuilt for the
		// new one.
		if (clientManager.isCompressionEnabled() != compressionEnabled) {
			// flush before we actually update compression
			flush();

			// update compression and rebuild the reader and writer
			clientManager.setCompressionEnabled(compressionEnabled);
			buildReaderAndWriter();
		}
	}

	protected abstract void buildReaderAndWriter ();

	protected final EnvelopeHandler<InputType> getSink () {
		return inputSink;
	}

	protected final EnvelopeHandler<OutputType> getHandler () {
		return outputHandler;
	}

	private void updateReadInterest () {
		setReadInterest(inputSink != null);
	}

	// BUFFER CALLBACKS ///////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected final void read () {
		boolean readMayBeAvailable = true;
		InputBuffer<XByteBuffer> inputBuffer = getInputBuffer();

		InputType envelope;
		// Loops until the reader returns null, as it does when the buffer lacks the rest of the
		// next envelope, so one call can deliver several envelopes.
		while (readMayBeAvailable) {
			envelope = null;

			try {
				envelope = reader.read(inputBuffer);
				if (envelope != null) {
					logger.trace("Read {}", envelope);
					flushManager.handleInputEnvelope(envelope);
					if (envelope.isShutdown()) {
						// Setting the flag first keeps afterInputShutdown and shutdown from
						// dispatching a communication error for this direction; the shutdown
						// envelope itself still reaches the sink below.
						sawInputShutdown = true;
						shutdownInput();
						readMayBeAvailable = false;
					}

					getExecutor().dispatch(inputSink, envelope);
				} else {
					readMayBeAvailable = false;
				}
			} catch (InvalidProtocolException e) {
				logger.error("Error reading from forwarder channel", e);
				// Protocol errors are not rethrown: the whole channel is shut down with the
				// factory's error, and with ForwardedResponseReader a fatal error has already put
				// that reader in its INVALID state.
				this.shutdown(communicationErrorFactory.getError());
				readMayBeAvailable = false;
				// we eat the exception here after dispatching errors
			} catch (Throwable e) {
				logger.error("Unhandled exception reading from forwarder channel", e);
				this.shutdown(communicationErrorFactory.getError());
				readMayBeAvailable = false;
			} finally {
				// Releases each envelope once it has been passed on; a null envelope, including
				// one lost to an exception, also ends the loop.
				if (envelope != null) {
					envelope.release();
				} else {
					readMayBeAvailable = false;
				}
			}
		}
	}

	@Override
	protected void flush () {
		OutputBuffer<XByteBuffer> outputBuffer = getOutputBuffer();
		// only flush if it's been initialized
		if (writer != null) {
			if (outputBuffer != null) {
				// flush, causing the writer to write its cached data
				writer.flush(outputBuffer);
			}
		}
		super.flush();
	}

	// LIFECYCLE //////////////////////////////////////////////////////////////////////////////////////////////////////

	public final void shutdown (final RXError error) {
		// Shutdown work must run on the executor thread; from any other thread the call resubmits
		// itself there and blocks until it finishes, ignoring an RXException from the wait.
		if (getExecutor().isExecutorThread()) {
			// dispatch shutdown to the user of the client
			if (!this.isInputShutdown()) {
				if (!sawInputShutdown) {
					sawInputShutdown = true;
					dispatchShutdownInput(error);
				}
				shutdownInput();
			}
			if (!this.isOutputShutdown()) {
				if (!sawOutputShutdown) {
					sawOutputShutdown = true;
					dispatchShutdownOutput(error);
				}
				shutdownOutput(true);
			}
		} else {
			// not on the executor thread, so run the shutdown there and wait for it
			try {
				RXFuture.submitAndWait(getExecutor(), new Runnable() {
					@Override
					public void run () {
						shutdown(error);
					}
				});
			} catch (RXException e) {
				// eat exception; do nothing
			}
		}
	}

	@Override
	protected void afterInputShutdown () {
		// Covers input closing by other means than shutdown() or a shutdown envelope, reporting it
		// to the subclass with the communication error.
		super.afterInputShutdown();

		// dispatch shutdown to the user of the client
		if (!sawInputShutdown) {
			sawInputShutdown = true;
			dispatchShutdownInput(communicationErrorFactory.getError());
		}
	}

	protected abstract void dispatchShutdownInput (RXError error);

	protected abstract void dispatchShutdownOutput (RXError error);

	// HANDLERS ///////////////////////////////////////////////////////////////////////////////////////////////////////

	private class OutputHandler extends AbstractEnvelopeHandler<OutputType> {
		@Override
		public final EnvelopeHandler<OutputType> handle (OutputType envelope) {
			// Always returns null as the next handler. When there is no output buffer, the
			// envelope is only logged and dropped; any exception while writing shuts the client
			// down in both directions.
			EnvelopeHandler<OutputType> newHandler = null;

			OutputBuffer<XByteBuffer> outputBuffer = getOutputBuffer();
			if (outputBuffer != null) {
				try {
					logger.trace("Writing {}", envelope);
					writer.write(envelope, outputBuffer);
					flushManager.handleOutputEnvelope(envelope);
					if (envelope.isShutdown()) {
						sawOutputShutdown = true;
						shutdownOutput(false);
					}
				} catch (Throwable e) {
					logger.error("Unhandled exception writing to forwarder channel", e);
					ForwarderClient.this.shutdown(communicationErrorFactory.getError());
				}
			} else {
				logger.debug("Dropping {}", envelope);
			}

			return newHandler;
		}

		@Override
		public String toString () {
			return "ForwarderClient.OutputHandler";
		}
	}

	// FLUSHABLE /////////////////////////////////////////////////////////////////////////////////////////////////////

	private class MyFlushable implements Flushable {
		@Override
		public int getEstimatedBytesToFlush () {
			// The flush manager's estimate is the writer's cached bytes plus what already sits in
			// the output buffer.
			int bytes = writer.getEstimatedBytesToFlush();
			OutputBuffer<XByteBuffer> outputBuffer = getOutputBuffer();
			if (outputBuffer != null) {
				bytes += outputBuffer.getSize();
			}
			return bytes;
		}

		@Override
		public void flush () {
			ForwarderClient.this.flush();
		}
	}
}
