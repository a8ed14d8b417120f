/*
 * Moves a Composite RedirectWindow request, a window XID plus a one-byte update mode, between the
 * raw X wire body, the compressed forwarder stream and replay translation. The static factory
 * sends incoming bytes to readBody and compressed bits to decode, and instances write themselves
 * out through writeBody or encode. In the compressed form the XID goes through the windowCache in
 * the client's request cache, which the other Composite envelopes here also use. Encoder and
 * decoder must therefore handle the same requests in the same order to keep their caches in step.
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
import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeRedirectWindowRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeUpdateType;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class CompositeRedirectWindowRequestEnvelope extends XRequestEnvelope<RawCompositeRedirectWindowRequest> {

	/**
	 * Registers this request under the COMPOSITE major opcode and the CompositeRedirectWindow
	 * minor opcode. The body has a fixed layout, so readBody here passes on neither detail nor
	 * length.
	 */
	public static final IRequestFactory<RawCompositeRedirectWindowRequest> factory = new IRequestFactory<RawCompositeRedirectWindowRequest>() {
		@Override
		public OpCode getMajorOpCode() { return OpCode.COMPOSITE; }

		@Override
		public Enum getMinorOpCode() { return CompositeOpCode.CompositeRedirectWindow; }

		@Override
		public boolean hasSequenceNumber() { return true; }

		@Override
		public boolean isSynchronous() { return false; }

		@Override
		public CompositeRedirectWindowRequestEnvelope create(RawCompositeRedirectWindowRequest request) {
			return new CompositeRedirectWindowRequestEnvelope(request);
		}

		@Override
		public CompositeRedirectWindowRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
			return CompositeRedirectWindowRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public CompositeRedirectWindowRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return CompositeRedirectWindowRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		// Rebuilds the request for replay: the window XID is mapped through the translator, the
		// client index and sequence number come from the translator, and update is kept unchanged.
		@Override
		public RawCompositeRedirectWindowRequest translate(RawCompositeRedirectWindowRequest request, ITranslator translator) {
			final int xid     = translator.translateXID(request.window.xid);
			final RawWINDOW   window = new RawWINDOW(xid);
			return new RawCompositeRedirectWindowRequest(translator.getClientIndex(), translator.getSequenceNumber(), window, request.update);
		}
	};

	public static CompositeRedirectWindowRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW window, int update) {
		final RawCompositeRedirectWindowRequest request = new RawCompositeRedirectWindowRequest(clientIndex, sequenceNumber, window, update);
		return new CompositeRedirectWindowRequestEnvelope(request);
	}

	/**
	 * Reads the 8-byte body that follows the header: the window XID as CARD32, update as CARD8,
	 * then three pad bytes so the reader ends on a 4-byte boundary.
	 */
	public static CompositeRedirectWindowRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		final int        xid     = buffer.getCARD32asInt();
		final RawWINDOW   window = new RawWINDOW(xid);
		final int       update  = buffer.getCARD8asInt();
		buffer.skipPAD8(3);
		final RawCompositeRedirectWindowRequest request = new RawCompositeRedirectWindowRequest(clientIndex, sequenceNumber, window, update);
		return new CompositeRedirectWindowRequestEnvelope(request);
	}

	/**
	 * Writes the same layout readBody reads; the three pad bytes keep the body at 8 bytes,
	 * matching getSize.
	 */
	public static void writeBody(RawCompositeRedirectWindowRequest request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.window.xid);
		buffer.putCARD8asInt(request.update);
		buffer.putPAD8(3);
	}

	/**
	 * Must mirror encode exactly: one flag bit picks a 32-bit or 29-bit window cache lookup, and
	 * then the update is decoded as a CompositeUpdateType. The client index comes from
	 * clientCache, not from the stream.
	 */
	public static CompositeRedirectWindowRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		final int     xid = buffer.readLowOrderNBits(1) == 1 ?
								buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : // Exceptional value
								buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29); // High three bits clear
		final RawWINDOW window = new RawWINDOW(xid);
		final int       update  = buffer.decodeENUMasInt(CompositeUpdateType.class);
		final RawCompositeRedirectWindowRequest request = new RawCompositeRedirectWindowRequest(clientCache.index, sequenceNumber, window, update);
		return new CompositeRedirectWindowRequestEnvelope(request);
	}

	public static void encode(RawCompositeRedirectWindowRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// Any of the top three XID bits set forces the full 32-bit form. For example, 0x00400001
		// masked gives 0, so it writes flag 0 and then 29 bits. 0xE0000005 writes flag 1 and then
		// 32 bits.
		if((request.window.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1); // Exceptional value
			buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1); // High three bits clear, 29 bits suffice
			buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29);
		}

		buffer.encodeENUMasInt(request.update, CompositeUpdateType.class);
	}

	public CompositeRedirectWindowRequestEnvelope(RawCompositeRedirectWindowRequest request) {
		super(request);
	}

	/**
	 * 4-byte request header plus 8-byte body.
	 */
	@Override
	public int getSize() {
		return 12;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// Reserves only the body bytes, because the 4 header bytes are written by the caller.
		final XByteBuffer block = buffer.need(12 - 4);
		writeBody(request, block);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}

}
