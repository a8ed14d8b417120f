/*
 * Converts the reply to the XInput GetDeviceFocus request between three forms: the raw reply
 * object, the fixed 24-byte wire body that follows the 8-byte reply header, and a compressed bit
 * stream. The static factory registers the class under the XINPUT major opcode and the
 * GetDeviceFocus minor opcode. It routes readBody and decode to the static methods below, which
 * rebuild the raw reply and wrap it in a new envelope. readBody and writeBody must agree on field
 * order and padding. encode and decode must visit window, timestamp and revertTo in the same order
 * against the same per-client caches, or the compressed stream falls out of step.
 */
package com.meldavex.rx.xprotocol.envelope.reply.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGetDeviceFocusReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputGetDeviceFocusReplyEnvelope 
 extends XReplyEnvelope<RawXInputGetDeviceFocusReply>
{
 	public final static IReplyFactory<RawXInputGetDeviceFocusReply> factory = new IReplyFactory<RawXInputGetDeviceFocusReply>()
 	{
 		public OpCode getMajorOpCode()
 		{
 			return OpCode.XINPUT;
 		}
 		public Enum getMinorOpCode()
 		{
 			return XInputOpCode.XInputGetDeviceFocus;
 		}
 		public XInputGetDeviceFocusReplyEnvelope create( int serverIndex, RawXInputGetDeviceFocusReply reply )
 		{
 			return new XInputGetDeviceFocusReplyEnvelope( reply, serverIndex );
 		}
 		public XInputGetDeviceFocusReplyEnvelope readBody(
 			int serverIndex, int clientIndex, byte detail, long sequenceNumber, int dataLength, XByteBuffer buffer )
 		{
 			// The body has a fixed size, so detail and dataLength are not passed on.
 			return XInputGetDeviceFocusReplyEnvelope.readBody( serverIndex, clientIndex, sequenceNumber, buffer );
 		}
 		public XInputGetDeviceFocusReplyEnvelope decode(
 			int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer )
 		{
 			return XInputGetDeviceFocusReplyEnvelope.decode( serverIndex, requestCache, clientCache, buffer );
 		}
 	};
 	public static XInputGetDeviceFocusReplyEnvelope create(
 		 int serverIndex, int clientIndex, long sequenceNumber,
 		 RawWINDOW win, RawTIMESTAMP time, int revertTo )
 	{
 		RawXInputGetDeviceFocusReply reply = new RawXInputGetDeviceFocusReply(
 			clientIndex, sequenceNumber, win, time, revertTo );
 		return new XInputGetDeviceFocusReplyEnvelope( reply, serverIndex );
 	}
 	public static XInputGetDeviceFocusReplyEnvelope readBody(
 		 int serverIndex, int clientIndex, long sequenceNumber,
 		XByteBuffer buffer )
 	{
 		// Field order matches writeBody: window id, timestamp, one revertTo byte, then 3 and 12
 		// pad bytes, for 4 + 4 + 1 + 3 + 12 = 24 bytes in all.
 		int xid = buffer.getCARD32asInt();
 		RawWINDOW _win = new RawWINDOW(xid);
 		RawWINDOW win = _win;
 		int value = buffer.getCARD32asInt();
 		RawTIMESTAMP _time = new RawTIMESTAMP(value);
 		RawTIMESTAMP time = _time;
 		int _revertTo = buffer.getCARD8asInt();
 		int revertTo = _revertTo;
 		buffer.skipPAD8(3);
 		buffer.skipPAD8(12);
 		RawXInputGetDeviceFocusReply reply = new RawXInputGetDeviceFocusReply(
 			clientIndex, sequenceNumber, win, time, revertTo );
 		return new XInputGetDeviceFocusReplyEnvelope( reply, serverIndex );
 	}
 	public static void writeBody( RawXInputGetDeviceFocusReply response, XByteBuffer buffer )
 	{
 		buffer.putCARD32asInt( response.win.xid);
 		buffer.putCARD32asInt( response.time.value);
 		buffer.putCARD8asInt( response.revertTo);
 		buffer.putPAD8(3);
 		buffer.putPAD8(12);
 	}
 	public static XInputGetDeviceFocusReplyEnvelope decode(
 		int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer )
 	{
 		int _win;
 		// The single flag bit written by encode says which bit width the window id was coded with,
 		// so it must be read before the id itself.
 		if (buffer.readLowOrderNBits(1) == 1)
 		{
 			_win = buffer.decodeCARD32asInt( clientCache.responseCache.windowCache, 32 );
 		}
 		else
 		{
 			_win = buffer.decodeCARD32asInt( clientCache.responseCache.windowCache, 29 );
 		}
 		RawWINDOW win = new RawWINDOW( _win );
 		// The timestamp is coded against the common timestamp cache rather than the window cache,
 		// exactly as encode does.
 		int _time = buffer.decodeCARD32asInt( clientCache.responseCache.commonCache.timestampCache, 32 );
 		RawTIMESTAMP time = new RawTIMESTAMP( _time );
 		int revertTo = buffer.decodeCARD8asInt();
 		// Client index and sequence number are not in the compressed body; they come from the
 		// client state and the queued request entry.
 		RawXInputGetDeviceFocusReply reply = new RawXInputGetDeviceFocusReply(
 			clientCache.index, requestCache.sequenceNumber, win, time, revertTo );
 		return new XInputGetDeviceFocusReplyEnvelope( reply, serverIndex );
 	}
 	public static void encode( RawXInputGetDeviceFocusReply response,
 	SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer )
 	{
 		// The mask tests the top three bits of the id; when they are all zero, 29 bits hold the
 		// whole value. For example, 0x00400001 takes flag 0 and 29 bits, while 0xE0000001 takes
 		// flag 1 and the full 32 bits.
 		if ((response.win.xid & 0xe0000000) != 0)
 		{
 			buffer.writeLowOrderNBits( 1, 1 );
 			buffer.encodeCARD32asInt(response.win.xid, clientCache.responseCache.windowCache, 32);
 		}
 		else
 		{
 			buffer.writeLowOrderNBits( 0, 1 );
 			buffer.encodeCARD32asInt(response.win.xid, clientCache.responseCache.windowCache, 29);
 		}
 		// Padding is not sent in compressed form; decode rebuilds the reply from these three
 		// values alone.
 		buffer.encodeCARD32asInt(response.time.value, clientCache.responseCache.commonCache.timestampCache, 32);
 		buffer.encodeCARD8asInt( response.revertTo);
 	}
 	public XInputGetDeviceFocusReplyEnvelope( RawXInputGetDeviceFocusReply reply, int serverIndex )
 	{
 		super( reply, serverIndex );
 	}
 	public int getSize()
 	{
 		// Fixed total of 32 bytes: the 24-byte body written below plus the 8 bytes that writeBody
 		// does not reserve.
 		return 32;
 	}
 	public void writeBody(OutputBuffer<XByteBuffer> outputBuffer)
 	{
 		// Reserves exactly the 24 body bytes that the static writeBody puts out.
 		XByteBuffer buffer = outputBuffer.need(24);
 		writeBody(response, buffer);
 	}
 	public void encode( SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer )
 	{
 		encode( response, requestCache, clientCache, buffer );
 	}
}
