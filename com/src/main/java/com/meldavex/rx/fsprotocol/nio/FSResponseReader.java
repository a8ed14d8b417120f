package com.meldavex.rx.fsprotocol.nio;

import com.meldavex.rx.fsprotocol.envelope.FSResponseEnvelope;
import com.meldavex.rx.fsprotocol.envelope.error.FSErrorEnvelope;
import com.meldavex.rx.fsprotocol.envelope.event.FSEventEnvelope;
import com.meldavex.rx.fsprotocol.envelope.reply.FSReplyEnvelope;
import com.meldavex.rx.fsprotocol.factory.error.FSErrorVector;
import com.meldavex.rx.fsprotocol.factory.error.IErrorFactory;
import com.meldavex.rx.fsprotocol.factory.event.FSEventVector;
import com.meldavex.rx.fsprotocol.factory.event.IEventFactory;
import com.meldavex.rx.fsprotocol.factory.reply.FSReplyVector;
import com.meldavex.rx.fsprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.fsprotocol.raw.request.FSOpCode;
import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.session.nio.InvalidProtocolException;
import com.meldavex.rx.session.nio.XByteBuffer;

import java.nio.BufferUnderflowException;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The font server response reader creates an event, error, or reply envelope based on a sequence of buffered input bytes.
 * <p>
 * Request sequence numbers and major/minor codes must be added with {@link #addRequest} as requests are sent. The request data are looked up
 * when the font server response arrives and are removed from the sequence queue.
 * <p>
 * Input buffers may contain empty buffers, partial responses, single responses, or multiple responses. Only a single API is exposed to shield the client of these details.
 * <p>
 * In a data stream, the response header is 8 bytes long. The body is read only once all of its bytes are available.
 */
final class FSResponseReader
{
	/** Response type: reply. */
	private static final int REPLY = 0;

	/** Response type: error. */
	private static final int ERROR = 1;

	/** Response type: event. */
	private static final int EVENT = 2;
	
	/** The reply vector. */
	@NotNull
	private static final FSReplyVector replyVector = FSReplyVector.getDefault();

	/** The error vector. */
	@NotNull
	private static final FSErrorVector errorVector = FSErrorVector.getDefault();

	/** The event vector. */
	@NotNull
	private static final FSEventVector eventVector = FSEventVector.getDefault();

	/** States for the response reader state machine. */
	private static enum State
	{
		HEADER,
		REPLY_BODY,
		ERROR_BODY,
		EVENT_BODY,
		/**
		 * Terminal state, entered from read() after a fatal protocol error. From then on every
		 * read logs a warning and returns null. Nothing in this class leaves it.
		 */
		INVALID
	}

	/** The logger. */
	private final Logger logger;

	/** The current state. */
	private State state = State.HEADER;

	/** The sequence queue. */
	private final FSSequenceQueue sequenceQueue = new FSSequenceQueue();

	/** The sequence number of the last added request. */
	private long lastRequestSequenceNumber;

	/** The current response type. */
	private int type;

	/** The detail byte associated with the response. */
	private byte detail;

	/** The current response sequence number. */
	private long sequenceNumber;

	/** The current response length. */
	private int length;

	/** Construct a response reader. */
	FSResponseReader(final Logger logger)
	{
		this.logger = logger;
	}

	/**
	 * Add a request description to the sequence queue, without a minor code.
	 *
	 * @param sequenceNumber The current sequence number.
	 * @param majorOpCode The major opcode.
	 */
	public void addRequest(final long sequenceNumber, final FSOpCode majorOpCode)
	{
		sequenceQueue.add(sequenceNumber, majorOpCode, null);
		// readSequenceNumber extends 16-bit response numbers from this value. So requests must be
		// added in send order, before their responses are read.
		lastRequestSequenceNumber = sequenceNumber;
	}
		
	/**
	 * Add a request description to the sequence queue, including the minor code.
	 *
	 * @param sequenceNumber The current sequence number.
	 * @param majorOpCode The major opcode.
	 * @param minorOpCode The minor opcode.
	 */
	@SuppressWarnings("rawtypes")
	public void addRequest(final long sequenceNumber, final FSOpCode majorOpCode, final Enum minorOpCode)
	{
		sequenceQueue.add(sequenceNumber, majorOpCode, minorOpCode);
		lastRequestSequenceNumber = sequenceNumber;
	}
	
	/**
	 * Read a font server response from the input buffer. If the read is successful, it will consume the input bytes. If the data are insufficient, the input buffer will not change. If the data are malformed,
	 * the input buffer may be changed.
	 *
	 * @param inputBuffer The buffered input. Will consume successfully read bytes.
	 * @return The font server response envelope, or null if insufficient data is available to create it.
	 * @throws InvalidProtocolException If the font server response is invalid.
	 */
	@Nullable
	public FSResponseEnvelope read(final InputBuffer<XByteBuffer> inputBuffer) throws InvalidProtocolException
	{
		try
		{
			return readImpl(inputBuffer);
		}
		catch (final InvalidProtocolException e)
		{
			// Only fatal errors move the reader to INVALID. The exception is rethrown in both
			// cases.
			if (e.isFatal())
				setState(State.INVALID);
			
			throw e;
		}
	}
	
	@Nullable
	private FSResponseEnvelope readImpl(final InputBuffer<XByteBuffer> inputBuffer) throws InvalidProtocolException
	{
		// The loop repeats only after a header is parsed. A single call can therefore read a
		// header and its body together when both are buffered.
		while (true)
		{
			switch (state)
			{
				case HEADER:
				{
					final int responseType = readHeader(inputBuffer);
					// readHeader returns -1 when fewer than 8 bytes are buffered. The state stays
					// HEADER, so the next call tries again.
					if (responseType == REPLY)
						setState(State.REPLY_BODY);
					else if (responseType == ERROR)
						setState(State.ERROR_BODY);
					else if (responseType == EVENT)
						setState(State.EVENT_BODY);
					else
						return null;
					break;
				}

				case REPLY_BODY:
				{
					// A null result means the body is not fully buffered yet. The header has
					// already been consumed, and its fields are kept in members, so the next call
					// resumes with the body alone.
					final FSResponseEnvelope replyEnvelope = readReplyBody(inputBuffer);
					if (replyEnvelope != null)
						setState(State.HEADER);
					
					return replyEnvelope;
				}

				case ERROR_BODY:
				{
					final FSResponseEnvelope errorEnvelope = readErrorBody(inputBuffer);
					if (errorEnvelope != null)
						setState(State.HEADER);
					
					return errorEnvelope;
				}

				case EVENT_BODY:
				{
					final FSResponseEnvelope eventEnvelope = readEventBody(inputBuffer);
					if (eventEnvelope != null)
						setState(State.HEADER);

					return eventEnvelope;
				}
				
				case INVALID:
					logger.warn("FSResponseReader called in invalid state");
					return null;
			}
		}
	}

	@SuppressWarnings("ConstantConditions")
	private int readHeader(final InputBuffer<XByteBuffer> inputBuffer)
	{
		// The response header is 8 bytes long.
		final XByteBuffer headerBuffer = inputBuffer.need(2 << 2);
		// Null means the 8 header bytes are not all buffered.
		if (headerBuffer == null)
			return -1;

		// Layout: byte 0 holds the type and byte 1 the detail. Bytes 2-3 hold the low 16 bits of
		// the sequence number. Bytes 4-7 hold the total length in quads, including this 2-quad
		// header.
		type = headerBuffer.getCARD8asInt();
		detail = headerBuffer.getBYTE();
		sequenceNumber = readSequenceNumber(headerBuffer);
		length = headerBuffer.getCARD32asInt();
		return type;
	}

	/**
	 * Read the 16-bit sequence number from the buffer and extend it with the high bits of the last request sequence number. A value above the low bits of the
	 * last request is taken to be from before the last wraparound.
	 *
	 * @param headerBuffer The input buffer.
	 * @return The sequence number.
	 */
	private long readSequenceNumber(final XByteBuffer headerBuffer)
	{
		long sequenceNumber = headerBuffer.getCARD16();
		// ~0xFFFF is an int sign-extended to a long mask, so all upper bits of the last number are
		// kept. Example with last 0x12345: 0x2340 becomes 0x12340, while 0x2350 becomes 0x02350.
		// Before the first wrap, a value above the last low bits gives a negative number.
		if ((sequenceNumber & 0xFFFF) <= (lastRequestSequenceNumber & 0xFFFF))
			sequenceNumber |= ~0xFFFF & lastRequestSequenceNumber;
		else
			sequenceNumber |= (~0xFFFF & lastRequestSequenceNumber) - 0x10000;
		return sequenceNumber;
	}
	
	/**
	 * Reply response. We need to handle the possibility that the response is split across multiple InputBuffer objects. The client must receive a single InputBuffer containing the entire response.
	 */
	@Nullable
	private FSReplyEnvelope readReplyBody(final InputBuffer<XByteBuffer> inputBuffer) throws InvalidProtocolException
	{
		// The length is validated before need(), so a bad header fails before any body bytes are
		// requested.
		final int replyBytes = getBodyBytes();
		final XByteBuffer data = inputBuffer.need(replyBytes);
		if (data == null)
			return null;

		final FSSequenceQueueEntry seqq;
		try
		{
			// The entry is removed only once the whole body is buffered, so an incomplete body
			// leaves the queue untouched for the next call.
			seqq = sequenceQueue.remove(sequenceNumber, false);
		}
		catch (final IllegalStateException e)
		{
			// A reply for no queued request is fatal, so read() moves the reader to INVALID.
			throw new InvalidProtocolException(true, "Request sequence number not found!", e);
		}

		FSReplyEnvelope replyEnvelope = null;
		final int oldPosition = data.position();
		final int oldLimit = data.limit();
		try
		{
			// Fences the factory to this reply's bytes. Reading past the header length then raises
			// BufferUnderflowException instead of consuming the next response.
			data.limit(oldPosition + replyBytes);
			
			@SuppressWarnings("rawtypes")
			final IReplyFactory replyFactory = replyVector.getFactory(seqq.majorOpCode, seqq.minorOpCode);
			if (replyFactory == null)
			{
				final String msg = FSCodeDescription.getOpCode(seqq.majorOpCode, seqq.minorOpCode);
				throw new InvalidProtocolException(true, "Unrecognized reply: " + msg);
			}

			try
			{
				replyEnvelope = replyFactory.readBody(sequenceNumber, detail, length, data);
			}
			catch (final BufferUnderflowException e)
			{
				final String msg = FSCodeDescription.getOpCode(seqq.majorOpCode, seqq.minorOpCode);
				throw new InvalidProtocolException(true, "The length specified in the reply header (" + length + " quads) is insufficient for this reply: " + msg, e);
			}

			// Bytes left inside the fence mean the header length exceeds what the factory
			// consumed.
			if (data.remaining() > 0)
			{
				final String msg = FSCodeDescription.getOpCode(seqq.majorOpCode, seqq.minorOpCode);
				throw new InvalidProtocolException(true, "The length specified in the reply header (" + length + " quads) is excessive for this reply:" + msg);
			}
		}
		catch (final InvalidProtocolException e)
		{
			// On any failure, the position skips the whole body so the buffer stands at the next
			// response. An envelope that was already built is released, not returned.
			data.position(oldPosition + replyBytes);
			if (replyEnvelope != null)
				replyEnvelope.release();

			throw e;
		}
		finally
		{
			// The limit is restored on every path so that later responses in the same buffer
			// become visible again.
			data.limit(oldLimit);
		}

		return replyEnvelope;
	}

	/**
	 * Error response. We need to handle the possibility that the response is split across multiple InputBuffer objects. The client must receive a single InputBuffer containing the entire response.
	 */
	private FSErrorEnvelope readErrorBody(final InputBuffer<XByteBuffer> inputBuffer) throws InvalidProtocolException
	{
		// The request entry is removed before the factory lookup. An unrecognized error code
		// therefore still drops its request from the queue.
		final int errorBytes = getBodyBytes();
		final XByteBuffer data = inputBuffer.need(errorBytes);
		if (data == null)
			return null;

		// Remove the failed request from the sequence queue.
		sequenceQueue.remove(sequenceNumber, true);

		FSErrorEnvelope errorEnvelope = null;
		final int oldPosition = data.position();
		final int oldLimit = data.limit();
		try
		{
			data.limit(oldPosition + errorBytes);
			// The detail byte is signed. The mask reads it as 0-255, so byte -1 becomes 255.
			final int errorCodeNum = detail & 0xFF;
			final IErrorFactory errorFactory = errorVector.getFactory(errorCodeNum);
			if (errorFactory == null)
			{
				final String msg = FSCodeDescription.getErrorCode(errorCodeNum);
				throw new InvalidProtocolException(true, "Unrecognized error: " + msg);
			}
		
			try
			{
				errorEnvelope = errorFactory.readBody(sequenceNumber, length, data);
			}
			catch (final BufferUnderflowException e)
			{
				final String msg = FSCodeDescription.getErrorCode(errorCodeNum);
				throw new InvalidProtocolException(true, "The length specified in the error header (" + length + " quads) is insufficient for this error: " + msg, e);
			}

			if (data.remaining() > 0)
			{
				final String msg = FSCodeDescription.getErrorCode(errorCodeNum);
				throw new InvalidProtocolException(true, "The length specified in the error header (" + length + " quads) is excessive for this error:" + msg);
			}
		}
		catch (final InvalidProtocolException e)
		{
			data.position(oldPosition + errorBytes);
			if (errorEnvelope != null)
				errorEnvelope.release();

			throw e;
		}
		finally
		{
			data.limit(oldLimit);
		}
		
		return errorEnvelope;
	}

	/**
	 * Event response. We need to handle the possibility that the response is split across multiple InputBuffer objects. The client must receive a single InputBuffer containing the entire response.
	 */
	private FSEventEnvelope readEventBody(final InputBuffer<XByteBuffer> inputBuffer) throws InvalidProtocolException
	{
		// Events are not matched to requests: the sequence queue is not touched, and the number is
		// only passed on.
		final int eventBytes = getBodyBytes();
		final XByteBuffer data = inputBuffer.need(eventBytes);
		if (data == null)
			return null;

		FSEventEnvelope eventEnvelope = null;
		final int oldPosition = data.position();
		final int oldLimit = data.limit();
		try
		{
			data.limit(oldPosition + eventBytes);
			
			final int eventCodeNum = detail & 0xFF;
			final IEventFactory eventFactory = eventVector.getFactory(eventCodeNum);
			if (eventFactory == null)
			{
				final String msg = FSCodeDescription.getEventCode(eventCodeNum);
				throw new InvalidProtocolException(true, "Unrecognized event: " + msg);
			}

			try
			{
				eventEnvelope = eventFactory.readBody(sequenceNumber, length, data);
			}
			catch (final BufferUnderflowException e)
			{
				final String msg = FSCodeDescription.getEventCode(eventCodeNum);
				throw new InvalidProtocolException(true, "The length specified in the event header (" + length + " quads) is insufficient for this event: " + msg, e);
			}

			if (data.remaining() > 0)
			{
				final String msg = FSCodeDescription.getEventCode(eventCodeNum);
				throw new InvalidProtocolException(true, "The length specified in the event header (" + length + " quads) is excessive for this event:" + msg);
			}
		}
		catch (final InvalidProtocolException e)
		{
			data.position(oldPosition + eventBytes);
			if (eventEnvelope != null)
				eventEnvelope.release();

			throw e;
		}
		finally
		{
			data.limit(oldLimit);
		}

		return eventEnvelope;
	}

	/**
	 * Compute the number of body bytes that follow the 8-byte response header.
	 *
	 * @return The body length in bytes.
	 * @throws InvalidProtocolException If the length in the response header is out of range.
	 */
	private int getBodyBytes() throws InvalidProtocolException
	{
		// The length includes the 2-quad header, so values below 2 cannot be valid. The upper
		// bound keeps the shift inside int range: (Integer.MAX_VALUE >> 2) << 2 = 2147483644. For
		// example, length 5 gives 12 body bytes.
		if (length < 2 || length > (Integer.MAX_VALUE >> 2) + 2)
			throw new InvalidProtocolException(true, "The length specified in the response header (" + length + " quads) is out of range");
		return (length - 2) << 2;
	}

	/** Set the state of the response reader. */
	private void setState(final State newState)
	{
		// Logs by the old state, so the fields shown are the ones just read: the type after a
		// header, or the header fields after a body.
		switch (state)
		{
			case HEADER: logger.trace("Read state changed: {}->{} (type={})", state, newState, type); break;
			case ERROR_BODY:
			case EVENT_BODY:
			case REPLY_BODY: logger.trace("Read state changed: {}->{} (detail={}; seq={}; length={})", state, newState, detail, sequenceNumber, length); break;
			default: logger.trace("Read state changed: {}->{}", state, newState); break;
		}

		state = newState;
	}
}
