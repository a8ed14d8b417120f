/*
 * Converts the SetSelectionOwner request between a RawSetSelectionOwnerRequest and three other
 * forms: its 12-byte wire body of three 32-bit values (readBody and writeBody), a compressed
 * stream (decode and encode), and a replay copy (the factory's translate). The factory reports the
 * opcode and request traits and forwards reading and decoding to the static methods, while the
 * instance overrides hand the wrapped request to the static writer and encoder. Decode must read
 * the owner flag bit, owner window, atom and timestamp with the same caches, bit widths and order
 * that encode writes them, or the compressed stream falls out of step.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawSetSelectionOwnerRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * <pre>
 * SetSelectionOwnerRequestEnvelope raw type declaration is as follows...
 * 
 * // Set Selection Owner structure
 * // 16 bytes
 * 	typedef struct
 * 	{
 * 		// OpCode / Minor OpCode
 * 		CARD8 op
 * 		CARD8 unused
 * 		CARD16 length
 * 
 * 		// Actual parameters
 * 		// 12 bytes...
 * 		WINDOW		ownerWindowID
 * 		ATOM		selectionAtomID
 * 		TIMESTAMP	currentTimeValue
 * 	} SetSelectionOwnerRequestEnvelope;
 * 
 * 	#define sz_SetSelectionOwnerReq 16 // 16 bytes
 * </pre>
 */
public final class SetSelectionOwnerRequestEnvelope extends XRequestEnvelope<RawSetSelectionOwnerRequest> {
	/**
	 * Factory for this request: no minor opcode, a sequence number, asynchronous handling.
	 */
	public static final IRequestFactory<RawSetSelectionOwnerRequest> factory = new IRequestFactory<RawSetSelectionOwnerRequest>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.SET_SELECTION_OWNER;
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
		public SetSelectionOwnerRequestEnvelope create(final RawSetSelectionOwnerRequest request) {
			return new SetSelectionOwnerRequestEnvelope(request);
		}

		@Override
		public SetSelectionOwnerRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte nBytesData, final int nBytes, final XByteBuffer buf) throws ErrorException {
			return SetSelectionOwnerRequestEnvelope.readBody(clientIndex, sequenceNumber, buf);
		}

		@Override
		public SetSelectionOwnerRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buf) {
			return SetSelectionOwnerRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buf);
		}

		@Override
		public RawSetSelectionOwnerRequest translate(final RawSetSelectionOwnerRequest request, final ITranslator translator) {
			// Translate IDs where possible...
			final RawWINDOW windowID = new RawWINDOW(translator.translateXID(request.ownerWindowID.xid));
			final RawATOM atom = new RawATOM(translator.translateAtom(request.selectionAtomID.value));
			// The timestamp is copied unchanged, and the client index and sequence number come
			// from the translator; only the owner window and selection atom are mapped through it.
			return new RawSetSelectionOwnerRequest(translator.getClientIndex(), translator.getSequenceNumber(), windowID, atom, request.currentTimeValue);
		}
	};
	
	public static SetSelectionOwnerRequestEnvelope create(final int clientIndex, final long sequenceNumber, final RawWINDOW ownerWindowID, final RawATOM selectionAtomID, final RawTIMESTAMP currentTimeValue) {
		final RawSetSelectionOwnerRequest request = new RawSetSelectionOwnerRequest(clientIndex, sequenceNumber, ownerWindowID, selectionAtomID, currentTimeValue);
		return new SetSelectionOwnerRequestEnvelope(request);
	}

	public static SetSelectionOwnerRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final XByteBuffer buf) throws ErrorException {
		// The body holds three CARD32 values in wire order (owner window, selection atom,
		// timestamp), 12 bytes with no padding.
		final int windowID = buf.getCARD32asInt();
		final RawWINDOW owner = new RawWINDOW(windowID);
		final int atomID = buf.getCARD32asInt();
		final RawATOM atom = new RawATOM(atomID);
		final int timestamp = buf.getCARD32asInt();
		final RawTIMESTAMP ts = new RawTIMESTAMP(timestamp);

		final RawSetSelectionOwnerRequest request = new RawSetSelectionOwnerRequest(clientIndex, sequenceNumber, owner, atom, ts);
		return new SetSelectionOwnerRequestEnvelope(request);
	}

	public static void writeBody(final RawSetSelectionOwnerRequest request, final XByteBuffer buf) {
		buf.putCARD32asInt(request.ownerWindowID.xid);
		buf.putCARD32asInt(request.selectionAtomID.value);
		buf.putCARD32asInt(request.currentTimeValue.value);
	}

	public static SetSelectionOwnerRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buf) {
		// Reads the one-bit flag written by encode: 1 means the XID needed all 32 bits, 0 means it
		// fits in 29, and the window cache is used either way.
		final int windowID = (buf.readLowOrderNBits(1) == 1) ? buf.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : buf.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
		final RawWINDOW owner = new RawWINDOW(windowID);
		// The named int cache key and its arguments must match the encode call exactly so both
		// sides consult the same cache.
		final int atomID = buf.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawSetSelectionOwnerRequest.selectionAtomID.value", 0, 7), 32, 7);
		final RawATOM atom = new RawATOM(atomID);
		// The timestamp uses the timestamp cache under commonCache rather than a cache specific to
		// this request.
		final int timestamp = buf.decodeCARD32asInt(clientCache.requestCache.commonCache.timestampCache, 32);
		final RawTIMESTAMP ts = new RawTIMESTAMP(timestamp);

		// The client index comes from the forwarder client state, not from the stream.
		final RawSetSelectionOwnerRequest request = new RawSetSelectionOwnerRequest(clientCache.index, sequenceNumber, owner, atom, ts);
		return new SetSelectionOwnerRequestEnvelope(request);
	}

	public static void encode(final RawSetSelectionOwnerRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buf) {
		// Tests the top three bits of the XID. For 0x00400001 they are clear, so flag 0 is written
		// and 29 bits suffice; for 0xE0000001 they are set, so flag 1 precedes a full 32-bit
		// encoding.
		if ((request.ownerWindowID.xid & 0xe0000000) != 0) {
			buf.writeLowOrderNBits(1, 1);
			buf.encodeCARD32asInt(request.ownerWindowID.xid, clientCache.requestCache.windowCache, 32);
		} else {
			buf.writeLowOrderNBits(0, 1);
			buf.encodeCARD32asInt(request.ownerWindowID.xid, clientCache.requestCache.windowCache, 29);
		}
		
		// The atom and the timestamp follow the owner window in this fixed order, which decode
		// repeats.
		buf.encodeCARD32asInt(request.selectionAtomID.value, clientCache.requestCache.getIntCache("RawSetSelectionOwnerRequest.selectionAtomID.value", 0, 7), 32, 7);
		buf.encodeCARD32asInt(request.currentTimeValue.value, clientCache.requestCache.commonCache.timestampCache, 32);
	}

	// Construct SetSelectionOwnerRequestEnvelope object
	public SetSelectionOwnerRequestEnvelope(final RawSetSelectionOwnerRequest request) {
		// Populate super class with generic header data
		super(request);
	}

	@Override
	public int getSize() {
		// 4-byte header plus 12-byte body.
		return 16;
	}

	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> outBuf) {
		// Reserves the 12 body bytes that the static writeBody fills with three CARD32 values.
		final XByteBuffer buf = outBuf.need(12);
		writeBody(request, buf);
	}

	@Override
	public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buf) {
		encode(request, clientCache, requestCache, buf);
	}
}
