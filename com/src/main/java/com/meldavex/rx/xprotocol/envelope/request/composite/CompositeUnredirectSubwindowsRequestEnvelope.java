/*
 * Moves a Composite UnredirectSubwindows request, a parent window XID plus a one-byte update mode,
 * between the raw X wire body, the compressed forwarder stream and replay translation. The static
 * factory sends incoming bytes to readBody and compressed bits to decode, and instances call back
 * into the static writeBody and encode with their held request. In the compressed form the XID
 * goes through the client's shared windowCache and the update goes through enum coding. The field
 * order in decode must therefore stay identical to encode.
 */
package com.meldavex.rx.xprotocol.envelope.request.composite;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeUnredirectSubwindowsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeUpdateType;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class CompositeUnredirectSubwindowsRequestEnvelope extends XRequestEnvelope<RawCompositeUnredirectSubwindowsRequest> {

	/**
	 * Registers this request under the COMPOSITE major opcode and the
	 * CompositeUnredirectSubwindows minor opcode. The factory marks it as carrying a sequence
	 * number and as not synchronous.
	 */
	public static final IRequestFactory<RawCompositeUnredirectSubwindowsRequest> factory = new IRequestFactory<RawCompositeUnredirectSubwindowsRequest>() {
		@Override
		public OpCode getMajorOpCode() { return OpCode.COMPOSITE; }

		@Override
		public Enum getMinorOpCode() { return CompositeOpCode.CompositeUnredirectSubwindows; }

		@Override
		public boolean hasSequenceNumber() { return true; }

		@Override
		public boolean isSynchronous() { return false; }

		@Override
		public CompositeUnredirectSubwindowsRequestEnvelope create(RawCompositeUnredirectSubwindowsRequest request) {
			return new CompositeUnredirectSubwindowsRequestEnvelope(request);
		}

		@Override
		public CompositeUnredirectSubwindowsRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
			return CompositeUnredirectSubwindowsRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public CompositeUnredirectSubwindowsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return CompositeUnredirectSubwindowsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		// Replay copy: only the window XID is remapped. The update mode is carried over as is, and
		// the client index and sequence number come from the translator.
		@Override
		public RawCompositeUnredirectSubwindowsRequest translate(RawCompositeUnredirectSubwindowsRequest request, ITranslator translator) {
			final int       xid    = translator.translateXID(request.window.xid);
			final RawWINDOW window = new RawWINDOW(xid);
			return new RawCompositeUnredirectSubwindowsRequest(translator.getClientIndex(), translator.getSequenceNumber(), window, request.update);
		}
	};

	public static CompositeUnredirectSubwindowsRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW window, int update) {
		final RawCompositeUnredirectSubwindowsRequest request = new RawCompositeUnredirectSubwindowsRequest(clientIndex, sequenceNumber, window, update);
		return new CompositeUnredirectSubwindowsRequestEnvelope(request);
	}

	/**
	 * Body layout: window XID as CARD32, update as CARD8, and three pad bytes, 8 bytes in all
	 * after the header. Skipping the pad leaves the buffer positioned at the next request.
	 */
	public static CompositeUnredirectSubwindowsRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		final int       xid    = buffer.getCARD32asInt();
		final RawWINDOW window = new RawWINDOW(xid);
		final int       update = buffer.getCARD8asInt();
		buffer.skipPAD8(3);
		final RawCompositeUnredirectSubwindowsRequest request = new RawCompositeUnredirectSubwindowsRequest(clientIndex, sequenceNumber, window, update);
		return new CompositeUnredirectSubwindowsRequestEnvelope(request);
	}

	/**
	 * Emits exactly the 8 bytes that readBody consumes, padding included.
	 */
	public static void writeBody(RawCompositeUnredirectSubwindowsRequest request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.window.xid);
		buffer.putCARD8asInt(request.update);
		buffer.putPAD8(3);
	}

	/**
	 * Same bit order as encode: the flag bit, then the XID at 29 or 32 bits through windowCache,
	 * then the update enum. Any mismatch shifts every later field.
	 */
	public static CompositeUnredirectSubwindowsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		final int     xid = buffer.readLowOrderNBits(1) == 1 ?
								buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : // Exceptional value
								buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29); // High three bits clear
		final RawWINDOW window = new RawWINDOW(xid);
		final int       update = buffer.decodeENUMasInt(CompositeUpdateType.class);
		final RawCompositeUnredirectSubwindowsRequest request = new RawCompositeUnredirectSubwindowsRequest(clientCache.index, sequenceNumber, window, update);
		return new CompositeUnredirectSubwindowsRequestEnvelope(request);
	}

	public static void encode(RawCompositeUnredirectSubwindowsRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// Masking with 0xE0000000 tests the top three XID bits. For example, 0x04000010 gives 0,
		// so it writes flag 0 and then 29 bits. 0x40000000 is nonzero, so it writes flag 1 and
		// then 32 bits.
		if((request.window.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1); // Exceptional value
			buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1); // High three bits clear, 29 bits suffice
			buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29);
		}

		buffer.encodeENUMasInt(request.update, CompositeUpdateType.class);
	}

	public CompositeUnredirectSubwindowsRequestEnvelope(RawCompositeUnredirectSubwindowsRequest request) {
		super(request);
	}

	/**
	 * 12 bytes: a 4-byte header plus the 8-byte body.
	 */
	@Override
	public int getSize() {
		return 12;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// Reserves 8 bytes, the size minus the header, for the static writeBody to fill.
		final XByteBuffer block = buffer.need(12 - 4);
		writeBody(request, block);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}

}
