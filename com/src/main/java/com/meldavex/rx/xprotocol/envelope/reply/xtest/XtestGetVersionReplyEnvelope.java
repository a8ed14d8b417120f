/*
 * Models the XTest get-version reply. The major version travels in the detail byte passed to
 * readBody, and the minor version sits in the body as a CARD16 followed by 22 pad bytes. The
 * factory binds the XTEST major opcode and the XTESTGetVersion minor opcode to this class. The
 * compressed path sends the major version as a CARD8 and then the minor version as a CARD16, with
 * no padding. decode must read them in that same order.
 */
package com.meldavex.rx.xprotocol.envelope.reply.xtest;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.xtest.RawXtestGetVersionReply;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XTestOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XtestGetVersionReplyEnvelope extends XReplyEnvelope<RawXtestGetVersionReply>{
	
	public static final IReplyFactory<RawXtestGetVersionReply> factory = new IReplyFactory<RawXtestGetVersionReply>()
	{
		@Override
		public OpCode getMajorOpCode(){
			return OpCode.XTEST;
		}
		
		@Override
		public Enum getMinorOpCode(){
			return XTestOpCode.XTESTGetVersion;
		}
		
		@Override
		public XtestGetVersionReplyEnvelope create(int serverIdx, RawXtestGetVersionReply rs) {
			return new XtestGetVersionReplyEnvelope(rs, serverIdx);
		}
		
		@Override
		public XtestGetVersionReplyEnvelope readBody(int serverIdx, int clientIdx, byte detail, long sequence, int length, XByteBuffer buffer) {
			// detail is forwarded because it carries the major version; length is dropped since
			// the body size is fixed.
			return XtestGetVersionReplyEnvelope.readBody(serverIdx, clientIdx, detail, sequence, buffer);
		}
		
		@Override
		public XtestGetVersionReplyEnvelope decode(int serverIdx, SequenceNumberQueueEntry requestEntry, ForwarderClientState clientState, XDecodeBuffer buffer) {
			return XtestGetVersionReplyEnvelope.decode(serverIdx, requestEntry, clientState, buffer);
		}
	};


	/************************ Constructors ************************/

	public static XtestGetVersionReplyEnvelope create(int serverIdx, int clientIdx, long sequence, int major, int minor)
	{
		final RawXtestGetVersionReply rs = new RawXtestGetVersionReply(clientIdx, sequence, major, minor);
		return new XtestGetVersionReplyEnvelope(rs, serverIdx);
	}
	
	public static XtestGetVersionReplyEnvelope readBody(int serverIdx, int clientIdx, byte detail, long sequence, XByteBuffer buffer)
	{
		// Masking keeps the byte unsigned, so a detail byte of (byte)0x82 yields 130 rather than
		// -126.
		final int major = detail & 0xFF;
		// The minor CARD16 and the 22 pad bytes make 2 + 22 = 24 bytes, the same count writeBody
		// reserves.
		final int minor = buffer.getCARD16();
		/* 22 bytes are useless */
		buffer.skipPAD8(22);
		
		final RawXtestGetVersionReply rs = new RawXtestGetVersionReply(clientIdx, sequence, major, minor);
		return new XtestGetVersionReplyEnvelope(rs, serverIdx);
	}
	
	/************************ Static Byte Encoders ************************/
	
	public static void writeBody(RawXtestGetVersionReply rs, XByteBuffer buffer)
	{
		// The major version is not written here; only the minor version and padding fill the
		// 24-byte body.
		buffer.putCARD16(rs.minor);
		buffer.putPAD8(22);
	}
	
	/************************ Static Byte Decoders ************************/
	
	public static XtestGetVersionReplyEnvelope decode(int serverIdx, SequenceNumberQueueEntry requestEntry, ForwarderClientState clientState, XDecodeBuffer buffer)
	{
		// The order must match encode: the CARD8 major comes first, then the CARD16 minor.
		final int major = buffer.decodeCARD8asInt();
		final int minor = buffer.decodeCARD16();
		
		final RawXtestGetVersionReply rs = new RawXtestGetVersionReply(clientState.index, requestEntry.sequenceNumber, major, minor);
		return new XtestGetVersionReplyEnvelope(rs, serverIdx);
	}
	
	/************************ Static Compressed Encoders ************************/
	
	public static void encode(RawXtestGetVersionReply rs, SequenceNumberQueueEntry requestEntry, ForwarderClientState clientState, XEncodeBuffer buffer)
	{
		buffer.encodeCARD8asInt(rs.major);
		buffer.encodeCARD16(rs.minor);
	}
		
	/************************ Non Static ************************/
	
	public XtestGetVersionReplyEnvelope(RawXtestGetVersionReply rs, int serverIdx) {
		super(rs, serverIdx);
	}

	@Override
	public int getSize(){
		// Fixed total reply size in bytes, of which writeBody fills 24.
		return 32;
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// Reserves exactly the 24 bytes written by the static writeBody: the CARD16 minor plus 22
		// pad bytes.
		final XByteBuffer targetBuffer = buffer.need(24);
		XtestGetVersionReplyEnvelope.writeBody(response, targetBuffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestEntry, ForwarderClientState clientState, XEncodeBuffer buffer)
	{
		XtestGetVersionReplyEnvelope.encode(response, requestEntry, clientState, buffer);
	}	
	
}
