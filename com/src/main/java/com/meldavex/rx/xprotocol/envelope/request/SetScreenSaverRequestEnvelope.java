/*
 * Converts the SetScreenSaver request between a RawSetScreenSaverRequest and three other forms:
 * the 8-byte wire body that follows the 4-byte header (readBody and writeBody), a compressed field
 * stream (decode and encode), and a replay copy rebuilt by the factory's translate. The static
 * factory describes the request to its callers and forwards to these static methods, while the
 * instance overrides pass the wrapped request to the same static writers. The readers and writers
 * must visit timeout, interval, blanking and exposures in the same order, or the two sides misread
 * each other.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.RawSetScreenSaverRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * <pre>
 * SetScreenSaverRequestEnvelope raw type declaration is as follows...
 * 
 * // Set Screen Saver structure
 * // 12 bytes
 * 	typedef struct
 * 	{
 * 		// OpCode / Minor OpCode
 * 		CARD8 op
 * 		CARD8 unused
 * 		CARD16 length
 * 
 * 		// Actual parameters
 * 		// 8 bytes...
 * 		INT16		timeout
 * 		INT16		interval
 * 		BYTE		blanking
 * 		BYTE		exposures
 * 		BYTE		pad1
 * 		BYTE 		pad2
 * 	} SetScreenSaverRequestEnvelope;
 * 
 * 	#define sz_SetScreenSaverReq 12 // 12 bytes
 * </pre>
 */
public final class SetScreenSaverRequestEnvelope extends XRequestEnvelope<RawSetScreenSaverRequest> {
	/**
	 * Factory for this request: it reports the major opcode, no minor opcode, a sequence number
	 * and asynchronous handling, and delegates body reading and decoding to the static methods
	 * below.
	 */
	public static final IRequestFactory<RawSetScreenSaverRequest> factory = new IRequestFactory<RawSetScreenSaverRequest>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.SET_SCREEN_SAVER;
		}

		@Override
		public Enum getMinorOpCode() {
			return null;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public boolean isSynchronous() {
			return false;
		}

		@Override
		public SetScreenSaverRequestEnvelope create(final RawSetScreenSaverRequest request) {
			return new SetScreenSaverRequestEnvelope(request);
		}

		@Override
		public SetScreenSaverRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte nBytesData, final int nBytes, final XByteBuffer buf) throws ErrorException {
			return SetScreenSaverRequestEnvelope.readBody(clientIndex, sequenceNumber, buf);
		}

		@Override
		public SetScreenSaverRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buf) {
			return SetScreenSaverRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buf);
		}

		@Override
		public RawSetScreenSaverRequest translate(final RawSetScreenSaverRequest request, final ITranslator translator) {
			// Keeps all four screen saver settings as they are and takes only the client index and
			// sequence number from the translator, since the request carries no window IDs or
			// atoms to remap.
			return new RawSetScreenSaverRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.timeout, request.interval, request.blanking, request.exposures);
		}
	};

	public static SetScreenSaverRequestEnvelope create(final int clientIndex, final long sequenceNumber, final int timeout, final int interval, final byte blanking, final byte exposures) {
		final RawSetScreenSaverRequest request = new RawSetScreenSaverRequest(clientIndex, sequenceNumber, timeout, interval, blanking, exposures);
		return new SetScreenSaverRequestEnvelope(request);
	}

	/**
	 * Reads only the body, so the buffer must already be positioned just past the 4-byte header;
	 * timeout and interval are signed 16-bit values widened to int.
	 */
	public static SetScreenSaverRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final XByteBuffer buf) throws ErrorException {
		// Decode body
		// 8 bytes
		final int timeout = buf.getINT16asInt();
		final int interval = buf.getINT16asInt();
		final byte blanking = buf.getCARD8asByte();
		final byte exposures = buf.getCARD8asByte();
		// Consumes the two pad bytes so the buffer ends at byte 12 of the request, where the next
		// request starts.
		buf.skipPAD8(2);

		final RawSetScreenSaverRequest request = new RawSetScreenSaverRequest(clientIndex, sequenceNumber, timeout, interval, blanking, exposures);
		return new SetScreenSaverRequestEnvelope(request);
	}

	public static void writeBody(final RawSetScreenSaverRequest request, final XByteBuffer buf) {
		buf.putINT16asInt(request.timeout);
		buf.putINT16asInt(request.interval);
		buf.putCARD8asByte(request.blanking);
		buf.putCARD8asByte(request.exposures);
		// Writes the two pad bytes, making the body 2+2+1+1+2 = 8 bytes, the same 8 that the
		// instance writeBody reserves.
		buf.putPAD8(2);
	}

	public static SetScreenSaverRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buf) {
		// The compressed form carries the same four fields in the order encode writes them but
		// leaves out the padding, so nothing is skipped here.
		final int timeout = buf.decodeINT16asInt();
		final int interval = buf.decodeINT16asInt();
		final byte blanking = buf.decodeCARD8asByte();
		final byte exposures = buf.decodeCARD8asByte();

		// The client index comes from the forwarder client state rather than from a parameter,
		// unlike readBody.
		final RawSetScreenSaverRequest request = new RawSetScreenSaverRequest(clientCache.index, sequenceNumber, timeout, interval, blanking, exposures);
		return new SetScreenSaverRequestEnvelope(request);
	}

	public static void encode(final RawSetScreenSaverRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buf) {
		buf.encodeINT16asInt(request.timeout);
		buf.encodeINT16asInt(request.interval);
		buf.encodeCARD8asByte(request.blanking);
		buf.encodeCARD8asByte(request.exposures);
	}

	// Construct SetScreenSaverRequestEnvelope object
	public SetScreenSaverRequestEnvelope(final RawSetScreenSaverRequest request) {
		// Populate super class with generic header data
		super(request);
	}

	@Override
	public int getSize() {
		// 4-byte header plus 8-byte body.
		return 12;
	}

	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> outBuf) {
		// Reserves exactly the body length; the static writer fills those 8 bytes.
		final XByteBuffer buf = outBuf.need(8);
		writeBody(request, buf);
	}

	@Override
	public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buf) {
		encode(request, clientCache, requestCache, buf);
	}
}
