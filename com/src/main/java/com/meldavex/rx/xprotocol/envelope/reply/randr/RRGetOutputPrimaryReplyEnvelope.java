/*
 * Converts a RandR GetOutputPrimary reply, whose only data is one output id, between the raw
 * reply, the fixed-size X wire body and the compressed bit stream. The factory routes RANDR and
 * RRGetOutputPrimary to readBody and decode, and the instance writeBody and encode go the other
 * way. On the wire the body is the 4-byte id plus 20 pad bytes. In the compressed stream it is a
 * flag bit followed by a 29-bit or 32-bit id.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetOutputPrimaryReply;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope builder for the RandR GetOutputPrimary reply.
 */
public final
class RRGetOutputPrimaryReplyEnvelope extends XReplyEnvelope<RawRRGetOutputPrimaryReply> {

	public static final IReplyFactory<RawRRGetOutputPrimaryReply> factory = new IReplyFactory<RawRRGetOutputPrimaryReply>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.RANDR;
		}

		@Override
		public Enum getMinorOpCode() {
			return RandROpCode.RRGetOutputPrimary;
		}

		@Override
		public RRGetOutputPrimaryReplyEnvelope create(int serverIndex, RawRRGetOutputPrimaryReply reply) {
			return new RRGetOutputPrimaryReplyEnvelope(reply, serverIndex);
		}

		@Override
		public RRGetOutputPrimaryReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
			// The detail byte and length are dropped because this reply has a fixed size and no
			// status.
			return RRGetOutputPrimaryReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
		}

		@Override
		public RRGetOutputPrimaryReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return RRGetOutputPrimaryReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}
	};

	public
	RRGetOutputPrimaryReplyEnvelope(RawRRGetOutputPrimaryReply response, int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public
	int getSize() {
		// Fixed size: 8 leading bytes plus the 24-byte body, which holds the id and its padding.
		return 32;
	}

	public static
	RRGetOutputPrimaryReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, RawOUTPUT output) {
		RawRRGetOutputPrimaryReply response = new RawRRGetOutputPrimaryReply(clientIndex, sequenceNumber, output);
		return new RRGetOutputPrimaryReplyEnvelope(response, serverIndex);

	}

	public static
	RRGetOutputPrimaryReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
		// Reads the id, then skips the 20 pad bytes so the buffer ends past the reply body.
		int xid = buffer.getCARD32asInt();

		RawOUTPUT output = new RawOUTPUT(xid);

		buffer.skipPAD8(20);

		RawRRGetOutputPrimaryReply reply = new RawRRGetOutputPrimaryReply(clientIndex, sequenceNumber, output);

		return new RRGetOutputPrimaryReplyEnvelope(reply, serverIndex);
	}

	public static
	void writeBody(RawRRGetOutputPrimaryReply response, XByteBuffer buffer) {
		buffer.putCARD32asInt(response.output.xid);

		buffer.putPAD8(20);
	}

	public static
	RRGetOutputPrimaryReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// Reads one flag bit: 1 means a 32-bit id follows, 0 a 29-bit one. The client index and
		// sequence number come from the caches, since encode sends only the id.
		int xid = 0;
		if (buffer.readLowOrderNBits(1) == 0x1)
			xid = buffer.decodeCARD32asInt(32);
		else
			xid = buffer.decodeCARD32asInt(29);
		RawOUTPUT output = new RawOUTPUT(xid);

		RawRRGetOutputPrimaryReply reply = new RawRRGetOutputPrimaryReply(clientCache.index, requestCache.sequenceNumber, output);
		return new RRGetOutputPrimaryReplyEnvelope(reply, serverIndex);
	}

	public static
	void encode(RawRRGetOutputPrimaryReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// one flag bit: full 32-bit id if any of the top 3 bits is set, else 29 bits
		if ((response.output.xid & 0xe0000000) != 0) {
			// For example, 0x80000010 has a top bit set and takes 1 + 32 bits, while 0x00200010
			// would take 1 + 29.
			buffer.writeLowOrderNBits(0x1, 1);
			buffer.encodeCARD32asInt(response.output.xid, 32);
		}
		else {
			buffer.writeLowOrderNBits(0x0, 1);
			buffer.encodeCARD32asInt(response.output.xid, 29);
		}
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// 24 is getSize() minus the 8 leading bytes: 4 for the id and 20 of padding.
		XByteBuffer buffer = output.need(24);
		writeBody(response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(response, requestCache, clientCache, buffer);
	}
}
