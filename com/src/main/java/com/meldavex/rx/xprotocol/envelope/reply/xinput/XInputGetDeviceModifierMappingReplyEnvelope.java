/*
 * Converts the reply to the XInput GetDeviceModifierMapping request between the raw reply object,
 * its wire body and a compressed stream. The body is a keycodesPerModifier byte, 23 pad bytes,
 * then a byte list of keycodesPerModifier * 8 keycodes and padding. Unlike the key mapping reply,
 * no list length is carried in either form. readBody and decode both size the list from
 * keycodesPerModifier, so that byte has to come first, and the reply header length is not
 * consulted. getSize gives the total reply size, which is used to reserve output space.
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
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGetDeviceModifierMappingReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputGetDeviceModifierMappingReplyEnvelope 
 extends XReplyEnvelope<RawXInputGetDeviceModifierMappingReply>
{
 	public final static IReplyFactory<RawXInputGetDeviceModifierMappingReply> factory = new IReplyFactory<RawXInputGetDeviceModifierMappingReply>()
 	{
 		public OpCode getMajorOpCode()
 		{
 			return OpCode.XINPUT;
 		}
 		public Enum getMinorOpCode()
 		{
 			return XInputOpCode.XInputGetDeviceModifierMapping;
 		}
 		public XInputGetDeviceModifierMappingReplyEnvelope create( int serverIndex, RawXInputGetDeviceModifierMappingReply reply )
 		{
 			return new XInputGetDeviceModifierMappingReplyEnvelope( reply, serverIndex );
 		}
 		public XInputGetDeviceModifierMappingReplyEnvelope readBody(
 			int serverIndex, int clientIndex, byte detail, long sequenceNumber, int dataLength, XByteBuffer buffer )
 		{
 			// readBody sizes the keycode list from keycodesPerModifier, not from dataLength.
 			return XInputGetDeviceModifierMappingReplyEnvelope.readBody( serverIndex, clientIndex, sequenceNumber, dataLength, buffer );
 		}
 		public XInputGetDeviceModifierMappingReplyEnvelope decode(
 			int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer )
 		{
 			return XInputGetDeviceModifierMappingReplyEnvelope.decode( serverIndex, requestCache, clientCache, buffer );
 		}
 	};
 	/**
 	 * 32 fixed bytes plus one per keycode, plus whatever XByteBuffer.pad returns for that count.
 	 */
 	public static int getSize(RawXInputGetDeviceModifierMappingReply packet)
 	{
 		int size = 32;
 		size += (packet.modKeyMapArray.length * 1);
 		size += XByteBuffer.pad(packet.modKeyMapArray.length);
 		return size;
 	}
 	public static XInputGetDeviceModifierMappingReplyEnvelope create(
 		 int serverIndex, int clientIndex, long sequenceNumber,
 		 int keycodesPerModifier, byte[] modKeyMapArray )
 	{
 		RawXInputGetDeviceModifierMappingReply reply = new RawXInputGetDeviceModifierMappingReply(
 			clientIndex, sequenceNumber, keycodesPerModifier, modKeyMapArray );
 		return new XInputGetDeviceModifierMappingReplyEnvelope( reply, serverIndex );
 	}
 	public static XInputGetDeviceModifierMappingReplyEnvelope readBody(
 		 int serverIndex, int clientIndex, long sequenceNumber,
 		int length, XByteBuffer buffer )
 	{
 		// The 0xFF mask reads the byte as unsigned, 0 to 255, so the list size below can never be
 		// negative.
 		int _keycodesPerModifier = buffer.getINT8asInt() & 0xFF;
 		int keycodesPerModifier = _keycodesPerModifier;
 		buffer.skipPAD8(23);
		// Shifting left by 3 multiplies by 8, giving eight rows of keycodesPerModifier keycodes.
		// For example, 2 gives 16 bytes, and the largest value, 255, gives 2040.
		byte [] modKeyMapArray = new byte [ keycodesPerModifier << 3 ];
 		buffer.getLISTofINT8( modKeyMapArray, true );
 		RawXInputGetDeviceModifierMappingReply reply = new RawXInputGetDeviceModifierMappingReply(
 			clientIndex, sequenceNumber, keycodesPerModifier, modKeyMapArray );
 		return new XInputGetDeviceModifierMappingReplyEnvelope( reply, serverIndex );
 	}
 	public static void writeBody( RawXInputGetDeviceModifierMappingReply response, XByteBuffer buffer )
 	{
 		buffer.putINT8asInt( response.keycodesPerModifier);
 		buffer.putPAD8(23);
 		buffer.putLISTofINT8( response.modKeyMapArray, true);
 	}
 	public static XInputGetDeviceModifierMappingReplyEnvelope decode(
 		int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer )
 	{
 		// Uses the same unsigned mask as readBody, so both paths compute the same list size from
 		// the same byte.
 		int _keycodesPerModifier = buffer.decodeINT8asInt() & 0xFF;
 		int keycodesPerModifier = _keycodesPerModifier;
 		// Reads back exactly keycodesPerModifier * 8 bytes, however long the array on the encoding
 		// side was.
 		byte [] modKeyMapArray = buffer.decodeLISTofINT8( keycodesPerModifier << 3 );
 		RawXInputGetDeviceModifierMappingReply reply = new RawXInputGetDeviceModifierMappingReply(
 			clientCache.index, requestCache.sequenceNumber, keycodesPerModifier, modKeyMapArray );
 		return new XInputGetDeviceModifierMappingReplyEnvelope( reply, serverIndex );
 	}
 	public static void encode( RawXInputGetDeviceModifierMappingReply response,
 	SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer )
 	{
 		// keycodesPerModifier is sent before the list because decode derives the list length from
 		// it.
 		buffer.encodeINT8asInt( response.keycodesPerModifier);
 		buffer.encodeLISTofINT8( response.modKeyMapArray);
 	}
 	public XInputGetDeviceModifierMappingReplyEnvelope( RawXInputGetDeviceModifierMappingReply reply, int serverIndex )
 	{
 		super( reply, serverIndex );
 	}
 	public int getSize()
 	{
 		return XInputGetDeviceModifierMappingReplyEnvelope.getSize(response);
 	}
 	public void writeBody(OutputBuffer<XByteBuffer> outputBuffer)
 	{
 		// Reserves the whole body: 24 fixed bytes plus the keycode list and its padding.
 		XByteBuffer buffer = outputBuffer.need(getSize()-8);
 		writeBody(response, buffer);
 	}
 	public void encode( SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer )
 	{
 		encode( response, requestCache, clientCache, buffer );
 	}
}
