/*
 * Carries an XInput2 ListProperties request, whose only field is a device id, between the raw wire
 * body, the compressed stream and replay. The factory reports the XINPUT and XInput2ListProperties
 * opcodes and forwards readBody and decode to the static methods here. The instance methods pass
 * the wrapped request to the static writeBody and encode. The wire body is fixed at 4 bytes, the
 * CARD16 device id and two pad bytes, so getSize is a constant 8.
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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2ListPropertiesRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInput2ListPropertiesRequestEnvelope extends XRequestEnvelope<RawXInput2ListPropertiesRequest> {
	
	public static final IRequestFactory<RawXInput2ListPropertiesRequest> factory = new IRequestFactory<RawXInput2ListPropertiesRequest>() {


		/** {@inheritDoc} */
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.XINPUT;
		}

		/** {@inheritDoc} */
		@Override
		public Enum<?> getMinorOpCode() {
			return XInputOpCode.XInput2ListProperties;
		}


		
		@Override
		public boolean hasSequenceNumber() {
			return true;
		}


		/** {@inheritDoc} */
		@Override
		public boolean isSynchronous() {
			return true;
		}

		/** {@inheritDoc} */
		@Override
		public XInput2ListPropertiesRequestEnvelope create(final RawXInput2ListPropertiesRequest request) {
			return new XInput2ListPropertiesRequestEnvelope(request);
		}


		/** {@inheritDoc} */
		@Override
		public XInput2ListPropertiesRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte minorData, final int size, final XByteBuffer body) throws ErrorException {
			// size and minorData are not forwarded because the body length is fixed: readBody
			// reads 2 data bytes and skips 2.
			return XInput2ListPropertiesRequestEnvelope.readBody(clientIndex, sequenceNumber, body);
		}

		/** {@inheritDoc} */
		@Override
		public XInput2ListPropertiesRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer decodeBuffer) {
			return XInput2ListPropertiesRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decodeBuffer);
		}

		/** {@inheritDoc} */
		@Override
		public RawXInput2ListPropertiesRequest translate(final RawXInput2ListPropertiesRequest request, final ITranslator translator) {
			// deviceId is copied as is, with no XID remapping; only the client index and sequence
			// number are replaced from the translator.
			return new RawXInput2ListPropertiesRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.deviceId);
		}

	};

	public static XInput2ListPropertiesRequestEnvelope create(final int clientIndex, final long sequenceNumber, final int deviceId) {
		final RawXInput2ListPropertiesRequest request = new RawXInput2ListPropertiesRequest(clientIndex, sequenceNumber, deviceId);
		return new XInput2ListPropertiesRequestEnvelope(request);
	}

	/*
	 * @param body The rest of the packet.
	 */
	public static XInput2ListPropertiesRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final XByteBuffer body) throws ErrorException {
		//CARD16
		final int deviceId = body.getCARD16();
		// Two pad bytes bring the body to 4 bytes, matching getSize's 8 minus the 4-byte header;
		// writeBody puts the same two bytes.
		body.skipPAD8(2);
		final RawXInput2ListPropertiesRequest request = new RawXInput2ListPropertiesRequest(clientIndex, sequenceNumber, deviceId);
		return new XInput2ListPropertiesRequestEnvelope(request);
	}

	public static void writeBody(final RawXInput2ListPropertiesRequest request, final XByteBuffer body) {
		//CARD16
		body.putCARD16(request.deviceId);
		body.putPAD8(2);
	}

	public static XInput2ListPropertiesRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer decodeBuffer) {
		//CARD16
		final int deviceId = decodeBuffer.decodeCARD16();
		// The client index comes from the forwarder state, not from the stream.
		final RawXInput2ListPropertiesRequest request = new RawXInput2ListPropertiesRequest(clientCache.index, sequenceNumber, deviceId);
		return new XInput2ListPropertiesRequestEnvelope(request);
	}

	/**
	 * Only deviceId goes into the compressed stream, with the pad bytes dropped; decode reads back
	 * just that CARD16, so the two must change together.
	 */
	public static void encode(final RawXInput2ListPropertiesRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer encodeBuffer) {
		//CARD16
		encodeBuffer.encodeCARD16(request.deviceId);
	}

	public XInput2ListPropertiesRequestEnvelope(final RawXInput2ListPropertiesRequest request) {
		super(request);
	}

	@Override
	public boolean isSynchronous() {
		return true;
	}

	@Override
	public int getSize() {
		// 4 header bytes, 2 for deviceId and 2 of padding.
		return 8;
	}

	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> out) {
		// Asks for the 4 body bytes only, since the 8 from getSize includes the header this method
		// does not write.
		final XByteBuffer body = out.need(4);
		writeBody(this.request, body);
	}

	@Override
	public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer encodeBuffer) {
		encode(this.request, clientCache, requestCache, encodeBuffer);
	}

}
