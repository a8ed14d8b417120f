package com.meldavex.rx.session.forwarder;

import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.session.nio.AbstractResponseReader;
import com.meldavex.rx.session.nio.CodeDescription;
import com.meldavex.rx.session.nio.InvalidProtocolException;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.BufferUnderflowException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Responsible for transforming a channel buffer into XResponse's.
 * Tracks buffer reads between calls to the read() method to allow for partial data in the buffer.
 */
@SuppressWarnings("MagicNumber")
public final class ForwardedResponseReader extends AbstractResponseReader implements XReader<XResponseEnvelope> {
	private static final Logger logger = LogManager.getLogger();

	private enum State {
		FORWARDER_HEADER,
		REPLY_HEADER,
		REPLY_BODY,
		CONNECTION_SETUP_HEADER,
		CONNECTION_SETUP_BODY,
		ERROR,
		EVENT_HEADER,
		EVENT_BODY,
		INVALID
	}

	private final ForwarderClientStateManager clientManager;

	private State state;
	private int clientIndex;
	private int responseCode;
	private ForwarderClientState client;

	// things about the next response we're reading
	private OpCode majorOpCode;
	private Enum<?> minorOpCode;
	private byte eventDetail;
	private long eventSequenceNumber;
	private int eventSize;
	private int eventBodyBytes;
	private int eventXgeExtension;
	private int eventXgeEventCode;

	public ForwardedResponseReader (ForwarderClientStateManager clientManager, int serverIndex) {
		super(serverIndex, logger);
		this.state = State.FORWARDER_HEADER;
		this.clientManager = clientManager;
	}

	@Override
	public XResponseEnvelope read (InputBuffer<XByteBuffer> input) throws InvalidProtocolException {
		try {
			return readImpl(input);
		} catch (InvalidProtocolException e) {
			// Only fatal errors leave the reader unusable. After a non-fatal error the state is
			// kept, so the next call retries from the same point.
			if (e.isFatal()) {
				// if we throw an exception, we can't return a valid value next time, so we don't allow that
				setState(State.INVALID);
			}
			throw e;
		}
	}

	private XResponseEnvelope readImpl (InputBuffer<XByteBuffer> input) throws InvalidProtocolException {
		// Header states break to loop into the next state while input lasts. Body states always
		// return, handing back either a whole response or null while still waiting for input.
		while (true) {
			switch (state) {
				case FORWARDER_HEADER: {
					int responseType = readForwarderHeader(input);
					if (responseType == EventCode.Reply.ordinal()) {
						setState(State.REPLY_HEADER);
					} else if (responseType == EventCode.ConnectionSetupReply.ordinal()) {
						setState(State.CONNECTION_SETUP_HEADER);
					} else if (responseType == EventCode.Error.ordinal()) {
						setState(State.ERROR);
					} else if (responseType != -1) {
						setState(State.EVENT_HEADER);
					} else {
						return null;
					}
					break;
				}
				case REPLY_HEADER: {
					int replySize = readReplyHeader(input);
					if (replySize != -1) {
						setState(State.REPLY_BODY);

						// The reply body can only be decoded with the op codes of the request it
						// answers, so its queue entry is taken out here. A missing entry is fatal.
						SequenceNumberQueueEntry requestCache;
						try {
							requestCache = client.sNumQueue.remove(getReplySequenceNumber(), false);
						} catch (IllegalStateException e) {
							throw new InvalidProtocolException(true, "Request sequence number not found!", e);
						}
						assert requestCache != null;
						majorOpCode = requestCache.majorOpCode;
						minorOpCode = requestCache.minorOpCode;
					} else {
						return null;
					}
					break;
				}
				case REPLY_BODY: {
					XResponseEnvelope reply = readReplyBody(client.index, majorOpCode, minorOpCode, input);
					if (reply != null) {
						setState(State.FORWARDER_HEADER);
					}
					return reply;
				}
				case CONNECTION_SETUP_HEADER: {
					int connectionSetupReplySize = readConnectionSetupReplyHeader(input);
					if (connectionSetupReplySize != -1) {
						setState(State.CONNECTION_SETUP_BODY);
					} else {
						return null;
					}
					break;
				}
				case CONNECTION_SETUP_BODY: {
					XResponseEnvelope connectionSetupReply = readConnectionSetupReplyBody(client.index, input);
					if (connectionSetupReply != null) {
						setState(State.FORWARDER_HEADER);
					}
					return connectionSetupReply;
				}
				case ERROR: {
					XResponseEnvelope error = readErrorBody(this.clientIndex, input);
					if (error != null) {
						setState(State.FORWARDER_HEADER);

						// An error also ends its request, so its sequence-number entry is removed
						// once the error has been fully read.
						client.sNumQueue.remove(error.getSequenceNumber(), true);
					}
					return error;
				}
				case EVENT_HEADER: {
					int eventSize = readEventHeader(input);
					if (eventSize != -1) {
						setState(State.EVENT_BODY);
					} else {
						return null;
					}
					break;
				}
				case EVENT_BODY: {
					XResponseEnvelope event = readEventBody(client.index, responseCode, input);
					if (event != null) {
						setState(State.FORWARDER_HEADER);
					}
					return event;
				}
				case INVALID: {
					logger.warn("ForwardedResponseReader called in invalid state");
					return null;
				}
			}
		}
	}

	// READ SEQUENCE NUMBER OVERRIDE ///////////////////////////////////////////////////////////////////////////////////

	@Override
	protected long readSequenceNumber (XByteBuffer buffer) {
		// Extends the 16-bit wire sequence number with the client's rollover count, e.g. 2
		// rollovers and wire value 5 give 131077.
		return buffer.getCARD16() + (client.responseSeqNumRollovers << 16);
	}

	// FORWARDER HEADER ///////////////////////////////////////////////////////////////////////////////////////////////

	private int readForwarderHeader (InputBuffer<XByteBuffer> input) throws InvalidProtocolException {
		// Needs all 3 header bytes at once; with less input nothing is consumed and -1 is
		// returned.
		XByteBuffer buffer = input.need(3);
		if (buffer == null) {
			return -1;
		}

		clientIndex = buffer.getCARD16();
		responseCode = buffer.getCARD8();

		client = clientManager.getResponseClient(clientIndex);
		if (client == null) {
			throw new InvalidProtocolException(true, "Received response for unknown client: " + clientIndex);
		}
		if (client.destroyed) {
			throw new InvalidProtocolException(true, "Received response for client that is destroyed: " + clientIndex);
		}

		return responseCode;
	}

	// EVENT HEADER ///////////////////////////////////////////////////////////////////////////////////////////////////

	private int readEventHeader (InputBuffer<XByteBuffer> input) throws InvalidProtocolException {
		// The low 7 bits are the event code; bit 0x80 is the sent-event flag, decoded in
		// readEventBody.
		int eventCode = (responseCode & 0x7f);

		// We do a two-step process here: First just read enough data to get the event size.
		// Then the remaining body bytes are read by readEventBody().
		// Getting the event size here is complicated a bit by the fact that generic events aren't fixed length.
		int headerBytesToRead;
		int bytesToPeek;
		boolean needsSequence;
		int fixedEventSize;
		boolean shouldReadEventLength;
		boolean isGenericEvent;
		if (eventCode == EventCode.Generic.ordinal()) {
			// generic events: the length and the extension event type are peeked without being consumed
			headerBytesToRead = 4;
			needsSequence = true;
			fixedEventSize = 0;
			shouldReadEventLength = true;
			isGenericEvent = true;

			// enough to see the event length (4 bytes) and the extension event type (2 bytes).
			// The event will then have 32 + (4 * eventLength) bytes.
			bytesToPeek = headerBytesToRead + 4 + 2;
		} else {
			// standard event
			IEventFactory factory = eventVector.getFactory(eventCode, 0, 0);
			if (factory == null) {
				String event = CodeDescription.getEventCode(eventCode);
				throw new InvalidProtocolException(true, "Unrecognized event: " + event);
			}
			needsSequence = factory.hasSequenceNumber();
			fixedEventSize = factory.getFixedSize();
			shouldReadEventLength = fixedEventSize == 0;
			isGenericEvent = false;

			// read only the header bytes we need after the initial responseCode.
			headerBytesToRead = 1;  // the event code byte
			headerBytesToRead += (needsSequence) ? 3 : 0;  // event detail and sequence number
			headerBytesToRead += (shouldReadEventLength) ? 4 : 0;  // event size
			bytesToPeek = headerBytesToRead;
		}

		// Now we can read bytes from the buffer. Then get to it processing
		XByteBuffer buffer = input.need(bytesToPeek - 1);  // -1 to exclude event code that's already read
		if (buffer == null) {
			return -1;
		}

		// Reset so events without a sequence number pass zeros to the factory, not values left
		// over from the previous event.
		eventDetail = 0;
		eventSequenceNumber = 0;
		eventXgeExtension = 0;
		eventXgeEventCode = 0;

		if (needsSequence) {
			eventDetail = buffer.getBYTE();
			eventSequenceNumber = buffer.getCARD16() + (client.responseSeqNumRollovers << 16);
		}

		// determine the size of the event
		if (isGenericEvent) {
			eventXgeExtension = eventDetail & Mask.BYTE_MASK;
			// Absolute gets leave the length and extension event type unconsumed, so the body read
			// still starts right after the sequence number.
			eventSize = 32 + (buffer.getCARD32asInt(buffer.position()) * 4);

			eventXgeEventCode = buffer.getCARD16(buffer.position() + 4);
		} else if (shouldReadEventLength) {
			eventSize = buffer.getCARD32asInt();
			// A negative value is a CARD32 above Integer.MAX_VALUE.
			if (eventSize < 0) {
				throw new InvalidProtocolException(true, "Event size (" + (eventSize & 0xffffffffL) + ") too large: "
						+ CodeDescription.getEventCode(eventCode));
			} else if (eventSize < 5) {
				throw new InvalidProtocolException(true, "Event size (" + eventSize + ") too small: "
						+ CodeDescription.getEventCode(eventCode));
			}
		} else {
			eventSize = fixedEventSize;
		}

		// we need to read the rest of the event.
		eventBodyBytes = eventSize - headerBytesToRead;
		return eventBodyBytes;
	}

	@Nullable
	@Override
	protected XResponseEnvelope readEventBody (int clientIndex, int responseCode, InputBuffer<XByteBuffer> input)
			throws InvalidProtocolException {
		XByteBuffer buffer = input.need(eventBodyBytes);
		if (buffer == null) {
			return null;
		}

		// we have to be careful to retain the same buffer.position() value as we exit this method.
		int position = buffer.position();
		int limit = buffer.limit();
		XResponseEnvelope envelope = null;

		try {
			// set the limit so that we can alert on possible wrong sizes in the event body
			buffer.limit(position + eventBodyBytes);

			// look up the event factory
			int eventCode = responseCode & 0x7f;
			IEventFactory factory = eventVector.getFactory(eventCode, eventXgeExtension, eventXgeEventCode);
			if (factory == null) {
				String event = CodeDescription.getEventCode(eventCode);
				throw new InvalidProtocolException(true, "Unrecognized event: " + event);
			}

			// and actually construct the event envelope
			boolean sendEvent = (responseCode & 0x80) != 0;
			try {
				envelope = factory.readBody(getServerIndex(), clientIndex, sendEvent, eventDetail, eventSequenceNumber,
						buffer);
			} catch (BufferUnderflowException e) {
				throw new InvalidProtocolException(true, "The size (" + eventSize + " bytes) is insufficient for this "
						+ "event: " + CodeDescription.getEventCode(eventCode, factory.getEventCode()), e);
			}

			if (buffer.remaining() > 0) {
				throw new InvalidProtocolException(true, "The size (" + eventSize + " bytes) is excessive for this " +
						"event: " + CodeDescription.getEventCode(eventCode, factory.getEventCode()));
			}
		} catch (InvalidProtocolException e) {
			// skip past the whole event body so the buffer position stays consistent
			buffer.position(position + eventBodyBytes);
			if (envelope != null) {
				envelope.release();
			}
			throw e;
		} finally {
			// Always restores the caller's limit, whether the read succeeded or failed.
			buffer.limit(limit);
		}

		return envelope;
	}

	// ACCESSORS //////////////////////////////////////////////////////////////////////////////////////////////////////

	private void setState (State state) {
		// Logs the fields gathered by the state being left, so this must run before this.state is
		// overwritten.
		switch (this.state) {
			case FORWARDER_HEADER:
				logger.trace("Read state changed: {}->{} (client={}; code={})", this.state, state, clientIndex,
						responseCode);
				break;
			case REPLY_HEADER:
				logger.trace("Read state changed: {}->{} (detail={}; seq={}; length={})", this.state, state,
						getReplyDetail(), getReplySequenceNumber(), getReplyLength());
				break;
			case EVENT_HEADER:
				logger.trace("Read state changed: {}->{} (size={})", this.state, state, eventSize);
				break;
			default:
				logger.trace("Read state changed: {}->{}", this.state, state);
				break;
		}
		this.state = state;
	}
}
