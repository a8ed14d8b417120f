/*
 * Carries an XInput SendExtensionEvent request between the raw X wire layout and a compressed
 * stream. The request holds a target window, a device id, a propagate flag, a list of event
 * classes and a block of events, each event being eight 32-bit words. readBody and writeBody
 * handle the wire form, and decode and encode the compressed form. The factory registers the
 * opcode pair, remaps the window on playback and sends both read paths to the static methods here.
 * Both the envelope and the factory report this request as synchronous.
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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputSendExtensionEventRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputSendExtensionEventRequestEnvelope extends XRequestEnvelope<RawXInputSendExtensionEventRequest>
{
	/**
	 * Fixed part is 16 bytes: 4 header, 4 window, 1 id, 1 propagate, 2 class count, 1 event count
	 * and 3 pad. With 2 classes and one event, events holds 8 ints, so the size is 16 + 8 + 32 =
	 * 56.
	 */
	public static int getSize(RawXInputSendExtensionEventRequest request)
	{
		int returnValue = 16;
		returnValue += 4*request.eventClasses.length;
		returnValue += 4*request.events.length;
		return returnValue;
	}

	public static XInputSendExtensionEventRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW wid, byte id, int propagate, int neventclasses, int nevents, int[] eventClasses, int[] events)
	{
		RawXInputSendExtensionEventRequest request = new RawXInputSendExtensionEventRequest(clientIndex, sequenceNumber, wid, id, propagate, neventclasses, nevents, eventClasses, events);
		return new XInputSendExtensionEventRequestEnvelope(request);
	}

	public static XInputSendExtensionEventRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException
	{
		int xid = buffer.getCARD32asInt();
		RawWINDOW wid = new RawWINDOW(xid);
		// Field order has to match writeBody exactly; nevents is a single byte while neventclasses
		// takes two.
		byte id = buffer.getCARD8asByte();
		int propagate = buffer.getCARD8asInt();
		int neventclasses = buffer.getCARD16();
		int nevents = buffer.getCARD8asInt();
		// take care of pad
		buffer.skipPAD8(3);
		int[] eventClasses = new int[neventclasses];
		buffer.getLISTofCARD32asInt(eventClasses);
		// nevents counts whole events, not words. Shifting by 3 gives eight CARD32 values, or 32
		// bytes, per event, so 2 events read 16 ints.
		int[] events = new int[nevents<<3];
		buffer.getLISTofCARD32asInt(events);
		RawXInputSendExtensionEventRequest request = new RawXInputSendExtensionEventRequest(clientIndex, sequenceNumber, wid, id, propagate, neventclasses, nevents, eventClasses, events);
		return new XInputSendExtensionEventRequestEnvelope(request);
	}

	/**
	 * Writes both arrays as they stand. events.length has to be nevents times eight, and
	 * eventClasses.length has to equal neventclasses, or the written counts and getSize no longer
	 * match the data.
	 */
	public static void writeBody(RawXInputSendExtensionEventRequest request, XByteBuffer buffer)
	{
		buffer.putCARD32asInt(request.wid.xid);
		buffer.putCARD8asByte(request.id);
		buffer.putCARD8asInt(request.propagate);
		buffer.putCARD16(request.neventclasses);
		buffer.putCARD8asInt(request.nevents);
		// take care of pad
		buffer.putPAD8(3);
		buffer.putLISTofCARD32asInt(request.eventClasses);
		buffer.putLISTofCARD32asInt(request.events);
	}

	public XInputSendExtensionEventRequestEnvelope(RawXInputSendExtensionEventRequest request)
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
		//The length of this item is 4 and we want body lengths here.
		size = size-4;
		XByteBuffer buffer = output.need(size);
		writeBody(request, buffer);
	}

	static public final IRequestFactory<RawXInputSendExtensionEventRequest> factory = new IRequestFactory<RawXInputSendExtensionEventRequest>()
	{

		public OpCode getMajorOpCode()
		{
			return OpCode.XINPUT;
		}

		public Enum<?> getMinorOpCode()
		{
			return XInputOpCode.XInputSendExtensionEvent;
		}

		public boolean hasSequenceNumber()
		{
			return true;
		}

		public boolean isSynchronous()
		{
			return true;
		}

		// Only the window id is remapped. The device id, both counts and both lists pass through,
		// with client index and sequence number taken from the translator.
		public RawXInputSendExtensionEventRequest translate(RawXInputSendExtensionEventRequest request, ITranslator translator)
		{
			int xid = translator.translateXID(request.wid.xid);
			RawWINDOW wid = new RawWINDOW(xid);
			return new RawXInputSendExtensionEventRequest(translator.getClientIndex(), translator.getSequenceNumber(), wid, request.id, request.propagate, request.neventclasses, request.nevents, request.eventClasses, request.events);
		}

		public XInputSendExtensionEventRequestEnvelope create(RawXInputSendExtensionEventRequest request)
		{
			return new XInputSendExtensionEventRequestEnvelope(request);
		}

		public XInputSendExtensionEventRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException
		{
			return XInputSendExtensionEventRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
		}

		public XInputSendExtensionEventRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
		{
			return XInputSendExtensionEventRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

	};

	/**
	 * Reverses encode step by step. propagate comes back through the XBoolean enum coding, and the
	 * event list again spans nevents shifted left by 3 words.
	 */
	public static XInputSendExtensionEventRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
	{
		int xid;
		// Same window id scheme as encode: the flag bit picks a 32-bit or 29-bit read against the
		// client's window cache.
		if (buffer.readLowOrderNBits(1) == 0x01)
		{
			xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
		}
		else
		{
			xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
		}
		RawWINDOW wid = new RawWINDOW(xid);
		byte id = buffer.decodeCARD8asByte();
		int propagate = buffer.decodeENUMasInt(XBoolean.class);
		int neventclasses = buffer.decodeCARD16();
		int nevents = buffer.decodeCARD8asInt();
		int[] eventClasses = buffer.decodeLISTofCARD32asInt(neventclasses);
		int[] events = buffer.decodeLISTofCARD32asInt(nevents<<3);
		
		RawXInputSendExtensionEventRequest request = new RawXInputSendExtensionEventRequest(clientCache.index, sequenceNumber, wid, id, propagate, neventclasses, nevents, eventClasses, events);
		return new XInputSendExtensionEventRequestEnvelope(request);
	}

	public static void encode(RawXInputSendExtensionEventRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		// Ids with any of the top three bits set need all 32 bits. Others fit in 29, so 0x1FFFFFFF
		// still takes the short form.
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
		buffer.encodeCARD8asByte(request.id);
		// propagate goes through the XBoolean enum coding rather than as a plain byte, and decode
		// reads it back the same way.
		buffer.encodeENUMasInt(request.propagate, XBoolean.class);
		buffer.encodeCARD16(request.neventclasses);
		buffer.encodeCARD8asInt(request.nevents);
		buffer.encodeLISTofCARD32asInt(request.eventClasses);
		buffer.encodeLISTofCARD32asInt(request.events);
	}

	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
	{
		encode(request, clientCache, requestCache, buffer);
	}
}
