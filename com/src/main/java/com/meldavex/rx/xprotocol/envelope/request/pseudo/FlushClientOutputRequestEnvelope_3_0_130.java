/*
 * Represents the flush-client-output pseudo-request, whose only payload is a throttle value. It
 * moves that value between the raw wire body (readBody/writeBody), the compressed stream
 * (decode/encode), a replay copy (translate) and a field set used to match and rebuild requests.
 * The factory and the instance overrides both delegate to the same static methods, so each format
 * has a single implementation.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.compressor.RequestFieldSet;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawFlushClientOutputRequest_3_0_130;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

@Historical
public final class FlushClientOutputRequestEnvelope_3_0_130 extends XRequestEnvelope<RawFlushClientOutputRequest_3_0_130> {
	/**
	 * Describes the request as sequenced and asynchronous, and forwards create, readBody and
	 * decode to the static methods below. The detail and length arguments of readBody are ignored
	 * because the body has a fixed shape.
	 */
	public final static IRequestFactory<RawFlushClientOutputRequest_3_0_130> factory = new IRequestFactory<RawFlushClientOutputRequest_3_0_130>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.PSEUDO_REQUEST;
		}

		@Override
		public Enum getMinorOpCode() {
			return PseudoRequestsOpCode.PSEUDOFlushClientOutput;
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
		public FlushClientOutputRequestEnvelope_3_0_130 create(RawFlushClientOutputRequest_3_0_130 request) {
			return new FlushClientOutputRequestEnvelope_3_0_130(request);
		}

		@Override
		public FlushClientOutputRequestEnvelope_3_0_130 readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
			return FlushClientOutputRequestEnvelope_3_0_130.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public FlushClientOutputRequestEnvelope_3_0_130 decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return FlushClientOutputRequestEnvelope_3_0_130.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		@Override
		public RawFlushClientOutputRequest_3_0_130 translate(RawFlushClientOutputRequest_3_0_130 request, ITranslator translator) {
			// Keeps the recorded throttle but takes client index and sequence number from the
			// translator, so the copy is bound to the replaying connection.
			RawFlushClientOutputRequest_3_0_130 newRequest = new RawFlushClientOutputRequest_3_0_130(translator.getClientIndex(), translator.getSequenceNumber(), request.throttle);
			return newRequest;
		}

	};

	public static FlushClientOutputRequestEnvelope_3_0_130 create(int clientIndex, long sequenceNumber, int throttle) {
		RawFlushClientOutputRequest_3_0_130 request = new RawFlushClientOutputRequest_3_0_130(clientIndex, sequenceNumber, throttle);
		return new FlushClientOutputRequestEnvelope_3_0_130(request);
	}

	/**
	 * Reads the 4-byte body: one unsigned byte of throttle, then three padding bytes, which are
	 * skipped so the buffer is left just past this body.
	 */
	public static FlushClientOutputRequestEnvelope_3_0_130 readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		int throttle = buffer.getCARD8asInt();
		buffer.skipPAD8(3);

		RawFlushClientOutputRequest_3_0_130 request = new RawFlushClientOutputRequest_3_0_130(clientIndex, sequenceNumber, throttle);

		return new FlushClientOutputRequestEnvelope_3_0_130(request);
	}

	/**
	 * Mirrors readBody: throttle as one byte, then three pad bytes, filling exactly the 4 bytes
	 * that writeBody(OutputBuffer) reserves.
	 */
	public static void writeBody(RawFlushClientOutputRequest_3_0_130 request, XByteBuffer buffer) {
		buffer.putCARD8asInt(request.throttle);
		buffer.putPAD8(3);
	}

	/**
	 * The compressed form carries only throttle, coded as an XBoolean enum value. The client index
	 * comes from clientCache rather than the stream, and requestCache is not read.
	 */
	public static FlushClientOutputRequestEnvelope_3_0_130 decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int throttle = buffer.decodeENUMasInt(XBoolean.class);

		RawFlushClientOutputRequest_3_0_130 request = new RawFlushClientOutputRequest_3_0_130(clientCache.index, sequenceNumber, throttle);

		return new FlushClientOutputRequestEnvelope_3_0_130(request);
	}

	/**
	 * Must write exactly what decode reads, throttle as an XBoolean enum, or the peer's decode
	 * falls out of step with the stream.
	 */
	public static void encode(RawFlushClientOutputRequest_3_0_130 request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		buffer.encodeENUMasInt(request.throttle, XBoolean.class);
	}

	public FlushClientOutputRequestEnvelope_3_0_130(RawFlushClientOutputRequest_3_0_130 request) {
		super(request);
	}

	/**
	 * 8 bytes in total: the 4 that writeBody reserves for throttle and padding, plus 4 that it
	 * does not write.
	 */
	@Override
	public int getSize() {
		return 8;
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		XByteBuffer buffer = output.need(4);
		
		writeBody(request, buffer);

	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}

	/**
	 * Snapshot of a request's throttle used as a matching key. Two field sets are equal exactly
	 * when their throttles are equal, and a matched set can rebuild the request without the
	 * throttle being sent.
	 */
	public final static class FieldSet1 implements RequestFieldSet<RawFlushClientOutputRequest_3_0_130> {
		private final int throttle;


		public FieldSet1(XRequestEnvelope<RawFlushClientOutputRequest_3_0_130> envelope){
			RawFlushClientOutputRequest_3_0_130 request = envelope.getRequest();
			this.throttle = request.throttle;
		}


		@Override
		public OpCode getMajorOpCode() {
			return OpCode.PSEUDO_REQUEST;
		}

		@Override
		public Enum getMinorOpCode() {
			return PseudoRequestsOpCode.PSEUDOFlushClientOutput;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public boolean isSynchronous() {
			return false;
		}

		/**
		 * Emits no bytes, because decode on the same field set restores throttle from its stored
		 * value.
		 */
		@Override
		public void encode(XRequestEnvelope<RawFlushClientOutputRequest_3_0_130> envelope, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
			RawFlushClientOutputRequest_3_0_130 request = envelope.getRequest();
		}

		/**
		 * Rebuilds the request from the stored throttle, the client index in clientCache and the
		 * given sequence number, consuming nothing from buffer.
		 */
		@Override
		public XRequestEnvelope<RawFlushClientOutputRequest_3_0_130> decode(long sequenceNumber, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XDecodeBuffer buffer) {
			RawFlushClientOutputRequest_3_0_130 request = new RawFlushClientOutputRequest_3_0_130(clientCache.index, sequenceNumber, throttle);
			return new FlushClientOutputRequestEnvelope_3_0_130(request);
		}

		/**
		 * Mixes the opcode ordinals with throttle. Throttles 1 and 0 yield results that differ by
		 * 1, which is consistent with equals comparing throttle only.
		 */
		@Override
		public int hashCode() {
			int result = getMajorOpCode().ordinal();
			result = 31 * result + getMinorOpCode().ordinal();
			result = 31 * result + throttle;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null || getClass() != obj.getClass()) return false;
			FieldSet1 that = (FieldSet1) obj;
			if (throttle != that.throttle) return false;

			return true;
		}

		@Override
		public String toString() {
			return "FlushClientOutputRequestEnvelope_3_0_130.FieldSet1[throttle]";
		}

	}


	/**
	 * Exposes one field set, built from this envelope's current request.
	 */
	@Override
	public RequestFieldSet[] getFieldSets() {
		return new RequestFieldSet[]{
			new FieldSet1(this)
		};
	}
}
