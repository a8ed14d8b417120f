/*
 * Converts a reply that lists one logical mapping byte per pointer button between the X wire body,
 * the compressed stream and a RawGetPointerMappingReply envelope. On the wire the button count
 * travels in the header's detail byte; in the compressed stream it is a leading CARD8. In both
 * forms the count decides how many map bytes follow. The factory binds GET_POINTER_MAPPING to
 * readBody and decode. The instance methods hand the wrapped response to getSize, writeBody and
 * encode.
 */
package com.meldavex.rx.xprotocol.envelope.reply;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetPointerMappingReply;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GetPointerMappingReplyEnvelope extends XReplyEnvelope<RawGetPointerMappingReply> {


	public static final IReplyFactory<RawGetPointerMappingReply> factory = new IReplyFactory<RawGetPointerMappingReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GET_POINTER_MAPPING;
		}

		@Override
		public Enum getMinorOpCode() {
			return null;
		}

		@Override
		public GetPointerMappingReplyEnvelope create(int serverIndex, RawGetPointerMappingReply reply) {
			return new GetPointerMappingReplyEnvelope(reply, serverIndex);
		}

		@Override
		public GetPointerMappingReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
			// Unlike the other reply types, this one passes detail on, because detail carries the
			// button count.
			return GetPointerMappingReplyEnvelope.readBody(serverIndex, clientIndex, detail, sequenceNumber, length, buffer);
		}

		@Override
		public GetPointerMappingReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GetPointerMappingReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}

	};


	public static int getSize(RawGetPointerMappingReply reply) {
		// The size is 32 fixed bytes, then one byte per map entry, plus whatever XByteBuffer.pad
		// adds for that length.
		int size = 32;
		size += reply.logicalMap.length;
		size += XByteBuffer.pad(reply.logicalMap.length);
		return size;
	}


	public static GetPointerMappingReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int numButtonsOnDevice, byte[] logicalMap) {
		RawGetPointerMappingReply reply = new RawGetPointerMappingReply(clientIndex, sequenceNumber, numButtonsOnDevice, logicalMap);
		return new GetPointerMappingReplyEnvelope(reply, serverIndex);
	}


	public static GetPointerMappingReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
		// Masking with 0xff reads detail as unsigned, so a detail byte of -1 gives 255 buttons
		// rather than a negative array size.
		int numButtonsOnDevice = detail & 0xff;
		// The whole 24-byte fixed body is padding, and writeBody writes the same 24 bytes.
		buffer.skipPAD8(24);
		byte[] logicalMap = new byte[numButtonsOnDevice];
		buffer.getLISTofINT8(logicalMap,true);
		RawGetPointerMappingReply reply = new RawGetPointerMappingReply(clientIndex, sequenceNumber, numButtonsOnDevice, logicalMap);
		return new GetPointerMappingReplyEnvelope(reply, serverIndex);
	}


	public static void writeBody(RawGetPointerMappingReply response, XByteBuffer buffer) {
		buffer.putPAD8(24);
		buffer.putLISTofINT8(response.logicalMap,true);
	}


	public static GetPointerMappingReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int numButtonsOnDevice = buffer.decodeCARD8asInt();
		// This reads exactly numButtonsOnDevice entries, so encode must send a map whose length
		// equals that count.
		byte[] logicalMap = buffer.decodeLISTofINT8(numButtonsOnDevice);
		RawGetPointerMappingReply reply = new RawGetPointerMappingReply(clientCache.index, requestCache.sequenceNumber, numButtonsOnDevice, logicalMap);
		return new GetPointerMappingReplyEnvelope(reply, serverIndex);
	}


	public static void encode(RawGetPointerMappingReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// The count comes before the list, which is the order decode expects.
		buffer.encodeCARD8asInt(response.numButtonsOnDevice);
		buffer.encodeLISTofINT8(response.logicalMap);
	}


	public GetPointerMappingReplyEnvelope(RawGetPointerMappingReply reply, int serverIndex) {
		super(reply, serverIndex);
	}


	@Override
	public int getSize() {
		return getSize(response);
	}


	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// This asks only for body room, since getSize includes 8 header bytes that this method
		// does not write.
		final XByteBuffer buffer = output.need(getSize()-8);
		writeBody(response, buffer);
	}


	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(response, requestCache, clientCache, buffer);
	}

}
