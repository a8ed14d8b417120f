/*
 * Carries the BIG-REQUESTS Enable reply, whose only field is the maximum request length, between
 * the raw X wire form (readBody, writeBody), a compressed form (encode, decode) and a
 * RawBigRequestsEnableReply held by the envelope. The factory ties the type to the BIG_REQUESTS
 * major opcode and the BigRequestEnable minor opcode so generic reply dispatch can call these
 * static methods.
 */
package com.meldavex.rx.xprotocol.envelope.reply.bigrequests;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.bigrequests.RawBigRequestsEnableReply;
import com.meldavex.rx.xserver.extensions.bigrequests.protocol.BigRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class BigRequestsEnableReplyEnvelope extends XReplyEnvelope<RawBigRequestsEnableReply> {

	public static BigRequestsEnableReplyEnvelope create(int serverIndex, int clientIndex, long seqNum, long maxRequestLength) {
		RawBigRequestsEnableReply response = new RawBigRequestsEnableReply(clientIndex, seqNum, maxRequestLength);
		return new BigRequestsEnableReplyEnvelope(response, serverIndex);
	}
	
	/**
	 * Takes no header data byte: the factory drops responseData and length before calling this.
	 */
	public static BigRequestsEnableReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
		// A long holds the full unsigned CARD32 range, for example 4294967295, which an int could
		// not.
		long maxRequestLength = buffer.getCARD32();
		// Four value bytes plus 20 pad bytes fill the 24-byte body that follows the 8-byte header
		// in the fixed 32-byte reply.
		buffer.skipPAD8(20);
		RawBigRequestsEnableReply response = new RawBigRequestsEnableReply(clientIndex, sequenceNumber, maxRequestLength);
		return new BigRequestsEnableReplyEnvelope(response, serverIndex);
	}
	
	/**
	 * Mirrors readBody byte for byte, so a reply that is read and rewritten keeps its 24-byte
	 * layout.
	 */
	public static void writeBody(RawBigRequestsEnableReply response, XByteBuffer buffer) {
		buffer.putCARD32(response.maxRequestLength);
		buffer.putPAD8(20);
	}

	
	public BigRequestsEnableReplyEnvelope(RawBigRequestsEnableReply response, int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getSize() {
		return 32;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> outBuffer) {
		// Reserves exactly the 24 body bytes that the static writeBody fills.
		XByteBuffer buffer = outBuffer.need(24);
		writeBody(response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry sequenceNumberEntry, ForwarderClientState client, XEncodeBuffer buffer) {
		encode(response, sequenceNumberEntry, client, buffer);
	}

	/**
	 * The compressed stream holds only the length value, without padding; client index and
	 * sequence number are restored from the forwarder state.
	 */
	public static BigRequestsEnableReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry sequenceNumberEntry, ForwarderClientState client, XDecodeBuffer buffer) {
		long maxRequestLength = buffer.decodeCARD32();
		RawBigRequestsEnableReply response = new RawBigRequestsEnableReply(client.index, sequenceNumberEntry.sequenceNumber, maxRequestLength);
		return new BigRequestsEnableReplyEnvelope(response, serverIndex);
	}

	public static void encode(RawBigRequestsEnableReply response, SequenceNumberQueueEntry sequenceNumberEntry, ForwarderClientState client, XEncodeBuffer buffer) {
		// Must stay in step with decode, which reads exactly one CARD32 back.
		buffer.encodeCARD32(response.maxRequestLength);
	}
	
	public static final IReplyFactory<RawBigRequestsEnableReply> factory = new IReplyFactory<RawBigRequestsEnableReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.BIG_REQUESTS;
		}

		@Override
		public Enum getMinorOpCode() {
			return BigRequestsOpCode.BigRequestEnable;
		}

		@Override
		public BigRequestsEnableReplyEnvelope create(int serverIndex, RawBigRequestsEnableReply response) {
			return new BigRequestsEnableReplyEnvelope(response, serverIndex);
		}

		@Override
		public BigRequestsEnableReplyEnvelope readBody(int serverIndex, int clientIndex, byte responseData, long sequenceNumber, int length, XByteBuffer buffer) {
			return BigRequestsEnableReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
		}

		@Override
		public BigRequestsEnableReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry sequenceNumberEntry, ForwarderClientState client, XDecodeBuffer buffer) {
			return BigRequestsEnableReplyEnvelope.decode(serverIndex, sequenceNumberEntry, client, buffer);
		}
	};


}
