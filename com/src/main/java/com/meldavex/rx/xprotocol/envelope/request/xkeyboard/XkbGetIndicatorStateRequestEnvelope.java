/*
 * Converts the XKB GetIndicatorState request, whose only field is a device spec, between its raw
 * object and two byte forms. readBody and writeBody use the plain XByteBuffer form: a CARD16
 * followed by two pad bytes. decode and encode use the XDecodeBuffer/XEncodeBuffer form, which
 * holds that CARD16 alone. The shared static factory exposes these methods, the X_KEYBOARD major
 * and XkbGetIndicatorState minor opcodes and translation behind IRequestFactory.
 */
package com.meldavex.rx.xprotocol.envelope.request.xkeyboard;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawDEVICE_SPEC;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbGetIndicatorStateRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XkbGetIndicatorStateRequestEnvelope extends XRequestEnvelope<RawXkbGetIndicatorStateRequest> {
	/// static factory.
	public final static IRequestFactory<RawXkbGetIndicatorStateRequest> factory = new IRequestFactory<RawXkbGetIndicatorStateRequest>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.X_KEYBOARD;
		}

		@Override
		public Enum getMinorOpCode() {
			return XKeyboardOpCode.XkbGetIndicatorState;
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
		public XkbGetIndicatorStateRequestEnvelope create(RawXkbGetIndicatorStateRequest header) {
			return new XkbGetIndicatorStateRequestEnvelope(header);
		}

		// The body always has the same four bytes, so detailValue and length are not passed on to
		// readBody.
		@Override
		public XkbGetIndicatorStateRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detailValue,
				int length, XByteBuffer buffer) throws ErrorException {
			return XkbGetIndicatorStateRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public XkbGetIndicatorStateRequestEnvelope decode(long sequenceNumber,
				SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return XkbGetIndicatorStateRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		@Override
		public RawXkbGetIndicatorStateRequest translate(RawXkbGetIndicatorStateRequest request, ITranslator translator) {
			// Keeps deviceSpec but takes client index and sequence number from the translator, so
			// the rebuilt request carries the translator's numbering rather than the original's.
			return new RawXkbGetIndicatorStateRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.deviceSpec);
		}
	};

	/**
	 * Public factory taking native types
	 */
	public static XkbGetIndicatorStateRequestEnvelope create(
		int clientIndex,
		long sequenceNumber,
		RawDEVICE_SPEC deviceSpec) {

		RawXkbGetIndicatorStateRequest header = new RawXkbGetIndicatorStateRequest(
			clientIndex,
			sequenceNumber,
			deviceSpec);

		return new XkbGetIndicatorStateRequestEnvelope(header);
	}

	//// CHREADER
	public static XkbGetIndicatorStateRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		RawDEVICE_SPEC deviceSpec =
			new RawDEVICE_SPEC(
				buffer.getCARD16());
		// The two pad bytes after the CARD16 must be consumed so the buffer ends up past the whole
		// four-byte body.
		buffer.skipPAD8(2);
		RawXkbGetIndicatorStateRequest body =
		new RawXkbGetIndicatorStateRequest(
			clientIndex,
			sequenceNumber,
			deviceSpec);

		return new XkbGetIndicatorStateRequestEnvelope(body);
	}

	//// CHWRITER
	public static void writeBody(RawXkbGetIndicatorStateRequest body, XByteBuffer buffer) {
		buffer.putCARD16(body.deviceSpec.value);
		buffer.putPAD8(2);
	}

	//// READER
	public static XkbGetIndicatorStateRequestEnvelope decode(
		long sequenceNumber,
		SequenceNumberQueueEntry requestCache,
		ForwarderClientState clientCache,
		XDecodeBuffer buffer) {

		// The compressed form holds only this CARD16, so decode must read exactly what encode
		// writes, in the same order.
		RawDEVICE_SPEC deviceSpec =
			new RawDEVICE_SPEC(

				buffer.decodeCARD16()
			);

		// The client index comes from clientCache.index; decode has no separate client index
		// parameter.
		RawXkbGetIndicatorStateRequest body =
			new RawXkbGetIndicatorStateRequest(
			clientCache.index,
			sequenceNumber,
			deviceSpec);

		return new XkbGetIndicatorStateRequestEnvelope(body);
	}

	//// WRITER
	public static void encode(RawXkbGetIndicatorStateRequest body,
				ForwarderClientState clientCache,
				SequenceNumberQueueEntry requestCache,
				XEncodeBuffer buffer) {

		// Only the device spec is encoded; the two wire pad bytes have no compressed counterpart,
		// and decode reads none back.
		buffer.encodeCARD16(

			body.deviceSpec.value
		);

	}

	public XkbGetIndicatorStateRequestEnvelope(RawXkbGetIndicatorStateRequest header) {
		super(header);
	}

	@Override
	public boolean isSynchronous() {
		return true;
	}

	@Override
	public int getSize() {
		// Total request size: the 4 body bytes that writeBody reserves, plus 4 bytes that
		// writeBody does not write.
		return 8;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves exactly the body size: 2 bytes for the device spec and 2 pad bytes, matching
		// what the static writeBody puts.
		XByteBuffer buffer = output.need(4);

		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}

}
