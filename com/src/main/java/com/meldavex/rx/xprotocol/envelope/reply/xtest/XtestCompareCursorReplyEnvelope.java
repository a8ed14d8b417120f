/*
 * Models the XTest compare-cursor reply, whose single result, areEqual, travels in the detail byte
 * passed to readBody rather than in the body. The factory binds the XTEST major opcode and the
 * XTESTCompareCursor minor opcode to this class. Raw parsing takes the result from detail and
 * skips a body made only of 24 pad bytes. The compressed path sends the result as an
 * XBoolean-coded value with no padding. In that path the client index and sequence come from
 * forwarder state rather than from the stream.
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
import com.meldavex.rx.xserver.clientconnector.reply.xtest.RawXtestCompareCursorReply;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XTestOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XtestCompareCursorReplyEnvelope extends XReplyEnvelope<RawXtestCompareCursorReply>{
	
	public static final IReplyFactory<RawXtestCompareCursorReply> factory = new IReplyFactory<RawXtestCompareCursorReply>()
	{
		@Override
		public OpCode getMajorOpCode(){
			return OpCode.XTEST;
		}
		
		@Override
		public Enum getMinorOpCode(){
			return XTestOpCode.XTESTCompareCursor;
		}
		
		@Override
		public XtestCompareCursorReplyEnvelope create(int serverIdx, RawXtestCompareCursorReply rs) {
			return new XtestCompareCursorReplyEnvelope(rs, serverIdx);
		}
		
		@Override
		public XtestCompareCursorReplyEnvelope readBody(int serverIdx, int clientIdx, byte detail, long sequence, int length, XByteBuffer buffer) {
			// detail is forwarded here, unlike length, because it holds the comparison result.
			return XtestCompareCursorReplyEnvelope.readBody(serverIdx, clientIdx, detail, sequence, buffer);
		}
		
		@Override
		public XtestCompareCursorReplyEnvelope decode(int serverIdx, SequenceNumberQueueEntry requestEntry, ForwarderClientState clientState, XDecodeBuffer buffer) {
			return XtestCompareCursorReplyEnvelope.decode(serverIdx, requestEntry, clientState, buffer);
		}
	};


	/************************ Constructors ************************/

	public static XtestCompareCursorReplyEnvelope create(int serverIdx, int clientIdx, long sequence, int areEqual)
	{
		final RawXtestCompareCursorReply rs = new RawXtestCompareCursorReply(clientIdx, sequence, areEqual);
		return new XtestCompareCursorReplyEnvelope(rs, serverIdx);
	}
	
	public static XtestCompareCursorReplyEnvelope readBody(int serverIdx, int clientIdx, byte detail, long sequence, XByteBuffer buffer)
	{
		// Masking turns the signed byte into the range 0..255, so a detail byte of (byte)0xFF
		// yields 255 instead of -1.
		final int areEqual = detail & 0xFF;
		/* 24 bytes are not used */
		buffer.skipPAD8(24);
		
		final RawXtestCompareCursorReply rs = new RawXtestCompareCursorReply(clientIdx, sequence, areEqual);
		return new XtestCompareCursorReplyEnvelope(rs, serverIdx);
	}
	
	/************************ Static Byte Encoders ************************/
	
	public static void writeBody(RawXtestCompareCursorReply rs, XByteBuffer buffer)
	{
		// The body is pure padding; areEqual is not written by this method.
		buffer.putPAD8(24);
	}
	
	/************************ Static Byte Decoders ************************/
	
	public static XtestCompareCursorReplyEnvelope decode(int serverIdx, SequenceNumberQueueEntry requestEntry, ForwarderClientState clientState, XDecodeBuffer buffer)
	{
		// Decoded against the XBoolean enum class, which must match the class encode passes when
		// it writes the value.
		final int areEqual = buffer.decodeENUMasInt(XBoolean.class);
		
		final RawXtestCompareCursorReply rs = new RawXtestCompareCursorReply(clientState.index, requestEntry.sequenceNumber, areEqual);
		return new XtestCompareCursorReplyEnvelope(rs, serverIdx);
	}
	
	/************************ Static Compressed Encoders ************************/
	
	public static void encode(RawXtestCompareCursorReply rs, SequenceNumberQueueEntry requestEntry, ForwarderClientState clientState, XEncodeBuffer buffer)
	{
		/* Pad is 24 bytes */
		
		buffer.encodeENUMasInt(rs.areEqual, XBoolean.class);
	}
		
	/************************ Non Static ************************/
	
	public XtestCompareCursorReplyEnvelope(RawXtestCompareCursorReply rs, int serverIdx) {
		super(rs, serverIdx);
	}

	@Override
	public int getSize(){
		// Fixed total reply size in bytes; the body part is the 24 pad bytes reserved in
		// writeBody.
		return 32;
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// 24 bytes match what the static writeBody puts and what readBody skips.
		final XByteBuffer targetBuffer = buffer.need(24);
		XtestCompareCursorReplyEnvelope.writeBody(response, targetBuffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestEntry, ForwarderClientState clientState, XEncodeBuffer buffer)
	{
		// The static encoder writes only areEqual, so this is all the compressed form of the reply
		// holds.
		XtestCompareCursorReplyEnvelope.encode(response, requestEntry, clientState, buffer);
	}	
	
	
}
