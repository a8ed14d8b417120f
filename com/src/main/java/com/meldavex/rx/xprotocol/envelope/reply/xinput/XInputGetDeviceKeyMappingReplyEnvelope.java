/*
 * Converts the reply to the XInput GetDeviceKeyMapping request between the raw reply object, its
 * wire body and a compressed stream. The body is a keysymsPerKeycode byte, 23 pad bytes and a
 * variable list of 32-bit keysyms. On read, the list count comes from the reply header length. In
 * compressed form, encode writes a length value ahead of the fields and decode reads it back
 * first. getSize ties the forms together by turning the list length into the total reply size,
 * from which both writeBody and encode derive their lengths.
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
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGetDeviceKeyMappingReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputGetDeviceKeyMappingReplyEnvelope 
 extends XReplyEnvelope<RawXInputGetDeviceKeyMappingReply>
{
 	public final static IReplyFactory<RawXInputGetDeviceKeyMappingReply> factory = new IReplyFactory<RawXInputGetDeviceKeyMappingReply>()
 	{
 		public OpCode getMajorOpCode()
 		{
 			return OpCode.XINPUT;
 		}
 		public Enum getMinorOpCode()
 		{
 			return XInputOpCode.XInputGetDeviceKeyMapping;
 		}
 		public XInputGetDeviceKeyMappingReplyEnvelope create( int serverIndex, RawXInputGetDeviceKeyMappingReply reply )
 		{
 			return new XInputGetDeviceKeyMappingReplyEnvelope( reply, serverIndex );
 		}
 		public XInputGetDeviceKeyMappingReplyEnvelope readBody(
 			int serverIndex, int clientIndex, byte detail, long sequenceNumber, int dataLength, XByteBuffer buffer )
 		{
 			// dataLength is passed on as the number of CARD32 list entries after the fixed part of
 			// the body.
 			return XInputGetDeviceKeyMappingReplyEnvelope.readBody( serverIndex, clientIndex, sequenceNumber, dataLength, buffer );
 		}
 		public XInputGetDeviceKeyMappingReplyEnvelope decode(
 			int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer )
 		{
 			return XInputGetDeviceKeyMappingReplyEnvelope.decode( serverIndex, requestCache, clientCache, buffer );
 		}
 	};
 	/**
 	 * Total reply size is 32 fixed bytes plus 4 per keysym, so 6 keysyms give 32 + 24 = 56.
 	 */
 	public static int getSize(RawXInputGetDeviceKeyMappingReply packet)
 	{
 		int size = 32;
 		size += (packet.list.length * 4);
 		return size;
 	}
 	public static XInputGetDeviceKeyMappingReplyEnvelope create(
 		 int serverIndex, int clientIndex, long sequenceNumber,
 		 int keysymsPerKeycode, int[] list )
 	{
 		RawXInputGetDeviceKeyMappingReply reply = new RawXInputGetDeviceKeyMappingReply(
 			clientIndex, sequenceNumber, keysymsPerKeycode, list );
 		return new XInputGetDeviceKeyMappingReplyEnvelope( reply, serverIndex );
 	}
 	public static XInputGetDeviceKeyMappingReplyEnvelope readBody(
 		 int serverIndex, int clientIndex, long sequenceNumber,
 		int length, XByteBuffer buffer )
 	{
 		// Read as signed INT8 with no mask, so a byte above 127 yields a negative value here.
 		int _keysymsPerKeycode = buffer.getINT8asInt();
 		int keysymsPerKeycode = _keysymsPerKeycode;
 		buffer.skipPAD8(23);
		// length is the header word count; Java throws NegativeArraySizeException if it is
		// negative.
		int [] list = new int [ length ];
 		buffer.getLISTofCARD32asInt( list );
 		RawXInputGetDeviceKeyMappingReply reply = new RawXInputGetDeviceKeyMappingReply(
 			clientIndex, sequenceNumber, keysymsPerKeycode, list );
 		return new XInputGetDeviceKeyMappingReplyEnvelope( reply, serverIndex );
 	}
 	public static void writeBody( RawXInputGetDeviceKeyMappingReply response, XByteBuffer buffer )
 	{
 		buffer.putINT8asInt( response.keysymsPerKeycode);
 		buffer.putPAD8(23);
 		buffer.putLISTofCARD32asInt( response.list);
 	}
 	public static XInputGetDeviceKeyMappingReplyEnvelope decode(
 		int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer )
 	{
 		// The length must be read first, mirroring encode, because it alone sizes the keysym list
 		// below.
 		int encodingLength = buffer.decodeLength();
 		int _keysymsPerKeycode = buffer.decodeINT8asInt();
 		int keysymsPerKeycode = _keysymsPerKeycode;
 		int [] list = buffer.decodeLISTofCARD32asInt( encodingLength );
 		RawXInputGetDeviceKeyMappingReply reply = new RawXInputGetDeviceKeyMappingReply(
 			clientCache.index, requestCache.sequenceNumber, keysymsPerKeycode, list );
 		return new XInputGetDeviceKeyMappingReplyEnvelope( reply, serverIndex );
 	}
 	public static void encode( RawXInputGetDeviceKeyMappingReply response,
 	SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer )
 	{
 		// Recovers the list length from the total size: with 6 keysyms, (56 - 32) >> 2 = 6.
 		int length = (getSize(response) - 32) >> 2;
 		buffer.encodeLength( length );
 		buffer.encodeINT8asInt( response.keysymsPerKeycode);
 		buffer.encodeLISTofCARD32asInt( response.list);
 	}
 	public XInputGetDeviceKeyMappingReplyEnvelope( RawXInputGetDeviceKeyMappingReply reply, int serverIndex )
 	{
 		super( reply, serverIndex );
 	}
 	public int getSize()
 	{
 		return XInputGetDeviceKeyMappingReplyEnvelope.getSize(response);
 	}
 	public void writeBody(OutputBuffer<XByteBuffer> outputBuffer)
 	{
 		// getSize minus the 8 bytes not written here leaves 24 fixed body bytes plus 4 per keysym.
 		XByteBuffer buffer = outputBuffer.need(getSize()-8);
 		writeBody(response, buffer);
 	}
 	public void encode( SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer )
 	{
 		encode( response, requestCache, clientCache, buffer );
 	}
}
