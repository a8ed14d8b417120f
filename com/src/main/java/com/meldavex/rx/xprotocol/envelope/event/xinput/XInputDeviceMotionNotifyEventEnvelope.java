/*
 * Converts an XInput device motion event between its 32-byte wire form, the compressed stream and
 * the raw event object. readBody and writeBody cover a 28-byte body: time, root, event and child
 * windows at four bytes each, four 16-bit coordinates, a 16-bit mask, then the same-screen byte
 * and the device id byte. The motion hint is not in the body; it rides in the header's detail
 * byte. decode and encode add a flag bit before each window id that selects a 29-bit or 32-bit
 * width. They also keep a separate cache per coordinate and for the mask, so the two must read and
 * write fields in exactly the same order.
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
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInputDeviceMotionNotifyEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class XInputDeviceMotionNotifyEventEnvelope extends XEventEnvelope<RawXInputDeviceMotionNotifyEvent> {
	
	/**
	 * All factory methods forward to this class's statics, so wire layout and compression order
	 * are defined only once.
	 */
	public static final IEventFactory<RawXInputDeviceMotionNotifyEvent> factory = new IEventFactory<RawXInputDeviceMotionNotifyEvent>() {

		@Override
		public EventCode getEventCode() {
			return EventCode.XI_DeviceMotionNotify;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public int getFixedSize() {
			return 32;
		}
		@Override
		public XInputDeviceMotionNotifyEventEnvelope create(int serverIndex,
				RawXInputDeviceMotionNotifyEvent event) {
			return new XInputDeviceMotionNotifyEventEnvelope(event, serverIndex);
		}

		@Override
		public XInputDeviceMotionNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail,
				long sequenceNumber, XByteBuffer body) {
			return XInputDeviceMotionNotifyEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, detail, sequenceNumber, body);
		}
		
		@Override
		public XInputDeviceMotionNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return XInputDeviceMotionNotifyEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
		}
	};
	
	public static XInputDeviceMotionNotifyEventEnvelope create(int serverIndex, int clientIndex, boolean sendEvent, long sequenceNumber, 
			int motionHint, RawTIMESTAMP time, RawWINDOW root, RawPOINTERLOCATION data, int sameScreen, byte id)
	{
		RawXInputDeviceMotionNotifyEvent depthChangeEvent = new RawXInputDeviceMotionNotifyEvent(clientIndex, sendEvent, sequenceNumber, motionHint, time, root, data, sameScreen, id);
		return new XInputDeviceMotionNotifyEventEnvelope(depthChangeEvent, serverIndex);
	}
	
	public static XInputDeviceMotionNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, 
			long sequenceNumber, XByteBuffer body)
	{
		// Masking with 0xFF turns the signed detail byte into 0..255; for example, a detail of
		// (byte) -1 yields 255 rather than -1.
		int motionHint = detail & 0xFF;
		RawTIMESTAMP time = new RawTIMESTAMP(body.getCARD32asInt());
		RawWINDOW root = new RawWINDOW(body.getCARD32asInt());
		// The event and child windows are bundled into RawPOINTERLOCATION with the coordinates and
		// mask, while root stays a separate event field.
		RawWINDOW event = new RawWINDOW(body.getCARD32asInt());
		RawWINDOW child = new RawWINDOW(body.getCARD32asInt());
		int rootX = body.getINT16asInt();
		int rootY = body.getINT16asInt();
		int winX = body.getINT16asInt();
		int winY = body.getINT16asInt();
		// The mask is read as an unsigned 16-bit value, unlike the signed coordinates before it.
		int mask = body.getCARD16();
		RawPOINTERLOCATION data = new RawPOINTERLOCATION(event, child, rootX, rootY, winX, winY, mask);
		// The same-screen flag and the id close the body at 28 bytes: 16 + 8 + 2 + 1 + 1.
		int sameScreen = body.getCARD8asInt();
		byte id = body.getCARD8asByte();
		RawXInputDeviceMotionNotifyEvent response = new RawXInputDeviceMotionNotifyEvent(clientIndex, sendEvent, sequenceNumber, 
				motionHint, time, root, data, sameScreen, id);
		return new XInputDeviceMotionNotifyEventEnvelope(response, serverIndex);
	}
	
	public static void writeBody(RawXInputDeviceMotionNotifyEvent response, XByteBuffer body)
	{
		// The write order mirrors readBody exactly, because the reader relies on position alone.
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

	public static XInputDeviceMotionNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, 
			long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// In the compressed form the motion hint is a plain leading byte, matching encode's first
		// write.
		int motionHint = buffer.decodeCARD8asInt();
		int time = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
		// A single flag bit comes before each window id: 1 means the full 32 bits follow and 0
		// means 29 bits suffice. All three windows share one window cache, so their order must
		// stay root, event, child.
		int root = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		int event = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		int child = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		// Each coordinate and the mask have their own short cache, looked up by a name string that
		// must equal the one used in encode.
		int rootX = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawXInputDeviceMotionNotifyEvent.data.rootX", 8), 16);
		int rootY = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawXInputDeviceMotionNotifyEvent.data.rootY", 8), 16);
		int winX = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawXInputDeviceMotionNotifyEvent.data.winX", 8), 16);
		int winY = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawXInputDeviceMotionNotifyEvent.data.winY", 8), 16);
		int mask = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawXInputDeviceMotionNotifyEvent.data.mask", 8), 16);
		// The same-screen value is coded through the XBoolean enum class rather than as a raw
		// byte.
		int sameScreen = buffer.decodeENUMasInt(XBoolean.class);
		byte id = buffer.decodeCARD8asByte();
		// The pointer-location object is built only after every field has been read, because its
		// constructor needs all of them together.
		RawPOINTERLOCATION data = new RawPOINTERLOCATION(new RawWINDOW(event), new RawWINDOW(child), rootX, rootY, winX, winY, mask);
		RawXInputDeviceMotionNotifyEvent response = new RawXInputDeviceMotionNotifyEvent(clientCache.index, sendEvent, sequenceNumber, motionHint, new RawTIMESTAMP(time), new RawWINDOW(root), data, sameScreen, id);
		return new XInputDeviceMotionNotifyEventEnvelope(response, serverIndex);
	}

	public static void encode(RawXInputDeviceMotionNotifyEvent response, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		buffer.encodeCARD8asInt(response.motionHint);
		buffer.encodeCARD32asInt(response.time.value, clientCache.responseCache.commonCache.timestampCache, 32);
		// The mask 0xE0000000 tests the top three bits. For example, xid 0x00400001 has none set
		// and is sent in 29 bits with flag 0, while 0x20000000 sets bit 29 and needs flag 1 with
		// 32 bits.
		if ((response.root.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 32);
		}
		else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 29);
		}
		// The event window uses the same 29-or-32-bit choice, and its flag must be written before
		// its value.
		if ((response.data.event.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(response.data.event.xid, clientCache.responseCache.windowCache, 32);
		}
		else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(response.data.event.xid, clientCache.responseCache.windowCache, 29);
		}
		// The child window follows the same rule and is written last of the three, matching
		// decode's order.
		if ((response.data.child.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(response.data.child.xid, clientCache.responseCache.windowCache, 32);
		}
		else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(response.data.child.xid, clientCache.responseCache.windowCache, 29);
		}
		// Each short cache name and the width of 16 must match decode, or later fields
		// desynchronize.
		buffer.encodeINT16asInt(response.data.rootX, clientCache.responseCache.getShortCache("RawXInputDeviceMotionNotifyEvent.data.rootX", 8), 16);
		buffer.encodeINT16asInt(response.data.rootY, clientCache.responseCache.getShortCache("RawXInputDeviceMotionNotifyEvent.data.rootY", 8), 16);
		buffer.encodeINT16asInt(response.data.winX, clientCache.responseCache.getShortCache("RawXInputDeviceMotionNotifyEvent.data.winX", 8), 16);
		buffer.encodeINT16asInt(response.data.winY, clientCache.responseCache.getShortCache("RawXInputDeviceMotionNotifyEvent.data.winY", 8), 16);
		buffer.encodeCARD16(response.data.mask, clientCache.responseCache.getShortCache("RawXInputDeviceMotionNotifyEvent.data.mask", 8), 16);
		// Written as an XBoolean enum value, so decodeENUMasInt with the same class reads it back.
		buffer.encodeENUMasInt(response.sameScreen, XBoolean.class);
		buffer.encodeCARD8asByte(response.id);
	}

	public XInputDeviceMotionNotifyEventEnvelope(RawXInputDeviceMotionNotifyEvent response, int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getFixedSize() {
		return 32;
	}
	@Override
	public int getSize() {
		return 32;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> body) {
		// Reserves the 28 body bytes that writeBody fills, which is the 32-byte size less the four
		// leading bytes.
		XByteBuffer bb = body.need(32 - 4);
		writeBody(response, bb);
	}

	@Override
	public void encode(SequenceNumberQueueEntry request, ForwarderClientState clientCache,
			XEncodeBuffer buffer) {
		encode(response, clientCache, buffer);
	}

}
