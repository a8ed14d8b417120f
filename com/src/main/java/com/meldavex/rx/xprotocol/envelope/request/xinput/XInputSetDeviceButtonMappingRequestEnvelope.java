/*
 * Carries an XInput SetDeviceButtonMapping request (a device id and a byte list of button
 * mappings) between the raw X wire layout and a compressed stream. readBody and writeBody cover
 * the wire form, and decode and encode the compressed form. The factory registers the opcode pair
 * as synchronous and routes both read paths here. No resource ids are involved, so playback
 * translation only restamps the client index and sequence number.
 */
package com.meldavex.rx.xprotocol.envelope.request.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputSetDeviceButtonMappingRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputSetDeviceButtonMappingRequestEnvelope extends XRequestEnvelope<RawXInputSetDeviceButtonMappingRequest>
{
	/**
	 * Fixed part is 8 bytes: 4 header, 1 id, 1 map length and 2 pad. Each map entry adds one byte,
	 * plus whatever padding XByteBuffer.pad gives for the list length, so five entries give 13
	 * plus that padding.
	 */
	public static int getSize(RawXInputSetDeviceButtonMappingRequest request)
	{
		int returnValue = 8;
		returnValue += request.map.length;
		returnValue += XByteBuffer.pad(request.map.length);
		return returnValue;
	}

	public static XInputSetDeviceButtonMappingRequestEnvelope create(int clientIndex, long sequenceNumber, byte id, int maplen, int[] map)
	{
		RawXInputSetDeviceButtonMappingRequest request = new RawXInputSetDeviceButtonMappingRequest(clientIndex, sequenceNumber, id, maplen, map);
		return new XInputSetDeviceButtonMappingRequestEnvelope(request);
	}

	public static XInputSetDeviceButtonMappingRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException
	{
		byte id = buffer.getCARD8asByte();
		// maplen is one unsigned byte, so at most 255 entries, and it alone sizes the map that
		// follows the two pad bytes.
		int maplen = buffer.getCARD8asInt();
		// take care of pad
		buffer.skipPAD8(2);
		int[] map = new int[maplen];
		buffer.getLISTofCARD8asInt(map,true);
		RawXInputSetDeviceButtonMappingRequest request = new RawXInputSetDeviceButtonMappingRequest(clientIndex, sequenceNumber, id, maplen, map);
		return new XInputSetDeviceButtonMappingRequestEnvelope(request);
	}

	/**
	 * Writes id, length, pad and map in the order readBody expects. The map is written from the
	 * array itself, so map.length and maplen are expected to agree.
	 */
	public static void writeBody(RawXInputSetDeviceButtonMappingRequest request, XByteBuffer buffer)
	{
		buffer.putCARD8asByte(request.id);
		buffer.putINT8asInt(request.maplen);
		// take care of pad
		buffer.putPAD8(2);
		buffer.putLISTofCARD8asInt(request.map, true);
	}

	public XInputSetDeviceButtonMappingRequestEnvelope(RawXInputSetDeviceButtonMappingRequest request)
	{
		super(request);
	}
	
	public boolean isSynchronous()
	{
		return true;
	}

	public int getSize()
	{
		return getSize(request);
	}

	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		int size = getSize(request);
		//The 4-byte request header is not part of the body length wanted here.
		size = size-4;
		XByteBuffer buffer = output.need(size);
		writeBody(request, buffer);
	}

	static public final IRequestFactory<RawXInputSetDeviceButtonMappingRequest> factory = new IRequestFactory<RawXInputSetDeviceButtonMappingRequest>()
	{

		public OpCode getMajorOpCode()
		{
			return OpCode.XINPUT;
		}

		public Enum<?> getMinorOpCode()
		{
			return XInputOpCode.XInputSetDeviceButtonMapping;
		}

		public boolean hasSequenceNumber()
		{
			return true;
		}

		public boolean isSynchronous()
		{
			return true;
		}

		// There is no window or other XID to map, so the request is rebuilt unchanged apart from
		// the client index and sequence number taken from the translator.
		public RawXInputSetDeviceButtonMappingRequest translate(RawXInputSetDeviceButtonMappingRequest request, ITranslator translator)
		{
			return new RawXInputSetDeviceButtonMappingRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.id, request.maplen, request.map);
		}

		public XInputSetDeviceButtonMappingRequestEnvelope create(RawXInputSetDeviceButtonMappingRequest request)
		{
			return new XInputSetDeviceButtonMappingRequestEnvelope(request);
		}

		public XInputSetDeviceButtonMappingRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException
		{
			return XInputSetDeviceButtonMappingRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
		}

		public XInputSetDeviceButtonMappingRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return XInputSetDeviceButtonMappingRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

	};

	/**
	 * Reads id, length and map in the order encode writes them; the compressed form carries no pad
	 * bytes.
	 */
	public static XInputSetDeviceButtonMappingRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		byte id = buffer.decodeCARD8asByte();
		// The length is coded as a signed 8-bit value. Masking with 0xFF turns a byte such as -1
		// back into 255 before it sizes the list.
		int maplen = buffer.decodeINT8asInt() & 0xFF;
		int[] map = buffer.decodeLISTofCARD8asInt(maplen);
		
		RawXInputSetDeviceButtonMappingRequest request = new RawXInputSetDeviceButtonMappingRequest(clientCache.index, sequenceNumber, id, maplen, map);
		return new XInputSetDeviceButtonMappingRequestEnvelope(request);
	}

	/**
	 * Mirrors decode: id, then maplen as an 8-bit value, then one byte per map entry with no
	 * length of its own.
	 */
	public static void encode(RawXInputSetDeviceButtonMappingRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		buffer.encodeCARD8asByte(request.id);
		buffer.encodeINT8asInt(request.maplen);
		buffer.encodeLISTofCARD8asInt(request.map);
	}

	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}
}
