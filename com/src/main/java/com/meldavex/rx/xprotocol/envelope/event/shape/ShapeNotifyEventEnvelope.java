/*
 * Converts a shape notify event between its raw object, the fixed 32-byte wire form and the
 * compressed form used by the forwarder. The shape kind rides in the event header's detail byte,
 * so readBody takes it from there. The body holds the window, the extents rectangle, the
 * timestamp, the shaped flag and 11 pad bytes. The compressed path sends the shape kind first and
 * feeds the other fields through caches in cache.responseCache, so encode and decode must visit
 * the same caches in the same order to keep both ends in step.
 */
package com.meldavex.rx.xprotocol.envelope.event.shape;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.shape.RawShapeNotifyEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class ShapeNotifyEventEnvelope extends XEventEnvelope<RawShapeNotifyEvent> {
	public static final IEventFactory<RawShapeNotifyEvent> factory = new IEventFactory<RawShapeNotifyEvent>() {
		@Override
		public EventCode getEventCode() {
			return EventCode.ShapeNotify;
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
		public ShapeNotifyEventEnvelope create(int serverIndex, RawShapeNotifyEvent response) {
			return new ShapeNotifyEventEnvelope(response, serverIndex);
		}

		@Override
		public ShapeNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer input) {
			return ShapeNotifyEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, detail, sequenceNumber, input);
		}

		@Override
		public ShapeNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer input) {
			return ShapeNotifyEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, input);
		}
	};

	public static ShapeNotifyEventEnvelope create(int serverIndex, int clientIndex, boolean sendEvent, long sequenceNumber, int shapeKind, RawWINDOW affectedWindow, RawRECTANGLE extents, RawTIMESTAMP serverTime, int shaped) {
		RawShapeNotifyEvent response = new RawShapeNotifyEvent(clientIndex, sendEvent, sequenceNumber, shapeKind, affectedWindow, extents, serverTime, shaped);
		return new ShapeNotifyEventEnvelope(response, serverIndex);
	}

	public static ShapeNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
		// Masks the signed byte into 0..255, so a detail byte of -1 gives shape kind 255 instead
		// of -1.
		int shapeKind = 0xFF & detail;
		int xid = buffer.getCARD32asInt();
		RawWINDOW affectedWindow = new RawWINDOW(xid);
		short x = buffer.getINT16();
		short y = buffer.getINT16();
		int width = buffer.getCARD16();
		int height = buffer.getCARD16();
		RawRECTANGLE extents = new RawRECTANGLE(x, y, width, height);
		int server_time = buffer.getCARD32asInt();
		RawTIMESTAMP serverTime = new RawTIMESTAMP(server_time);
		int shaped = buffer.getCARD8asInt();
		// The 11 pad bytes bring the body to 28 bytes: 4 for the window, 8 for the rectangle, 4
		// for the time and 1 for the flag.
		buffer.skipPAD8(11);
		RawShapeNotifyEvent response = new RawShapeNotifyEvent(clientIndex, sendEvent, sequenceNumber, shapeKind, affectedWindow, extents, serverTime, shaped);
		return new ShapeNotifyEventEnvelope(response, serverIndex);
	}

	/**
	 * Writes the 28 body bytes in readBody's order. shapeKind is not written here, because
	 * readBody takes it from the detail byte.
	 */
	public static void writeBody(RawShapeNotifyEvent response, XByteBuffer buffer) {
		buffer.putCARD32asInt(response.affectedWindow.xid);
		buffer.putINT16(response.extents.x);
		buffer.putINT16(response.extents.y);
		buffer.putCARD16(response.extents.width);
		buffer.putCARD16(response.extents.height);
		buffer.putCARD32asInt(response.serverTime.value);
		buffer.putCARD8asInt(response.shaped);
		buffer.putPAD8(11);
	}

	public static ShapeNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState cache, XDecodeBuffer buffer) {
		int shapeKind = buffer.decodeCARD8asInt();
		int xid;
		// One flag bit selects the width of the window id, matching the test encode applied. Both
		// widths use the same windowCache.
		if (buffer.readLowOrderNBits(1) == 1) {
			xid = buffer.decodeCARD32asInt(cache.responseCache.windowCache, 32);
		} else {
			xid = buffer.decodeCARD32asInt(cache.responseCache.windowCache, 29);
		}
		RawWINDOW affectedWindow = new RawWINDOW(xid);
		// Each extents field has its own named short cache, and these key strings and arguments
		// must match encode's exactly.
		short x = buffer.decodeINT16(cache.responseCache.getShortCache("RawShapeNotifyEvent.extents.x", 8), 16);
		short y = buffer.decodeINT16(cache.responseCache.getShortCache("RawShapeNotifyEvent.extents.y", 8), 16);
		int width = buffer.decodeCARD16(cache.responseCache.getShortCache("RawShapeNotifyEvent.extents.width", 8), 16);
		int height = buffer.decodeCARD16(cache.responseCache.getShortCache("RawShapeNotifyEvent.extents.height", 8), 16);
		RawRECTANGLE extents = new RawRECTANGLE(x, y, width, height);
		int server_time = buffer.decodeCARD32asInt(cache.responseCache.commonCache.timestampCache, 32);
		RawTIMESTAMP serverTime = new RawTIMESTAMP(server_time);
		// The shaped flag is compressed as an XBoolean enum, although the byte form carries a full
		// CARD8.
		int shaped = buffer.decodeENUMasInt(XBoolean.class);
		// The client index comes from the forwarder state rather than from the stream.
		RawShapeNotifyEvent response = new RawShapeNotifyEvent(cache.index, sendEvent, sequenceNumber, shapeKind, affectedWindow, extents, serverTime, shaped);
		return new ShapeNotifyEventEnvelope(response, serverIndex);
	}

	public static void encode(RawShapeNotifyEvent response, ForwarderClientState cache, XEncodeBuffer buffer) {
		buffer.encodeCARD8asInt(response.shapeKind);
		// Window ids with any of the top three bits set are sent in full 32 bits behind a 1 flag,
		// and all others fit in 29 bits behind a 0 flag. For example, 0x00400001 masks to 0 and
		// goes as 29 bits, while 0x20000000 masks to non-zero and needs all 32.
		if ((response.affectedWindow.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(response.affectedWindow.xid, cache.responseCache.windowCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(response.affectedWindow.xid, cache.responseCache.windowCache, 29);
		}
		buffer.encodeINT16(response.extents.x, cache.responseCache.getShortCache("RawShapeNotifyEvent.extents.x", 8), 16);
		buffer.encodeINT16(response.extents.y, cache.responseCache.getShortCache("RawShapeNotifyEvent.extents.y", 8), 16);
		buffer.encodeCARD16(response.extents.width, cache.responseCache.getShortCache("RawShapeNotifyEvent.extents.width", 8), 16);
		buffer.encodeCARD16(response.extents.height, cache.responseCache.getShortCache("RawShapeNotifyEvent.extents.height", 8), 16);
		// Timestamps go through the common timestamp cache rather than a cache kept for this
		// event.
		buffer.encodeCARD32asInt(response.serverTime.value, cache.responseCache.commonCache.timestampCache, 32);
		buffer.encodeENUMasInt(response.shaped, XBoolean.class);
	}

	public ShapeNotifyEventEnvelope(RawShapeNotifyEvent response, int serverIndex) {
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
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// 28 is the 32-byte event minus the 4 bytes that writeBody does not produce, and it equals
		// the sum of the fields writeBody emits.
		final XByteBuffer buffer = output.need(28);
		writeBody(response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState cache, XEncodeBuffer buffer) {
		encode(response, cache, buffer);
	}
}
