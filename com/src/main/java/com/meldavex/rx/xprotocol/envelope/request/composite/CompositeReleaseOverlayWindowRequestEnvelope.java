/*
 * Moves a Composite ReleaseOverlayWindow request, whose only field is a window XID, between the
 * raw X wire body, the compressed forwarder stream and replay translation. The static factory
 * sends incoming bytes to readBody and compressed bits to decode, and instance methods send the
 * held request to the matching static writers. The compressed XID goes through the window cache
 * held in the client's request cache, so decode must see requests in the same order that encode
 * wrote them.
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
import com.meldavex.rx.xserver.clientconnector.request.composite.RawCompositeReleaseOverlayWindowRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.composite.request.CompositeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class CompositeReleaseOverlayWindowRequestEnvelope extends XRequestEnvelope<RawCompositeReleaseOverlayWindowRequest> {

	/**
	 * Registers this request under the COMPOSITE major opcode and the
	 * CompositeReleaseOverlayWindow minor opcode. Detail and length are not passed on because the
	 * body is always one CARD32.
	 */
	public static final IRequestFactory<RawCompositeReleaseOverlayWindowRequest> factory = new IRequestFactory<RawCompositeReleaseOverlayWindowRequest>() {
		@Override
		public OpCode getMajorOpCode() { return OpCode.COMPOSITE; }

		@Override
		public Enum getMinorOpCode() { return CompositeOpCode.CompositeReleaseOverlayWindow; }

		@Override
		public boolean hasSequenceNumber() { return true; }

		@Override
		public boolean isSynchronous() { return false; }

		@Override
		public CompositeReleaseOverlayWindowRequestEnvelope create(RawCompositeReleaseOverlayWindowRequest request) {
			return new CompositeReleaseOverlayWindowRequestEnvelope(request);
		}

		@Override
		public CompositeReleaseOverlayWindowRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
			return CompositeReleaseOverlayWindowRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public CompositeReleaseOverlayWindowRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return CompositeReleaseOverlayWindowRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		// For replay, maps the window XID through the translator and takes the client index and
		// sequence number from the translator rather than from the recorded request.
		@Override
		public RawCompositeReleaseOverlayWindowRequest translate(RawCompositeReleaseOverlayWindowRequest request, ITranslator translator) {
			final int       xid    = translator.translateXID(request.window.xid);
			final RawWINDOW window = new RawWINDOW(xid);
			return new RawCompositeReleaseOverlayWindowRequest(translator.getClientIndex(), translator.getSequenceNumber(), window);
		}
	};

	public static CompositeReleaseOverlayWindowRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW window) {
		final RawCompositeReleaseOverlayWindowRequest request = new RawCompositeReleaseOverlayWindowRequest(clientIndex, sequenceNumber, window);
		return new CompositeReleaseOverlayWindowRequestEnvelope(request);
	}

	/**
	 * The body is just the 4-byte window XID, so no padding is read after it.
	 */
	public static CompositeReleaseOverlayWindowRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		final int       xid    = buffer.getCARD32asInt();
		final RawWINDOW window = new RawWINDOW(xid);

		final RawCompositeReleaseOverlayWindowRequest request = new RawCompositeReleaseOverlayWindowRequest(clientIndex, sequenceNumber, window);
		return new CompositeReleaseOverlayWindowRequestEnvelope(request);
	}

	/**
	 * Writes the single CARD32 that readBody expects, filling the 4 bytes reserved by the instance
	 * writeBody.
	 */
	public static void writeBody(RawCompositeReleaseOverlayWindowRequest request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.window.xid);
	}

	/**
	 * Reads the flag bit first and then the XID with the same bit width encode chose. Reading them
	 * in any other order would desynchronise the stream and the shared window cache.
	 */
	public static CompositeReleaseOverlayWindowRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		final int     xid = buffer.readLowOrderNBits(1) == 1 ?
								buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : // Exceptional value
								buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29); // High three bits clear
		final RawWINDOW window = new RawWINDOW(xid);
		final RawCompositeReleaseOverlayWindowRequest request = new RawCompositeReleaseOverlayWindowRequest(clientCache.index, sequenceNumber, window);
		return new CompositeReleaseOverlayWindowRequestEnvelope(request);
	}

	public static void encode(RawCompositeReleaseOverlayWindowRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		// XIDs with any of the top three bits set, such as 0xA0000000, take the 32-bit form behind
		// flag 1. Smaller ones, such as 0x1FFFFFFF, fit in 29 bits behind flag 0.
		if((request.window.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1); // Exceptional value
			buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1); // High three bits clear, 29 bits suffice
			buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29);
		}
	}

	public CompositeReleaseOverlayWindowRequestEnvelope(RawCompositeReleaseOverlayWindowRequest request) {
		super(request);
	}

	/**
	 * 4-byte header plus the 4-byte XID body.
	 */
	@Override
	public int getSize() {
		return 8;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// Asks for the 4 body bytes only; the header is not part of this block.
		final XByteBuffer block = buffer.need(8 - 4);
		writeBody(request, block);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}

}
