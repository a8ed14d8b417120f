/*
 * Carries the BigFont QueryVersion reply between three forms: the raw X wire bytes (readBody,
 * writeBody), a compressed stream (encode, decode) and a RawBigFontQueryVersionReply held in the
 * envelope. On the wire, capabilities comes from the reply header's data byte, but in the
 * compressed stream it is the first field. The factory registers the type under the BIG_FONT major
 * opcode and its QueryVersion minor opcode so generic dispatch reaches these static methods.
 */
package com.meldavex.rx.xprotocol.envelope.reply.bigfont;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.bigfont.RawBigFontQueryVersionReply;
import com.meldavex.rx.xserver.extensions.bigfont.protocol.BigFontOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class BigFontQueryVersionReplyEnvelope extends XReplyEnvelope<RawBigFontQueryVersionReply> {

	/**
	 * Builds an envelope from separate field values; the envelope keeps serverIndex, and the other
	 * arguments go into the raw reply.
	 */
	public static BigFontQueryVersionReplyEnvelope create(int serverIndex, int clientIndex, long seqNum, int capabilities, int major, int minor, int uid, int gid, int signature) {
		RawBigFontQueryVersionReply response = new RawBigFontQueryVersionReply(clientIndex, seqNum, capabilities, major, minor, uid, gid, signature);
		return new BigFontQueryVersionReplyEnvelope(response, serverIndex);
	}
	
	public static BigFontQueryVersionReplyEnvelope readBody(int serverIndex, int clientIndex, byte responseData, long sequenceNumber, XByteBuffer buffer) {
		// Masking with 0xff keeps the header byte unsigned, so a byte of -1 becomes capabilities
		// 255 rather than -1.
		int capabilities = responseData&0xff;
		int major = buffer.getCARD16();
		int minor = buffer.getCARD16();
		int uid = buffer.getCARD32asInt();
		int gid = buffer.getCARD32asInt();
		int signature = buffer.getCARD32asInt();
		// The eight pad bytes bring the body to 2+2+4+4+4+8 = 24 bytes, which with the 8-byte
		// header makes the fixed 32 returned by getSize.
		buffer.skipPAD8(8);
		RawBigFontQueryVersionReply response = new RawBigFontQueryVersionReply(clientIndex, sequenceNumber, capabilities, major, minor, uid, gid, signature);
		return new BigFontQueryVersionReplyEnvelope(response, serverIndex);
	}
	
	/**
	 * Writes the 24 body bytes in the same order readBody reads them; capabilities is not written
	 * here, since readBody takes it from the header byte rather than the body.
	 */
	public static void writeBody(RawBigFontQueryVersionReply response, XByteBuffer buffer) {
		buffer.putCARD16(response.major);
		buffer.putCARD16(response.minor);
		buffer.putCARD32asInt(response.uid);
		buffer.putCARD32asInt(response.gid);
		buffer.putCARD32asInt(response.signature);
		buffer.putPAD8(8);
	}

	
	public BigFontQueryVersionReplyEnvelope(RawBigFontQueryVersionReply response, int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getSize() {
		return 32;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> outBuffer) {
		// Requests exactly the 24 body bytes, which is the 32-byte size less the 8-byte header.
		XByteBuffer buffer = outBuffer.need(24);
		writeBody(response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry sequenceNumberEntry, ForwarderClientState client, XEncodeBuffer buffer) {
		encode(response, sequenceNumberEntry, client, buffer);
	}

	/**
	 * Reads the fields in the exact order encode writes them, with no padding; client index and
	 * sequence number come from the forwarder state and queue entry rather than the stream.
	 */
	public static BigFontQueryVersionReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry sequenceNumberEntry, ForwarderClientState client, XDecodeBuffer buffer) {
		int capabilities = buffer.decodeCARD8asInt();
		int major = buffer.decodeCARD16();
		int minor = buffer.decodeCARD16();
		int uid = buffer.decodeCARD32asInt();
		int gid = buffer.decodeCARD32asInt();
		int signature = buffer.decodeCARD32asInt();
		RawBigFontQueryVersionReply response = new RawBigFontQueryVersionReply(client.index, sequenceNumberEntry.sequenceNumber, capabilities, major, minor, uid, gid, signature);
		return new BigFontQueryVersionReplyEnvelope(response, serverIndex);
	}

	/**
	 * Any change to field order or width here must be mirrored in decode, or every later value in
	 * the compressed stream is read misaligned.
	 */
	public static void encode(RawBigFontQueryVersionReply response, SequenceNumberQueueEntry sequenceNumberEntry, ForwarderClientState client, XEncodeBuffer buffer) {
		buffer.encodeCARD8asInt(response.capabilities);
		buffer.encodeCARD16(response.major);
		buffer.encodeCARD16(response.minor);
		buffer.encodeCARD32asInt(response.uid);
		buffer.encodeCARD32asInt(response.gid);
		buffer.encodeCARD32asInt(response.signature);
	}
	
	public static final IReplyFactory<RawBigFontQueryVersionReply> factory = new IReplyFactory<RawBigFontQueryVersionReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.BIG_FONT;
		}

		@Override
		public Enum getMinorOpCode() {
			return BigFontOpCode.BigFontQueryVersion;
		}

		@Override
		public BigFontQueryVersionReplyEnvelope create(int serverIndex, RawBigFontQueryVersionReply response) {
			return new BigFontQueryVersionReplyEnvelope(response, serverIndex);
		}

		// The length argument is ignored because the body size is fixed at 24 bytes.
		@Override
		public BigFontQueryVersionReplyEnvelope readBody(int serverIndex, int clientIndex, byte responseData, long sequenceNumber, int length, XByteBuffer buffer) {
			return BigFontQueryVersionReplyEnvelope.readBody(serverIndex, clientIndex, responseData, sequenceNumber, buffer);
		}

		@Override
		public BigFontQueryVersionReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry sequenceNumberEntry, ForwarderClientState client, XDecodeBuffer buffer) {
			return BigFontQueryVersionReplyEnvelope.decode(serverIndex, sequenceNumberEntry, client, buffer);
		}
	};


}
