/*
 * Turns an XInput SelectExtensionEvent request (a window id plus a list of 32-bit event class
 * values) into and out of two forms: the raw X wire layout through readBody and writeBody, and a
 * compressed stream through decode and encode. The static factory registers the opcode pair,
 * remaps the window on playback, and sends both read paths to the static methods here. Every path
 * ends in one RawXInputSelectExtensionEventRequest wrapped by this envelope, which then answers
 * size, body output and encoding from it.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputSelectExtensionEventRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputSelectExtensionEventRequestEnvelope extends XRequestEnvelope<RawXInputSelectExtensionEventRequest>
{
	/**
	 * Fixed part is 12 bytes: 4 of request header, 4 of window, 2 of count and 2 of pad. Each
	 * event adds 4, so 3 events give 24. The list size comes from events.length, not from count.
	 */
	public static int getSize(RawXInputSelectExtensionEventRequest request)
	{
		int returnValue = 12;
		returnValue += 4*request.events.length;
		return returnValue;
	}

	public static XInputSelectExtensionEventRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW wid, int count, int[] events)
	{
		RawXInputSelectExtensionEventRequest request = new RawXInputSelectExtensionEventRequest(clientIndex, sequenceNumber, wid, count, events);
		return new XInputSelectExtensionEventRequestEnvelope(request);
	}

	public static XInputSelectExtensionEventRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException
	{
		// Reads the body after the header in wire order: window, count, pad, then list. The list
		// size rests on count alone.
		int xid = buffer.getCARD32asInt();
		RawWINDOW wid = new RawWINDOW(xid);
		int count = buffer.getCARD16();
		// take care of pad
		buffer.skipPAD8(2);
		int[] events = new int[count];
		buffer.getLISTofCARD32asInt(events);
		RawXInputSelectExtensionEventRequest request = new RawXInputSelectExtensionEventRequest(clientIndex, sequenceNumber, wid, count, events);
		return new XInputSelectExtensionEventRequestEnvelope(request);
	}

	/**
	 * Mirrors readBody field for field, so a body written here reads back to the same request.
	 */
	public static void writeBody(RawXInputSelectExtensionEventRequest request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.wid.xid);
		buffer.putCARD16(request.count);
		// take care of pad
		buffer.putPAD8(2);
		buffer.putLISTofCARD32asInt(request.events);
	}

	public XInputSelectExtensionEventRequestEnvelope(RawXInputSelectExtensionEventRequest request)
	{
		super(request);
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

	/**
	 * Registration record for the dispatcher: XINPUT major opcode, this minor opcode, counted in
	 * the sequence, and not synchronous.
	 */
	static public final IRequestFactory<RawXInputSelectExtensionEventRequest> factory = new IRequestFactory<RawXInputSelectExtensionEventRequest>()
	{

		public OpCode getMajorOpCode()
		{
			return OpCode.XINPUT;
		}

		public Enum<?> getMinorOpCode()
		{
			return XInputOpCode.XInputSelectExtensionEvent;
		}

		public boolean hasSequenceNumber()
		{
			return true;
		}

		public boolean isSynchronous()
		{
			return false;
		}

		// Only the window id is remapped. Count and events carry over, and the translator supplies
		// the new client index and sequence number.
		public RawXInputSelectExtensionEventRequest translate(RawXInputSelectExtensionEventRequest request, ITranslator translator)
		{
			int xid = translator.translateXID(request.wid.xid);
			RawWINDOW wid = new RawWINDOW(xid);
			return new RawXInputSelectExtensionEventRequest(translator.getClientIndex(), translator.getSequenceNumber(), wid, request.count, request.events);
		}

		public XInputSelectExtensionEventRequestEnvelope create(RawXInputSelectExtensionEventRequest request)
		{
			return new XInputSelectExtensionEventRequestEnvelope(request);
		}

		public XInputSelectExtensionEventRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException
		{
			return XInputSelectExtensionEventRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
		}

		public XInputSelectExtensionEventRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return XInputSelectExtensionEventRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

	};

	/**
	 * Must read exactly what encode wrote, in the same order: one flag bit, the window id, the
	 * count, then count event values. The client index comes from clientCache rather than from a
	 * parameter.
	 */
	public static XInputSelectExtensionEventRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		int xid;
		// A set flag means the id was stored with all 32 bits. A clear flag means 29 bits held it.
		// Both sides go through the same window cache.
		if (buffer.readLowOrderNBits(1) == 0x01)
		{
			xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
		}
		else
		{
			xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
		}
		RawWINDOW wid = new RawWINDOW(xid);
		int count = buffer.decodeCARD16();
		int[] events = buffer.decodeLISTofCARD32asInt(count);
		
		RawXInputSelectExtensionEventRequest request = new RawXInputSelectExtensionEventRequest(clientCache.index, sequenceNumber, wid, count, events);
		return new XInputSelectExtensionEventRequestEnvelope(request);
	}

	public static void encode(RawXInputSelectExtensionEventRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		// Masking with 0xe0000000 tests the top three bits. 0x00400001 leaves zero and goes out in
		// 29 bits after a 0 flag, while 0x20000001 leaves a set bit and needs the full 32 after a
		// 1 flag.
		if (((request.wid.xid) & 0xe0000000) != 0x00)
		{
			buffer.writeLowOrderNBits(0x01, 1);
			buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 32);
		}
		else
		{
			buffer.writeLowOrderNBits(0x00, 1);
			buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 29);
		}
		// The list carries no length of its own, so decode relies on this count. It has to equal
		// events.length for the two sides to agree.
		buffer.encodeCARD16(request.count);
		buffer.encodeLISTofCARD32asInt(request.events);
	}

	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}
}
