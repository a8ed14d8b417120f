/*
 * Converts one XInput device key press event between three forms: the raw event object, its fixed
 * 32-byte wire body, and a compressed bit stream. readBody and writeBody handle the 28 body bytes
 * in one shared field order. encode and decode carry the same fields through per-client caches
 * held in ForwarderClientState, so decode must read every field in the order, cache and bit width
 * that encode used. The static factory reports the event code, size and sequence-number flag, and
 * routes incoming bytes to readBody or compressed input to decode. The instance overrides pass the
 * wrapped event to the static writers.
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
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInputDeviceKeyPressEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class XInputDeviceKeyPressEventEnvelope extends XEventEnvelope<RawXInputDeviceKeyPressEvent> {
	/**
	 * Builds the raw event directly from field values, with no buffer involved, and wraps it for
	 * the given server index.
	 */
	public static XInputDeviceKeyPressEventEnvelope create(int serverIndex, int clientIndex, boolean sendEvent, long sequenceNumber, int focusDetail, RawTIMESTAMP time, RawWINDOW root, RawPOINTERLOCATION data, int sameScreen, byte id) {
		RawXInputDeviceKeyPressEvent response = new RawXInputDeviceKeyPressEvent(clientIndex, sendEvent, sequenceNumber, focusDetail, time, root, data, sameScreen, id);
		return new XInputDeviceKeyPressEventEnvelope(response, serverIndex);
	}

	/**
	 * Reads the body that follows the first four bytes of the 32-byte event; the caller has
	 * already split out the detail byte. Four CARD32, four INT16, one CARD16 and two CARD8 add up
	 * to 16 + 8 + 2 + 2 = 28 bytes, the same count that writeBody emits.
	 */
	public static XInputDeviceKeyPressEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer body) {
		// Masking keeps the value unsigned: a detail byte of (byte)0xC8 is -56 as a Java byte but
		// becomes 200 here.
		int focusDetail = detail & 0xff;
		int time_value = body.getCARD32asInt();
		RawTIMESTAMP time = new RawTIMESTAMP(time_value);
		int root_xid = body.getCARD32asInt();
		RawWINDOW root = new RawWINDOW(root_xid);
		int event_xid = body.getCARD32asInt();
		RawWINDOW event = new RawWINDOW(event_xid);
		int child_xid = body.getCARD32asInt();
		RawWINDOW child = new RawWINDOW(child_xid);
		int rootX_value = body.getINT16asInt();
		int rootY_value = body.getINT16asInt();
		int winX_value = body.getINT16asInt();
		int winY_value = body.getINT16asInt();
		int mask_value = body.getCARD16();
		// The event and child windows, the four coordinates and the mask are grouped into one
		// pointer-location value, while root stays a separate field of the event.
		RawPOINTERLOCATION data = new RawPOINTERLOCATION(event, child, rootX_value, rootY_value, winX_value, winY_value, mask_value);
		int sameScreen = body.getCARD8asInt();
		byte id = body.getCARD8asByte();
		RawXInputDeviceKeyPressEvent response = new RawXInputDeviceKeyPressEvent(clientIndex, sendEvent, sequenceNumber, focusDetail, time, root, data, sameScreen, id);
		return new XInputDeviceKeyPressEventEnvelope(response, serverIndex);
	}



	/**
	 * Writes the fields in exactly the order readBody reads them. The caller must supply a buffer
	 * with room for 28 bytes, as the instance writeBody does.
	 */
	public static void writeBody(RawXInputDeviceKeyPressEvent response, XByteBuffer body) {
		body.putCARD32asInt(response.time.value);
		body.putCARD32asInt(response.root.xid);
		body.putCARD32asInt(response.data.event.xid);
		body.putCARD32asInt(response.data.child.xid);
		body.putINT16asInt(response.data.rootX);
		body.putINT16asInt(response.data.rootY);
		body.putINT16asInt(response.data.winX);
		body.putINT16asInt(response.data.winY);
		body.putCARD16(response.data.mask);
		body.putCARD8asInt(response.sameScreen);
		body.putCARD8asByte(response.id);
	}

	/**
	 * Mirrors encode field by field. Adding, removing or reordering a field must be done in both
	 * methods together, or every later field in the stream is misread. The client index comes from
	 * clientCache instead of a parameter.
	 */
	public static XInputDeviceKeyPressEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer decoder) {
		// focusDetail is sent as a plain CARD8, with no cache.
		int focusDetail=decoder.decodeCARD8asInt();
		int time_value = decoder.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
		RawTIMESTAMP time = new RawTIMESTAMP(time_value);
		int root_xid;
		// The one-bit flag written by encode picks the width: 1 means the id was sent with 32
		// bits, 0 means it was sent with 29.
		if (decoder.readLowOrderNBits(1)==1)
			root_xid = decoder.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
		else
			root_xid = decoder.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		RawWINDOW root=new RawWINDOW(root_xid);
		int event_xid;
		if (decoder.readLowOrderNBits(1)==1)
			event_xid = decoder.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
		else
			event_xid = decoder.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		RawWINDOW event=new RawWINDOW(event_xid);
		int child_xid;
		if (decoder.readLowOrderNBits(1)==1)
			child_xid = decoder.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
		else
			child_xid = decoder.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		RawWINDOW child=new RawWINDOW(child_xid);
		// Each coordinate and the mask has its own short cache, looked up by string key. The key
		// and the size argument must match those in encode exactly. The keys carry the press-event
		// name, which differs from the keys used for key release events.
		int rootX_value=decoder.decodeINT16asInt(clientCache.responseCache.getShortCache("RawXInputDeviceKeyPressEvent.data.rootX",8),16); 
		int rootY_value=decoder.decodeINT16asInt(clientCache.responseCache.getShortCache("RawXInputDeviceKeyPressEvent.data.rootY",8),16); 
		int winX_value=decoder.decodeINT16asInt(clientCache.responseCache.getShortCache("RawXInputDeviceKeyPressEvent.data.winX",8),16); 
		int winY_value=decoder.decodeINT16asInt(clientCache.responseCache.getShortCache("RawXInputDeviceKeyPressEvent.data.winY",8),16); 
		int mask_value=decoder.decodeCARD16(clientCache.responseCache.getShortCache("RawXInputDeviceKeyPressEvent.data.mask",8),16);
		RawPOINTERLOCATION data=new RawPOINTERLOCATION(event,child,rootX_value,rootY_value,winX_value,winY_value,mask_value);
		// sameScreen travels as an XBoolean enum value, not as a raw byte.
		int sameScreen=decoder.decodeENUMasInt(XBoolean.class);
		byte id=decoder.decodeCARD8asByte();
		RawXInputDeviceKeyPressEvent response = new RawXInputDeviceKeyPressEvent(clientCache.index, sendEvent, sequenceNumber, focusDetail, time, root, data, sameScreen, id);		
		return new XInputDeviceKeyPressEventEnvelope(response, serverIndex);
	}	

	/**
	 * Compresses the event for the forwarding stream. The root, event and child ids all pass
	 * through the one windowCache, in this order.
	 */
	public static void encode(RawXInputDeviceKeyPressEvent response, ForwarderClientState clientCache, XEncodeBuffer encoder) {
		encoder.encodeCARD8asInt(response.focusDetail);
		encoder.encodeCARD32asInt(response.time.value, clientCache.responseCache.commonCache.timestampCache, 32);
		// ids with any of the top three bits set are sent at full width, all others with 29 bits
		if ((response.root.xid & 0xe0000000) != 0)
		{
			// Example: xid 0x20000001 masks to 0x20000000, so it gets flag 1 and 32 bits. xid
			// 0x00400005 masks to 0, so it gets flag 0 and 29 bits.
			encoder.writeLowOrderNBits(1,1);
			encoder.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 32); 		
		}
		else
		{
			encoder.writeLowOrderNBits(0,1);
			encoder.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 29);  		
		}
		// The same width rule applies to the event window and then to the child window, each with
		// its own flag bit ahead of its value.
		if ((response.data.event.xid & 0xe0000000) != 0)
		{
			encoder.writeLowOrderNBits(1,1);
			encoder.encodeCARD32asInt(response.data.event.xid, clientCache.responseCache.windowCache, 32); 		
		}
		else
		{
			encoder.writeLowOrderNBits(0,1);
			encoder.encodeCARD32asInt(response.data.event.xid, clientCache.responseCache.windowCache, 29);  		
		}
		if ((response.data.child.xid & 0xe0000000) != 0)
		{
			encoder.writeLowOrderNBits(1,1);
			encoder.encodeCARD32asInt(response.data.child.xid, clientCache.responseCache.windowCache, 32); 		
		}
		else
		{
			encoder.writeLowOrderNBits(0,1);
			encoder.encodeCARD32asInt(response.data.child.xid, clientCache.responseCache.windowCache, 29);  		
		}
		// These keys and sizes must stay identical to the ones in decode, or the two sides look up
		// different caches.
		encoder.encodeINT16asInt(response.data.rootX, clientCache.responseCache.getShortCache("RawXInputDeviceKeyPressEvent.data.rootX",8),16); 
		encoder.encodeINT16asInt(response.data.rootY, clientCache.responseCache.getShortCache("RawXInputDeviceKeyPressEvent.data.rootY",8),16); 
		encoder.encodeINT16asInt(response.data.winX, clientCache.responseCache.getShortCache("RawXInputDeviceKeyPressEvent.data.winX",8),16); 
		encoder.encodeINT16asInt(response.data.winY, clientCache.responseCache.getShortCache("RawXInputDeviceKeyPressEvent.data.winY",8),16); 
		encoder.encodeCARD16(response.data.mask, clientCache.responseCache.getShortCache("RawXInputDeviceKeyPressEvent.data.mask",8),16);
		encoder.encodeENUMasInt(response.sameScreen, XBoolean.class);
		encoder.encodeCARD8asByte(response.id);
	}	

	/**
	 * Registers this event type: it has a sequence number and a fixed size of 32 with no variable
	 * part. readBody and decode forward to the static methods above.
	 */
	public static final IEventFactory<RawXInputDeviceKeyPressEvent> factory = new IEventFactory<RawXInputDeviceKeyPressEvent>() {
		@Override
		public EventCode getEventCode() {
			return EventCode.XI_DeviceKeyPress;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public int getFixedSize() {
			// The total wire size, including the four-byte header. getSize and the buffer request
			// in writeBody are both derived from this value.
			return 32;
		}

		@Override
		public XInputDeviceKeyPressEventEnvelope create(int serverIndex, RawXInputDeviceKeyPressEvent response) {
			return new XInputDeviceKeyPressEventEnvelope(response, serverIndex);
		}

		@Override
		public XInputDeviceKeyPressEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte focusDetail, long sequenceNumber, XByteBuffer body) {
			return XInputDeviceKeyPressEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, focusDetail, sequenceNumber, body);
		}
		
		@Override
		public XInputDeviceKeyPressEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer decoder) {
			return XInputDeviceKeyPressEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, decoder);
		}
		
	};

	public XInputDeviceKeyPressEventEnvelope(RawXInputDeviceKeyPressEvent response, int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getFixedSize() {
		return factory.getFixedSize();
	}

	/**
	 * There is no variable-length tail, so the total size is always the fixed 32.
	 */
	@Override
	public int getSize() {
		return getFixedSize();
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> out) {
		// Integer.SIZE / Byte.SIZE is 32 / 8 = 4, so 32 - 4 = 28 bytes are requested, exactly what
		// the static writeBody fills.
		XByteBuffer body = out.need(getFixedSize() - Integer.SIZE / Byte.SIZE);
		writeBody(response, body);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer encoder) {
		encode(response, clientCache, encoder);
	}
}
