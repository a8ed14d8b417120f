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
	/**
	 * Registers this envelope for RANDR replies with minor opcode RRGetCrtcTransform.
	 */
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
			return RRGetCrtcTransformReplyEnvelope.readBody(serverIndex, clientIndex, seqno, input);
		}
		public RRGetCrtcTransformReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry request, ForwarderClientState state, XDecodeBuffer input) {
			return RRGetCrtcTransformReplyEnvelope.decode(serverIndex, request, state, input);
		}
	};
	
	public static RRGetCrtcTransformReplyEnvelope create(int serverIndex, int clientIndex, long seqno, int size) {
		RawRRGetCrtcTransformReply response = 
				new RawRRGetCrtcTransformReply(clientIndex, seqno, size);
		RRGetCrtcTransformReplyEnvelope envelope = new RRGetCrtcTransformReplyEnvelope(response, serverIndex);
		return envelope;
	}

	/**
	 * Reads only the leading CARD16 and skips the rest of the 88-byte body, so nothing past the
	 * first two bytes is kept.
	 */
	public static RRGetCrtcTransformReplyEnvelope readBody(int serverIndex, int clientIndex, long seqno, XByteBuffer input) {
		int size = input.getCARD16();
		// the remaining 86 bytes of the body are skipped
		input.skipPAD8(86);
		RawRRGetCrtcTransformReply response = 
				new RawRRGetCrtcTransformReply(clientIndex, seqno, size);
		RRGetCrtcTransformReplyEnvelope envelope = new RRGetCrtcTransformReplyEnvelope(response, serverIndex);
		return envelope;
	}
	
	/**
	 * Writes 2 + 86 = 88 body bytes, matching getSize() - 8. The original contents of the skipped
	 * bytes are not reproduced.
	 */
	public static void writeBody(RawRRGetCrtcTransformReply response, XByteBuffer output) {
		output.putCARD16(response.size);
		output.putPAD8(86);
	}

	public static RRGetCrtcTransformReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry request, ForwarderClientState state, XDecodeBuffer input) {
		int size = input.decodeCARD16();
		RawRRGetCrtcTransformReply response = 
				new RawRRGetCrtcTransformReply(state.index, request.sequenceNumber, size);
		RRGetCrtcTransformReplyEnvelope envelope = new RRGetCrtcTransformReplyEnvelope(response, serverIndex);
		return envelope;
	}
	
	/**
	 * Only size crosses the compressed link, and decode rebuilds the reply from size alone.
	 */
	public static void encode(RawRRGetCrtcTransformReply response, SequenceNumberQueueEntry request, ForwarderClientState state, XEncodeBuffer output) {
		output.encodeCARD16(response.size);
	}
	
	public RRGetCrtcTransformReplyEnvelope(RawRRGetCrtcTransformReply request, int serverIndex) {
		super(request, serverIndex);
	}

	@Override
	public int getSize() {
		// 8-byte header plus a fixed 88-byte body gives 96, independent of size.
		return 8 + 88;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		XByteBuffer output = buffer.need(getSize() - 8);
		RRGetCrtcTransformReplyEnvelope.writeBody(response, output);
	}

	@Override
	public void encode(SequenceNumberQueueEntry request, ForwarderClientState state, XEncodeBuffer output) {
		RRGetCrtcTransformReplyEnvelope.encode(response, request, state, output);
	}
}
