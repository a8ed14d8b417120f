/*
 * Carries a request that registers an input method editor and has no body at all: every form of it
 * is just the header plus a client index and sequence number. Reading, writing, encoding and
 * decoding therefore move no bytes. The factory and envelope methods let this request go through
 * the same dispatch as requests that do have bodies.
 */
package com.meldavex.rx.xprotocol.envelope.request.rxaim;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.rxaim.RawXimRegisterImeRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.rxaim.protocol.ReflectionInputMethodOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XimRegisterImeRequestEnvelope extends XRequestEnvelope<RawXimRegisterImeRequest> {
	static public XimRegisterImeRequestEnvelope create(int clientIndex, long sequenceNumber) {
		RawXimRegisterImeRequest request = new RawXimRegisterImeRequest(clientIndex, sequenceNumber);
		return new XimRegisterImeRequestEnvelope(request);
	}

	/**
	 * Nothing follows the header, so the buffer is left untouched.
	 */
	public static XimRegisterImeRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		RawXimRegisterImeRequest request = new RawXimRegisterImeRequest(clientIndex, sequenceNumber);
		return new XimRegisterImeRequestEnvelope(request);
	}

	public static void writeBody(RawXimRegisterImeRequest request, XByteBuffer buffer) {
		//	Request header writing handled separately, with separate header reading.
	}

	/**
	 * Registered under the input-method major opcode and the XimRegisterIme minor opcode; it
	 * carries a sequence number and is not synchronous.
	 */
	public final static IRequestFactory<RawXimRegisterImeRequest> factory = new IRequestFactory<RawXimRegisterImeRequest>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.REFLECTION_INPUT_METHOD;
		}

		@Override
		public Enum getMinorOpCode() {
			return ReflectionInputMethodOpCode.XimRegisterIme;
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
		public XimRegisterImeRequestEnvelope create(RawXimRegisterImeRequest request) {
			return new XimRegisterImeRequestEnvelope(request);
		}

		@Override
		public XimRegisterImeRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int bodyLengthBytes, XByteBuffer buffer) throws ErrorException {
			return XimRegisterImeRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public XimRegisterImeRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return XimRegisterImeRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		@Override
		public RawXimRegisterImeRequest translate(RawXimRegisterImeRequest request, ITranslator translator) {
			// Translation only swaps in the translator's client index and sequence number; there
			// are no IDs to map.
			return new RawXimRegisterImeRequest(
				translator.getClientIndex(),
				translator.getSequenceNumber());
		}
	};

	/**
	 * Writes nothing, so decode must read nothing, or the next request in the compressed stream
	 * would be misread.
	 */
	public static void encode(RawXimRegisterImeRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		//	Request header writing handled separately, with separate header reading.
	}

	public static XimRegisterImeRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// The client index comes from the client cache, not from the stream.
		RawXimRegisterImeRequest request = new RawXimRegisterImeRequest(clientCache.index, sequenceNumber);
		return new XimRegisterImeRequestEnvelope(request);
	}

	public XimRegisterImeRequestEnvelope(RawXimRegisterImeRequest request) {
		super(request);
	}

	@Override
	public int getSize() {
		// Only the 4 header bytes.
		return 4;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Zero bytes are reserved because the header is written separately and there is no body.
		XByteBuffer buffer = output.need(0);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState forwarderClientState, SequenceNumberQueueEntry queueEntry, XEncodeBuffer buffer) {
		XimRegisterImeRequestEnvelope.encode(request, forwarderClientState, queueEntry, buffer);
	}
}
