/*
 * Models the reply to the X-Resource query-version request, whose body carries the server's major
 * and minor version numbers. The shared factory binds the X_RESOURCE major opcode and the
 * XResourceQueryVersion minor opcode to this class, so a dispatcher can build an envelope from raw
 * reply bytes through readBody or from the compressed stream through decode. Both paths wrap a
 * RawXResourceQueryVersionReply with the server index. writeBody and encode write those same
 * fields back, and each reader must consume fields in the order its writer produces them.
 */
package com.meldavex.rx.xprotocol.envelope.reply.xresource;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.xresource.RawXResourceQueryVersionReply;
import com.meldavex.rx.xserver.extensions.xresource.protocol.XResourceOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XResourceQueryVersionReplyEnvelope extends XReplyEnvelope<RawXResourceQueryVersionReply>{
	
	public static final IReplyFactory<RawXResourceQueryVersionReply> factory = new IReplyFactory<RawXResourceQueryVersionReply>()
	{
		@Override
		public OpCode getMajorOpCode(){
			return OpCode.X_RESOURCE;
		}
		
		@Override
		public Enum getMinorOpCode(){
			return XResourceOpCode.XResourceQueryVersion;
		}
		
		@Override
		public XResourceQueryVersionReplyEnvelope create(int serverIdx, RawXResourceQueryVersionReply rs) {
			return new XResourceQueryVersionReplyEnvelope(rs, serverIdx);
		}
		
		@Override
		public XResourceQueryVersionReplyEnvelope readBody(int serverIdx, int clientIdx, byte detail, long sequence, int length, XByteBuffer buffer) {
			// detail and length are dropped because every field of this reply sits in the fixed
			// 24-byte body.
			return XResourceQueryVersionReplyEnvelope.readBody(serverIdx, clientIdx, sequence, buffer);
		}
		
		@Override
		public XResourceQueryVersionReplyEnvelope decode(int serverIdx, SequenceNumberQueueEntry requestEntry, ForwarderClientState clientState, XDecodeBuffer buffer) {
			return XResourceQueryVersionReplyEnvelope.decode(serverIdx, requestEntry, clientState, buffer);
		}
	};


	/************************ Constructors ************************/

	public static XResourceQueryVersionReplyEnvelope create(int serverIdx, int clientIdx, long sequence, int server_major, int server_minor)
	{
		final RawXResourceQueryVersionReply rs = new RawXResourceQueryVersionReply(clientIdx, sequence, server_major, server_minor);
		return new XResourceQueryVersionReplyEnvelope(rs, serverIdx);
	}
	
	public static XResourceQueryVersionReplyEnvelope readBody(int serverIdx, int clientIdx, long sequence, XByteBuffer buffer)
	{
		// The two CARD16 fields plus 20 pad bytes make 2 + 2 + 20 = 24 bytes, the same count the
		// instance writeBody reserves with need(24).
		final int server_major = buffer.getCARD16();
		final int server_minor = buffer.getCARD16();
		// The padding is skipped, not ignored, so the read position ends after the whole 24-byte
		// body.
		buffer.skipPAD8(20); /* unused[20] */
		
		final RawXResourceQueryVersionReply rs = new RawXResourceQueryVersionReply(clientIdx, sequence, server_major, server_minor);
		return new XResourceQueryVersionReplyEnvelope(rs, serverIdx);
	}
	
	/************************ Static Byte Encoders ************************/
	
	public static void writeBody(RawXResourceQueryVersionReply rs, XByteBuffer buffer)
	{
		buffer.putCARD16(rs.major);
		buffer.putCARD16(rs.minor);
		buffer.putPAD8(20);  /* unused[20] */
	}
	
	/************************ Static Byte Decoders ************************/
	
	public static XResourceQueryVersionReplyEnvelope decode(int serverIdx, SequenceNumberQueueEntry requestEntry, ForwarderClientState clientState, XDecodeBuffer buffer)
	{
		// The compressed form carries only the two versions, read in the order encode writes them.
		// The client index and sequence number come from the client state and the queued request
		// entry, not from the stream.
		final int server_major = buffer.decodeCARD16();
		final int server_minor = buffer.decodeCARD16();
				
		final RawXResourceQueryVersionReply rs = new RawXResourceQueryVersionReply(clientState.index, requestEntry.sequenceNumber, server_major, server_minor);
		return new XResourceQueryVersionReplyEnvelope(rs, serverIdx);
	}
	
	/************************ Static Compressed Encoders ************************/
	
	public static void encode(RawXResourceQueryVersionReply rs, SequenceNumberQueueEntry requestEntry, ForwarderClientState clientState, XEncodeBuffer buffer)
	{
		// No padding goes into the compressed stream; decode reads back exactly these two values
		// in this order.
		buffer.encodeCARD16(rs.major);
		buffer.encodeCARD16(rs.minor);
	}
		
	/************************ Non Static ************************/
	
	public XResourceQueryVersionReplyEnvelope(RawXResourceQueryVersionReply rs, int serverIdx) {
		super(rs, serverIdx);
	}

	@Override
	public int getSize(){
		// Fixed total reply size in bytes; writeBody below fills 24 of them.
		return 32;
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// Reserves exactly the 24 bytes the static writeBody puts: two CARD16 values and 20 pad
		// bytes.
		final XByteBuffer targetBuffer = buffer.need(24);
		XResourceQueryVersionReplyEnvelope.writeBody(response, targetBuffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestEntry, ForwarderClientState clientState, XEncodeBuffer buffer)
	{
		XResourceQueryVersionReplyEnvelope.encode(response, requestEntry, clientState, buffer);
	}
	
	
	
	
}
