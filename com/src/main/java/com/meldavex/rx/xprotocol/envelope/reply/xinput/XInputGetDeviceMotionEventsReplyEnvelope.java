/*
 * Converts the reply to the XInput GetDeviceMotionEvents request between the raw reply object, its
 * wire body and a compressed stream. After a 24-byte fixed part holding numDeviceTimeCoords,
 * numValuators and mode, the body carries a flat list of 32-bit values, numValuators + 1 for each
 * entry. Neither form sends the list length separately; readBody and decode both compute it with
 * coordsLength from the two counts. readBody caps that length at the header length, while decode
 * caps it only at the int range. Counts giving a negative or oversized length stop decoding with
 * an IllegalArgumentException.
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
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGetDeviceMotionEventsReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputGetDeviceMotionEventsReplyEnvelope 
 extends XReplyEnvelope<RawXInputGetDeviceMotionEventsReply>
{
 	public final static IReplyFactory<RawXInputGetDeviceMotionEventsReply> factory = new IReplyFactory<RawXInputGetDeviceMotionEventsReply>()
 	{
 		public OpCode getMajorOpCode()
 		{
 			return OpCode.XINPUT;
 		}
 		public Enum getMinorOpCode()
 		{
 			return XInputOpCode.XInputGetDeviceMotionEvents;
 		}
 		public XInputGetDeviceMotionEventsReplyEnvelope create( int serverIndex, RawXInputGetDeviceMotionEventsReply reply )
 		{
 			return new XInputGetDeviceMotionEventsReplyEnvelope( reply, serverIndex );
 		}
 		public XInputGetDeviceMotionEventsReplyEnvelope readBody(
 			int serverIndex, int clientIndex, byte detail, long sequenceNumber, int dataLength, XByteBuffer buffer )
 		{
 			// dataLength, the reply's extra length in 32-bit words, becomes the upper bound on the
 			// coords list in readBody.
 			return XInputGetDeviceMotionEventsReplyEnvelope.readBody( serverIndex, clientIndex, sequenceNumber, dataLength, buffer );
 		}
 		public XInputGetDeviceMotionEventsReplyEnvelope decode(
 			int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer )
 		{
 			return XInputGetDeviceMotionEventsReplyEnvelope.decode( serverIndex, requestCache, clientCache, buffer );
 		}
 	};
 	/**
 	 * 32 fixed bytes plus 4 per coordinate value, so 15 values give 32 + 60 = 92.
 	 */
 	public static int getSize(RawXInputGetDeviceMotionEventsReply packet)
 	{
 		int size = 32;
 		size += (packet.coords.length * 4);
 		return size;
 	}
 	public static XInputGetDeviceMotionEventsReplyEnvelope create(
 		 int serverIndex, int clientIndex, long sequenceNumber,
 		 int numDeviceTimeCoords, int numValuators, int mode, int[] coords )
 	{
 		RawXInputGetDeviceMotionEventsReply reply = new RawXInputGetDeviceMotionEventsReply(
 			clientIndex, sequenceNumber, numDeviceTimeCoords, numValuators, mode, coords );
 		return new XInputGetDeviceMotionEventsReplyEnvelope( reply, serverIndex );
 	}
 	public static XInputGetDeviceMotionEventsReplyEnvelope readBody(
 		 int serverIndex, int clientIndex, long sequenceNumber,
 		int length, XByteBuffer buffer )
 	{
 		// Read as a signed INT32, so a negative count can arrive here; coordsLength rejects it.
 		int _numDeviceTimeCoords = buffer.getINT32();
 		int numDeviceTimeCoords = _numDeviceTimeCoords;
 		// Masked to 0 through 255, so numValuators + 1 lies between 1 and 256.
 		int _numValuators = buffer.getINT8asInt() & 0xFF;
 		int numValuators = _numValuators;
 		int _mode = buffer.getCARD8asInt();
 		int mode = _mode;
 		buffer.skipPAD8(18);
		// The count may not exceed length, the header's word count, so a reply cannot claim more
		// values than it carries. For example, 2 valuators and 5 entries need 15 values and pass
		// only if length is at least 15.
		int [] coords = new int [ coordsLength( numValuators, numDeviceTimeCoords, length ) ];
 		buffer.getLISTofCARD32asInt( coords );
 		RawXInputGetDeviceMotionEventsReply reply = new RawXInputGetDeviceMotionEventsReply(
 			clientIndex, sequenceNumber, numDeviceTimeCoords, numValuators, mode, coords );
 		return new XInputGetDeviceMotionEventsReplyEnvelope( reply, serverIndex );
 	}
 	public static void writeBody( RawXInputGetDeviceMotionEventsReply response, XByteBuffer buffer )
 	{
 		buffer.putINT32( response.numDeviceTimeCoords);
 		buffer.putINT8asInt( response.numValuators);
 		buffer.putCARD8asInt( response.mode);
 		buffer.putPAD8(18);
 		buffer.putLISTofCARD32asInt( response.coords);
 	}
 	public static XInputGetDeviceMotionEventsReplyEnvelope decode(
 		int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer )
 	{
 		int _numDeviceTimeCoords = buffer.decodeINT32();
 		int numDeviceTimeCoords = _numDeviceTimeCoords;
 		int _numValuators = buffer.decodeINT8asInt() & 0xFF;
 		int numValuators = _numValuators;
 		int _mode = buffer.decodeCARD8asInt();
 		int mode = _mode;
 		// The compressed stream has no header length, so only the int range bounds the count. 255
 		// valuators with 2147483647 entries give 256 * 2147483647, which is above
 		// Integer.MAX_VALUE and throws.
 		int [] coords = buffer.decodeLISTofCARD32asInt( coordsLength( numValuators, numDeviceTimeCoords, Integer.MAX_VALUE ) );
 		RawXInputGetDeviceMotionEventsReply reply = new RawXInputGetDeviceMotionEventsReply(
 			clientCache.index, requestCache.sequenceNumber, numDeviceTimeCoords, numValuators, mode, coords );
 		return new XInputGetDeviceMotionEventsReplyEnvelope( reply, serverIndex );
 	}
 	public static void encode( RawXInputGetDeviceMotionEventsReply response,
 	SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer )
 	{
 		// The counts go before the list because decode sizes the coords list from them alone.
 		buffer.encodeINT32( response.numDeviceTimeCoords);
 		buffer.encodeINT8asInt( response.numValuators);
 		buffer.encodeCARD8asInt( response.mode);
 		buffer.encodeLISTofCARD32asInt( response.coords);
 	}
 	public XInputGetDeviceMotionEventsReplyEnvelope( RawXInputGetDeviceMotionEventsReply reply, int serverIndex )
 	{
 		super( reply, serverIndex );
 	}
 	/**
 	 * Computes (numValuators + 1) * numDeviceTimeCoords in long so the product cannot wrap.
 	 * For example, 2 valuators and 5 entries give (2 + 1) * 5 = 15. A negative result, or one
 	 * above limit, throws IllegalArgumentException.
 	 */
 	private static int coordsLength( int numValuators, int numDeviceTimeCoords, long limit )
 	{
 		long count = (((long) numValuators) + 1) * numDeviceTimeCoords;
 		// With numValuators in 0 to 255 the factor is positive, so a negative count comes only
 		// from a negative numDeviceTimeCoords.
 		if (count < 0 || count > limit)
 		{
 			throw new IllegalArgumentException( "invalid device motion events count: " + count );
 		}
 		// Both callers pass a limit no greater than Integer.MAX_VALUE, so after the check above
 		// this cast cannot truncate.
 		return (int) count;
 	}
 	public int getSize()
 	{
 		return XInputGetDeviceMotionEventsReplyEnvelope.getSize(response);
 	}
 	public void writeBody(OutputBuffer<XByteBuffer> outputBuffer)
 	{
 		// Reserves the 24 fixed body bytes plus 4 per coordinate value.
 		XByteBuffer buffer = outputBuffer.need(getSize()-8);
 		writeBody(response, buffer);
 	}
 	public void encode( SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer )
 	{
 		encode( response, requestCache, clientCache, buffer );
 	}
}
