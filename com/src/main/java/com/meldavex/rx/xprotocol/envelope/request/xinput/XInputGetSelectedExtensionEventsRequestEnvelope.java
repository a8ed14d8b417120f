/*
 * Wraps an XInput GetSelectedExtensionEvents request, whose only field is a window id, and moves
 * it between four forms: raw wire bytes through readBody and writeBody, the compressed forwarder
 * stream through decode and encode, a replay copy through translate, and direct construction
 * through create. The factory instance exposes these under the XINPUT major opcode and this minor
 * opcode, and marks the request as synchronous and carrying a sequence number. decode must read
 * exactly the bits encode wrote, using the same window cache, or every later field in the stream
 * is misread.
 */
package com.meldavex.rx.xprotocol.envelope.request.xinput;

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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetSelectedExtensionEventsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputGetSelectedExtensionEventsRequestEnvelope extends XRequestEnvelope<RawXInputGetSelectedExtensionEventsRequest> {

	/**
	 * Total request length in bytes: the 4-byte header plus one CARD32 window id, so the body
	 * alone is this minus 4, which is what writeBody reserves.
	 */
	private static final int XINPUT_GETSELECTEDEXTENSIONEVENTS_REQUEST_FIXED_SIZE = 8;

	public static final IRequestFactory<RawXInputGetSelectedExtensionEventsRequest> factory = new IRequestFactory<RawXInputGetSelectedExtensionEventsRequest>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.XINPUT;
		}
		@Override
		public Enum getMinorOpCode() {
			return XInputOpCode.XInputGetSelectedExtensionEvents;
		}
		@Override
		public boolean hasSequenceNumber() {
			return true;
		}
		@Override
		public boolean isSynchronous() {
			return true;
		}
		@Override
		public XInputGetSelectedExtensionEventsRequestEnvelope create(RawXInputGetSelectedExtensionEventsRequest request) {
			return new XInputGetSelectedExtensionEventsRequestEnvelope(request);
		}
		@Override
		public XInputGetSelectedExtensionEventsRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data, int requestLength, final XByteBuffer buffer)
					throws ErrorException {
			return XInputGetSelectedExtensionEventsRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}
		@Override
		public XInputGetSelectedExtensionEventsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return XInputGetSelectedExtensionEventsRequestEnvelope
					.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		@Override
		public RawXInputGetSelectedExtensionEventsRequest translate(RawXInputGetSelectedExtensionEventsRequest request, ITranslator translator) {
			// Only the window id is remapped; the new request takes the translator's client index
			// and sequence number instead of the recorded ones.
			final int wid = translator.translateXID(request.wid.xid);
			final RawWINDOW translatedWid = new RawWINDOW(wid);
			return new RawXInputGetSelectedExtensionEventsRequest(translator.getClientIndex(), translator.getSequenceNumber(), translatedWid);
		}
	};

	/* Size when internalizing was:
	 * XINPUT_GETSELECTEDEXTENSIONEVENTS_REQUEST_FIXED_SIZE
	 */
	public static XInputGetSelectedExtensionEventsRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW wid) {
		final RawXInputGetSelectedExtensionEventsRequest request = new RawXInputGetSelectedExtensionEventsRequest(clientIndex, sequenceNumber, wid);
		return new XInputGetSelectedExtensionEventsRequestEnvelope(request);
	}

	/* Size when internalizing was:
	 * XINPUT_GETSELECTEDEXTENSIONEVENTS_REQUEST_FIXED_SIZE
	 */
	public static XInputGetSelectedExtensionEventsRequestEnvelope readBody(int clientIndex, long sequenceNumber, final XByteBuffer buffer) throws ErrorException {
		// The body is a single CARD32, so the data byte and request length that the factory
		// receives are not needed here.
		int rwid = buffer.getCARD32asInt();
		final RawWINDOW wid = new RawWINDOW(rwid);
		final RawXInputGetSelectedExtensionEventsRequest request = new RawXInputGetSelectedExtensionEventsRequest(clientIndex, sequenceNumber, wid);
		return new XInputGetSelectedExtensionEventsRequestEnvelope(request);
	}

	public static void writeBody(final RawXInputGetSelectedExtensionEventsRequest request, final XByteBuffer buffer) {
		buffer.putCARD32asInt(request.wid.xid); // wid
	}

	public static XInputGetSelectedExtensionEventsRequestEnvelope decode(long sn, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
		// wid.xid CARD32
		boolean loworderBit = buffer.readLowOrderNBits(1) == 1;
		int bitCount = (loworderBit)? 32 : 29;
		int xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, bitCount);
		RawWINDOW wid = new RawWINDOW(xid);

		// The client index comes from the forwarder state because the compressed stream does not
		// carry it.
		final RawXInputGetSelectedExtensionEventsRequest request = new RawXInputGetSelectedExtensionEventsRequest(clientCache.index, sn, wid);
		return new XInputGetSelectedExtensionEventsRequestEnvelope(request);
	}

	public static void encode(final RawXInputGetSelectedExtensionEventsRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
		// wid.xid CARD32
		int bitCount = (0 == (request.wid.xid & 0xE0000000))? 29 : 32;
		boolean loworderBit = (bitCount == 32);
		buffer.writeLowOrderNBits(((loworderBit)? 1 : 0), 1);
		// windowCache is the client's shared window cache, so encode and decode must update it in
		// the same order on both ends for cached values to line up.
		buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, bitCount);

	}

	public XInputGetSelectedExtensionEventsRequestEnvelope(RawXInputGetSelectedExtensionEventsRequest request) {
		super(request);
	}

	@Override
	public boolean isSynchronous() {
		return true;
	}

	@Override
	public int getSize() {
		return XINPUT_GETSELECTEDEXTENSIONEVENTS_REQUEST_FIXED_SIZE;
	}

	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> outputBuffer) {
		// Reserves only the 4 body bytes; the header is not part of this buffer.
		XByteBuffer buffer = outputBuffer.need(XINPUT_GETSELECTEDEXTENSIONEVENTS_REQUEST_FIXED_SIZE - 4);
		writeBody(this.request, buffer);
	}


	@Override
	public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}


}
