/*
 * Carries the RandR GetCrtcTransform reply mostly as opaque bytes: only the first CARD16 of the
 * body is kept as a field, and the rest is held as one byte array. readBody and writeBody move the
 * reply over an XByteBuffer. decode and encode move it over the compressed link and send the reply
 * length, so the receiver knows how many bytes follow. The factory ties the RANDR and
 * RRGetCrtcTransform opcodes to these methods, and each instance method hands the wrapped reply to
 * its static counterpart.
 */
package com.meldavex.rx.xprotocol.envelope.reply.randr;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetCrtcTransformReply;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/** XRandR library, XRRGetCrtcTransformReply
 */
public final class RRGetCrtcTransformReplyEnvelope extends XReplyEnvelope<RawRRGetCrtcTransformReply> {
	public static final IReplyFactory<RawRRGetCrtcTransformReply> factory = new IReplyFactory<RawRRGetCrtcTransformReply>() {
		public OpCode getMajorOpCode() {
			return OpCode.RANDR;
		}
		public Enum getMinorOpCode() {
			return RandROpCode.RRGetCrtcTransform;
		}
		public RRGetCrtcTransformReplyEnvelope create(int serverIndex, RawRRGetCrtcTransformReply response) {
			return new RRGetCrtcTransformReplyEnvelope(response, serverIndex);
		}
		public RRGetCrtcTransformReplyEnvelope readBody(int serverIndex, int clientIndex, byte data, long seqno, int size, XByteBuffer input) {
			// The header's data byte is dropped, and the reply length is passed on as length.
			return RRGetCrtcTransformReplyEnvelope.readBody(serverIndex, clientIndex, seqno, size, input);
		}
		public RRGetCrtcTransformReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry request, ForwarderClientState state, XDecodeBuffer input) {
			return RRGetCrtcTransformReplyEnvelope.decode(serverIndex, request, state, input);
		}
	};
	
	/**
	 * Wraps a leading CARD16 and body bytes as given; data.length alone then fixes getSize.
	 */
	public static RRGetCrtcTransformReplyEnvelope create(int serverIndex, int clientIndex, long seqno, int size, byte[] data) {
		RawRRGetCrtcTransformReply response = 
				new RawRRGetCrtcTransformReply(clientIndex, seqno, size, data);
		RRGetCrtcTransformReplyEnvelope envelope = new RRGetCrtcTransformReplyEnvelope(response, serverIndex);
		return envelope;
	}

	/**
	 * Reads the leading CARD16 and keeps the rest of the body as it is: 86 bytes of transforms
	 * and filter lengths, then the filters that the reply length adds.
	 */
	public static RRGetCrtcTransformReplyEnvelope readBody(int serverIndex, int clientIndex, long seqno, int length, XByteBuffer input) {
		int size = input.getCARD16();
		// the remaining 22 + 4 * length bytes of the body
		byte[] data = new byte[22 + 4 * length];
		// A length of 16 reads 22 + 64 = 86 bytes, and each further unit of length adds 4 bytes.
		input.getLISTofINT8(data);
		RawRRGetCrtcTransformReply response = 
				new RawRRGetCrtcTransformReply(clientIndex, seqno, size, data);
		RRGetCrtcTransformReplyEnvelope envelope = new RRGetCrtcTransformReplyEnvelope(response, serverIndex);
		return envelope;
	}
	
	/**
	 * Writes 2 + data.length body bytes, matching getSize() - 8.
	 */
	public static void writeBody(RawRRGetCrtcTransformReply response, XByteBuffer output) {
		output.putCARD16(response.size);
		output.putLISTofINT8(response.data);
	}

	/**
	 * Reads size, then the length, then that many body bytes. Java evaluates decodeLength as an
	 * argument before decodeLISTofINT8 runs, so the read order matches encode.
	 */
	public static RRGetCrtcTransformReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry request, ForwarderClientState state, XDecodeBuffer input) {
		int size = input.decodeCARD16();
		byte[] data = input.decodeLISTofINT8(22 + 4 * input.decodeLength());
		RawRRGetCrtcTransformReply response = 
				new RawRRGetCrtcTransformReply(state.index, request.sequenceNumber, size, data);
		RRGetCrtcTransformReplyEnvelope envelope = new RRGetCrtcTransformReplyEnvelope(response, serverIndex);
		return envelope;
	}
	
	/**
	 * size, the reply length and the rest of the body cross the compressed link, in the order
	 * decode reads them.
	 */
	public static void encode(RawRRGetCrtcTransformReply response, SequenceNumberQueueEntry request, ForwarderClientState state, XEncodeBuffer output) {
		output.encodeCARD16(response.size);
		// Recovers the length from the byte count: 86 bytes give (86 - 22) >> 2 = 16, which decode
		// turns back into 22 + 64 = 86.
		output.encodeLength((response.data.length - 22) >> 2);
		output.encodeLISTofINT8(response.data);
	}
	
	public RRGetCrtcTransformReplyEnvelope(RawRRGetCrtcTransformReply request, int serverIndex) {
		super(request, serverIndex);
	}

	@Override
	public int getSize() {
		// 8-byte header plus the CARD16 and the rest of the body: 96 without filters.
		return 8 + 2 + response.data.length;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// Reserves 2 + data.length bytes (88 for an 86-byte array) and fills them through the
		// static writeBody.
		XByteBuffer output = buffer.need(getSize() - 8);
		RRGetCrtcTransformReplyEnvelope.writeBody(response, output);
	}

	@Override
	public void encode(SequenceNumberQueueEntry request, ForwarderClientState state, XEncodeBuffer output) {
		RRGetCrtcTransformReplyEnvelope.encode(response, request, state, output);
	}
}
