/*
 * Decodes a font server's open-connection reply from an InputBuffer in steps that can be resumed.
 * read() drives a state machine through a fixed 12-byte header, a body whose size the header
 * gives, and, on SUCCESS, a length quad followed by the vendor block. Each step asks the buffer
 * for exactly the bytes it needs and returns false if they are not there yet, in which case read()
 * returns null and can be called again later. The fields carry values from earlier steps to later
 * ones, and the assembled reply is returned once.
 */
package com.meldavex.rx.fsprotocol.nio;

import com.meldavex.rx.fsprotocol.envelope.OpenConnectionResponseEnvelope;
import com.meldavex.rx.fsprotocol.raw.ProtocolStatus;
import com.meldavex.rx.fsprotocol.raw.RawOpenConnectionResponse;
import com.meldavex.rx.fsprotocol.raw.datatypes.RawALTERNATE_SERVER;
import com.meldavex.rx.nio.buffer.InputBuffer;
import com.meldavex.rx.session.nio.XByteBuffer;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public final class OpenConnectionResponseReader {
	private enum State { READING_HEADER, READING_BODY, READING_SUCCESS_HEADER, READING_SUCCESS_BODY, READING_CONTINUE_HEADER, READING_CONTINUE_BODY, FINISHED }

	// Length quad, max-request-length, vendor length and release number
	private static final int MIN_SUCCESS_QUADS = 3;
	// The above plus the longest vendor string a CARD16 length allows, padded
	private static final int MAX_SUCCESS_QUADS = MIN_SUCCESS_QUADS + ((0xFFFF + 3) >> 2);

	private final InputBuffer<XByteBuffer> input;
	private final Logger logger;

	public OpenConnectionResponseReader(InputBuffer<XByteBuffer> input, Logger logger) {
		this.input = input;
		this.logger = logger;
	}

	/**
	 * Starts at the header and changes only through setState. FINISHED makes any further read()
	 * throw.
	 */
	private State state = State.READING_HEADER;

	// Body part 1
	private int status;
	private int majorVersion;
	private int minorVersion;
	private int alternateServersHintCount;
	private int authorizationIndex;
	private int alternateServersHintQuads;
	private int authorizationDataQuads;
	// Body part 2
	private RawALTERNATE_SERVER[] alternateServersHint;
	private byte[] authorizationData;
	// Body part 3
	private int remainingQuads;
	// Body part 4
	private int maxRequestLength;
	private int vendorLength;
	private int releaseNumber;
	private String vendor;

	@Nullable
	public OpenConnectionResponseEnvelope read() {
		// The state is kept between calls, so reading resumes where it
		// stopped when not enough input was available.
		outer:
		while (true) {
			switch (state) {
				case READING_HEADER:
					if (readHeader()) {
						setState(State.READING_BODY);
						continue outer;
					}
					break;

				case READING_BODY:
					if (!readBody()) break;

					// On SUCCESS nothing is returned yet. The loop goes straight on to the length
					// quad, so one envelope holds the whole reply.
					if (status == ProtocolStatus.SUCCESS.ordinal()) {
						setState(State.READING_SUCCESS_HEADER);
						continue outer;

					} else
					if (status == ProtocolStatus.CONTINUE.ordinal()) {
						setState(State.READING_SUCCESS_HEADER);
					} else {
						setState(State.FINISHED);
					}

					// Any status other than SUCCESS returns here, with the success-only fields set
					// to 0, 0, 0 and a null vendor.
					RawOpenConnectionResponse reply = new RawOpenConnectionResponse(status, majorVersion, minorVersion, authorizationIndex, alternateServersHintQuads, alternateServersHint, authorizationData, 0, 0, 0, null);
					return new OpenConnectionResponseEnvelope(reply);

				case READING_SUCCESS_HEADER:
					if (readSuccessHeader()) {
						setState(State.READING_SUCCESS_BODY);
						continue outer;
					}
					break;

				case READING_SUCCESS_BODY:
					if (!readSuccessBody()) break;

					setState(State.FINISHED);
					reply = new RawOpenConnectionResponse(status, majorVersion, minorVersion, authorizationIndex, alternateServersHintQuads, alternateServersHint, authorizationData, remainingQuads, maxRequestLength, releaseNumber, vendor);
					return new OpenConnectionResponseEnvelope(reply);

				case READING_CONTINUE_HEADER:
				case READING_CONTINUE_BODY:
					throw new IllegalStateException("CONTINUE support not implemented");

				case FINISHED:
					// A call after the reply has been returned is an error, not a fresh read.
					throw new IllegalStateException("Reader has finished!");
			}

			// NB: Falls through from previous cases
			return null;
		}
	}

	/**
	 *
	 * @return read complete
	 */
	public boolean readHeader() {
		// Five CARD16 fields and two CARD8 fields: 5×2 + 2×1 = 12 bytes.
		XByteBuffer buf = input.need(12);
		if (buf == null) return false;

		status = buf.getCARD16();
		majorVersion = buf.getCARD16();
		minorVersion = buf.getCARD16();
		alternateServersHintCount = buf.getCARD8asInt();
		authorizationIndex = buf.getCARD8asInt();
		alternateServersHintQuads = buf.getCARD16();
		authorizationDataQuads = buf.getCARD16();

		return true;
	}

	/**
	 *
	 * @return read complete
	 */
	public boolean readBody() {
		// Both lengths count 4-byte units. For example, 2 hint quads and 1 authorization quad need
		// (2+1)<<2 = 12 bytes.
		int bytesNeeded = (alternateServersHintQuads + authorizationDataQuads) << 2;
		XByteBuffer buf = input.need(bytesNeeded);
		if (buf == null) return false;

		// Hints are decoded by the count from the header, starting at the front of the block
		// fetched above.
		alternateServersHint = new RawALTERNATE_SERVER[alternateServersHintCount];
		for (int i = 0; i < alternateServersHintCount; i++) {
			int subset = buf.getCARD8();
			String name = buf.getStrWithPAD(1);
			alternateServersHint[i] = new RawALTERNATE_SERVER(subset, name);
		}

		// Authorization data is read in whole quads, so its array length is always a multiple of
		// 4.
		authorizationData = new byte[authorizationDataQuads << 2];
		buf.get(authorizationData);

		return true;
	}

	/**
	 *
	 * @return read complete
	 */
	public boolean readSuccessHeader() {
		XByteBuffer buf = input.need(4);
		if (buf == null) return false;

		// The count includes this length quad plus the fixed fields, hence the minimum of 3. The
		// maximum, 3 + ((65535+3)>>2) = 16387, fits the longest vendor string a CARD16 length
		// allows. Values out of range throw instead of waiting for input.
		remainingQuads = buf.getCARD32asInt();
		if (remainingQuads < MIN_SUCCESS_QUADS || remainingQuads > MAX_SUCCESS_QUADS) {
			throw new IllegalStateException("Invalid open connection reply length: " + remainingQuads);
		}

		return true;
	}

	/**
	 *
	 * @return read complete
	 */
	public boolean readSuccessBody() {
		// The length quad has already been consumed, so one quad is subtracted. For example,
		// remainingQuads 5 needs 16 bytes: 8 for the fixed fields and 8 for the vendor string.
		int bytesNeeded = (remainingQuads - 1) << 2;
		XByteBuffer buf = input.need(bytesNeeded);
		if (buf == null) return false;

		maxRequestLength = buf.getCARD16();
		vendorLength = buf.getCARD16();
		releaseNumber = buf.getCARD32asInt();
		vendor = buf.getSTRING8(vendorLength, true);

		return true;
	}

	/**
	 * Set state and log state change
	 */
	private void setState(State state) {
		// Logged before the assignment so that both the old and the new state appear.
		logger.trace("Read state changed: {}->{}", this.state, state);
		this.state = state;
	}
}
