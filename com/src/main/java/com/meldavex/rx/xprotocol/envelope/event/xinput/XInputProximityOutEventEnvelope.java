/*
 * Converts one XInput proximity-out event between three forms: its 32-byte wire layout, a
 * RawXInputProximityOutEvent object, and a compressed stream. Outside code reaches this type
 * through the static factory. The factory reports the event code and size, and forwards to the
 * static readBody and decode, each of which builds an envelope. readBody and writeBody handle the
 * plain byte layout. decode and encode handle the compressed form, using caches held in the
 * ForwarderClientState. The instance overrides pass the wrapped event to the static writers.
 */
package com.meldavex.rx.xprotocol.envelope.event.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINTERLOCATION;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInputProximityOutEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * XInputProximityOutEventEnvelope is the envelope for the XInputProximityOutEvent.
 */
public final class XInputProximityOutEventEnvelope extends XEventEnvelope<RawXInputProximityOutEvent> {

	/**
	 * Shared stateless instance: each method returns a constant or delegates to a static method,
	 * so one object serves every event of this type.
	 */
	public static final IEventFactory<RawXInputProximityOutEvent> factory = new IEventFactory<RawXInputProximityOutEvent>() {

		@Override
		public EventCode getEventCode() {
			return EventCode.XI_ProximityOut;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}
		
		@Override
		public int getFixedSize() {
			// The whole event is 32 bytes, and readBody and writeBody cover 28 of them, so 4 bytes
			// are handled outside this class.
			return 32;
		}

		@Override
		public XInputProximityOutEventEnvelope create(int serverIndex, RawXInputProximityOutEvent event) {
			return new XInputProximityOutEventEnvelope(event, serverIndex);
		}

		@Override
		public XInputProximityOutEventEnvelope readBody(
				int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber,
				XByteBuffer xinputBuffer) {
			// The detail byte is not passed on, because none of the fields that readBody builds
			// come from it.
			return XInputProximityOutEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, sequenceNumber, xinputBuffer);
		}

		@Override
		public XInputProximityOutEventEnvelope decode(int serverIndex,
				boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache,
				XDecodeBuffer buffer) {
			return XInputProximityOutEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
		}
		
	};

	/**
	 * Builds an envelope from values that are already parsed, with root and data passed whole;
	 * readBody assembles the same two objects field by field.
	 */
	public static XInputProximityOutEventEnvelope create(
		int serverIndex,
		int clientIndex,
		boolean sendEvent,
		long sequenceNumber,
		/*RawTIMESTAMP*/ RawTIMESTAMP time,
		/*RawWINDOW*/ RawWINDOW root,
		/*RawPOINTERLOCATION*/ RawPOINTERLOCATION data,
		/*RawXBoolean*/ int sameScreen,
		byte id
	) {
		RawXInputProximityOutEvent event = new RawXInputProximityOutEvent(clientIndex, sendEvent, sequenceNumber, time, root, data, sameScreen, id);
		return new XInputProximityOutEventEnvelope(event, serverIndex);
	}

	/**
	 * Reads the 28 body bytes in wire order: four CARD32 values (time, root, event window, child
	 * window), four INT16 coordinates, a CARD16 mask and two CARD8 values, which is 16 + 8 + 2 + 1
	 * + 1 = 28.
	 */
	public static XInputProximityOutEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, long sequenceNumber, XByteBuffer xbuffer) {

		/*RawTIMESTAMP*/ 	int	int_time = xbuffer.getCARD32asInt();
			RawTIMESTAMP time = new RawTIMESTAMP(int_time);
		/*RawWINDOW*/ 	int	int_root = xbuffer.getCARD32asInt();
			RawWINDOW root = new RawWINDOW(int_root);
		/*RawWINDOW*/ 	int	int_event = xbuffer.getCARD32asInt();
			RawWINDOW event = new RawWINDOW(int_event);
		/*RawWINDOW*/ 	int	int_child = xbuffer.getCARD32asInt();
			RawWINDOW child = new RawWINDOW(int_child);
		/*INT16*/		int	int_rootX = xbuffer.getINT16asInt ();
		/*INT16*/		int	int_rootY = xbuffer.getINT16asInt ();
		/*INT16*/		int	int_winX = xbuffer.getINT16asInt ();
		/*INT16*/		int	int_winY = xbuffer.getINT16asInt ();
		/*CARD16*/		int	int_mask = xbuffer.getCARD16();

		/*RawPOINTERLOCATION*/RawPOINTERLOCATION data = new RawPOINTERLOCATION(event, child, int_rootX, int_rootY, int_winX, int_winY, int_mask);

		/*CARD8*/		int	sameScreen = xbuffer.getCARD8asInt ();
		/*CARD8*/		byte	id = xbuffer.getCARD8asByte();


		RawXInputProximityOutEvent event2 = new RawXInputProximityOutEvent(clientIndex, sendEvent, sequenceNumber, time, root, data, sameScreen, id);
		return new XInputProximityOutEventEnvelope(event2, serverIndex);
	}

	/**
	 * Writes the same 28 bytes in exactly the order readBody reads them, so a change to either
	 * method must be copied to the other.
	 */
	public static void writeBody(RawXInputProximityOutEvent event, XByteBuffer buffer) {
		/*RawTIMESTAMP*/ 	buffer.putCARD32asInt(event.time.value);
		/*RawWINDOW*/ 	buffer.putCARD32asInt(event.root.xid);
		/*RawWINDOW*/ 	buffer.putCARD32asInt(event.data.event.xid);
		/*RawWINDOW*/ 	buffer.putCARD32asInt(event.data.child.xid);
		/*INT16*/		buffer.putINT16asInt  (event.data.rootX);
		/*INT16*/		buffer.putINT16asInt  (event.data.rootY);
		/*INT16*/		buffer.putINT16asInt  (event.data.winX);
		/*INT16*/		buffer.putINT16asInt  (event.data.winY);
		/*CARD16*/		buffer.putCARD16      (event.data.mask);
		/*CARD8*/		buffer.putCARD8asInt  (event.sameScreen);
		/*CARD8*/		buffer.putCARD8asByte(event.id);

	}

	/**
	 * Reads the compressed fields in the order encode writes them and uses the same caches from
	 * clientCache, so the two methods must stay in lockstep, field for field and cache key for
	 * cache key. Unlike readBody, this method takes the client index from clientCache instead of
	 * from a parameter.
	 */
	public static XInputProximityOutEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {

		/*RawTIMESTAMP*/ 	int	int_time = decodeBuffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
			RawTIMESTAMP time = new RawTIMESTAMP(int_time);
		/*RawWINDOW*/ 	int	int_root;
			// A one-bit flag written by encode sets the width. A 1 means the id had one of its top
			// three bits set and was sent in 32 bits; a 0 means it fitted in 29 bits.
			if (decodeBuffer.readLowOrderNBits(1) == 1)
				int_root = decodeBuffer.decodeCARD32asInt		(clientCache.responseCache.windowCache,	32);
			else
				int_root = decodeBuffer.decodeCARD32asInt		(clientCache.responseCache.windowCache,	29);
			RawWINDOW root = new RawWINDOW(int_root);
		/*RawWINDOW*/ 	int	int_event;
			if (decodeBuffer.readLowOrderNBits(1) == 1)
				int_event = decodeBuffer.decodeCARD32asInt		(clientCache.responseCache.windowCache,	32);
			else
				int_event = decodeBuffer.decodeCARD32asInt		(clientCache.responseCache.windowCache,	29);
			RawWINDOW event = new RawWINDOW(int_event);
		/*RawWINDOW*/ 	int	int_child;
			if (decodeBuffer.readLowOrderNBits(1) == 1)
				int_child = decodeBuffer.decodeCARD32asInt		(clientCache.responseCache.windowCache,	32);
			else
				int_child = decodeBuffer.decodeCARD32asInt		(clientCache.responseCache.windowCache,	29);
			RawWINDOW child = new RawWINDOW(int_child);
		/*INT16*/		int	int_rootX = decodeBuffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawXInputProximityOutEvent.data.rootX", 8), 16);
		/*INT16*/		int	int_rootY = decodeBuffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawXInputProximityOutEvent.data.rootY", 8), 16);
		/*INT16*/		int	int_winX = decodeBuffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawXInputProximityOutEvent.data.winX", 8), 16);
		/*INT16*/		int	int_winY = decodeBuffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawXInputProximityOutEvent.data.winY", 8), 16);
		/*CARD16*/		int	int_mask = decodeBuffer.decodeCARD16(clientCache.responseCache.getShortCache("RawXInputProximityOutEvent.data.mask", 8), 16);

		/*RawPOINTERLOCATION*/RawPOINTERLOCATION data = new RawPOINTERLOCATION(event, child, int_rootX, int_rootY, int_winX, int_winY, int_mask);

		/*CARD8*/		int	sameScreen = decodeBuffer.decodeENUMasInt(XBoolean.class);
		/*CARD8*/		byte	id = decodeBuffer.decodeCARD8asByte();


		RawXInputProximityOutEvent event2 = new RawXInputProximityOutEvent(clientCache.index, sendEvent, sequenceNumber, time, root, data, sameScreen, id);
		return new XInputProximityOutEventEnvelope(event2, serverIndex);
	}

	/**
	 * Compresses the event field by field, in the same sequence that decode reads back.
	 */
	public static void encode(RawXInputProximityOutEvent event, ForwarderClientState clientCache, XEncodeBuffer encoder) {

		/*RawTIMESTAMP*/ 	encoder.encodeCARD32asInt		(event.time.value,		clientCache.responseCache.commonCache.timestampCache, 32);
		/*RawWINDOW*/ 	if ((event.root.xid&0xE0000000)!=0)
												{encoder.writeLowOrderNBits( 1, 1); encoder.encodeCARD32asInt		(event.root.xid,			clientCache.responseCache.windowCache,	32); }
											else{encoder.writeLowOrderNBits( 0, 1); encoder.encodeCARD32asInt		(event.root.xid,			clientCache.responseCache.windowCache,	29); }
		/*RawWINDOW*/ 	if ((event.data.event.xid&0xE0000000)!=0)
												{encoder.writeLowOrderNBits( 1, 1); encoder.encodeCARD32asInt		(event.data.event.xid,			clientCache.responseCache.windowCache,	32); }
											else{encoder.writeLowOrderNBits( 0, 1); encoder.encodeCARD32asInt		(event.data.event.xid,			clientCache.responseCache.windowCache,	29); }
		/*RawWINDOW*/ 	if ((event.data.child.xid&0xE0000000)!=0)
												{encoder.writeLowOrderNBits( 1, 1); encoder.encodeCARD32asInt		(event.data.child.xid,			clientCache.responseCache.windowCache,	32); }
											else{encoder.writeLowOrderNBits( 0, 1); encoder.encodeCARD32asInt		(event.data.child.xid,			clientCache.responseCache.windowCache,	29); }
		/*INT16*/		encoder.encodeINT16asInt		(event.data.rootX, 	clientCache.responseCache.getShortCache("RawXInputProximityOutEvent.data.rootX", 8), 16);
		/*INT16*/		encoder.encodeINT16asInt		(event.data.rootY, 	clientCache.responseCache.getShortCache("RawXInputProximityOutEvent.data.rootY", 8), 16);
		/*INT16*/		encoder.encodeINT16asInt		(event.data.winX, 	clientCache.responseCache.getShortCache("RawXInputProximityOutEvent.data.winX", 8), 16);
		/*INT16*/		encoder.encodeINT16asInt		(event.data.winY, 	clientCache.responseCache.getShortCache("RawXInputProximityOutEvent.data.winY", 8), 16);
		/*CARD16*/		encoder.encodeCARD16			(event.data.mask, 	clientCache.responseCache.getShortCache("RawXInputProximityOutEvent.data.mask", 8), 16);
		/*CARD8*/		encoder.encodeENUMasInt		(event.sameScreen, XBoolean.class);
		/*CARD8*/		encoder.encodeCARD8asByte	(event.id);

	}

	/**
	 * Wraps an event that is already built, together with the index of the server it belongs to.
	 */
	public XInputProximityOutEventEnvelope(RawXInputProximityOutEvent event, int serverIndex) {
		super(event, serverIndex);
	}

	@Override
	public int getFixedSize() {
		// The size never depends on the content, so both getFixedSize and getSize report the same
		// 32.
		return 32;
	}

    @Override
    public int getSize() {
		return 32;
    }

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// Reserves the 28 body bytes, which is the 32-byte total minus the 4 bytes not written
		// here; this matches exactly what the static writeBody emits.
		XByteBuffer xinputBuffer = buffer.need(28);
		writeBody(response, xinputBuffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer encoder) {
		// An event needs no request cache, so only the client caches and the encoder are passed
		// on.
		encode(response, clientCache, encoder);
	}
	
}
