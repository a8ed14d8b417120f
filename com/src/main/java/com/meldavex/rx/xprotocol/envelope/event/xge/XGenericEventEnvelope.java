/*
 * Carries one variable-length generic event in two forms: the plain wire layout and the compressed
 * forwarder stream. readBody and writeBody move the fields through an XByteBuffer in one fixed
 * order. decode and encode move the same fields through the compressor buffers in matching order.
 * Every path builds a RawXGenericEvent and wraps it with the server index. The shared factory lets
 * callers dispatch on EventCode.Generic, and getSize is what tells writers how many bytes to
 * reserve.
 */
package com.meldavex.rx.xprotocol.envelope.event.xge;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.xge.RawXGenericEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class XGenericEventEnvelope extends XEventEnvelope<RawXGenericEvent> {

	/**
	 * Size is the fixed 32 bytes plus four per trailing word, taken from the array length rather
	 * than the length field; for example, three extra words give 32 + 12 = 44 bytes.
	 */
	public static int getSize(RawXGenericEvent response) {
		int s = 32;
		s += 4 * response.additionalEventData.length;

		return s;
	}
	public static XGenericEventEnvelope create(
			int serverIndex,
			 int clientIndex
			, boolean sendEvent
			, long sequenceNo
			, byte extension
			, int length
			, int evType
			, int pad2
			, int pad3
			, int pad4
			, int pad5
			, int pad6
			, int pad7
			, int[] additionalEventData
			) {
		RawXGenericEvent evt = new RawXGenericEvent(clientIndex, sendEvent,  sequenceNo, extension, length, evType, pad2, pad3, pad4, pad5, pad6, pad7, additionalEventData);
		XGenericEventEnvelope env = new XGenericEventEnvelope(evt, serverIndex);
		return env;
	}
	public static XGenericEventEnvelope readBody(
			 int serverIndex
			, int clientIndex
			, boolean sendEvent
			, byte detail
			, long sequenceNo
			, XByteBuffer buffer
			) {
		// On the wire the extension byte arrives as the header's detail byte, which the caller has
		// already read along with the sequence number, so the body starts at the length field.
		byte extension = detail;
		int length = buffer.getCARD32asInt();
		int evType = buffer.getCARD16();
		int pad2 = buffer.getCARD16();
		int pad3 = buffer.getCARD32asInt();
		int pad4 = buffer.getCARD32asInt();
		int pad5 = buffer.getCARD32asInt();
		int pad6 = buffer.getCARD32asInt();
		int pad7 = buffer.getCARD32asInt();
		// The length value just read is used as the count of trailing 32-bit words, so the array
		// and the list read both take their size from it.
		int[] additionalEventData = new int[length];
		buffer.getLISTofCARD32asInt(additionalEventData);
		RawXGenericEvent evt = new RawXGenericEvent(clientIndex, sendEvent,  sequenceNo, extension, length, evType, pad2, pad3, pad4, pad5, pad6, pad7, additionalEventData);
		XGenericEventEnvelope result = new XGenericEventEnvelope(evt, serverIndex);
		return result;
	}
	/**
	 * The extension is not written here because it travels in the header detail byte; field order
	 * must stay identical to readBody or every later field shifts.
	 */
	public static void writeBody(RawXGenericEvent evt, XByteBuffer buffer) {

		buffer.putCARD32asInt(evt.length);
		buffer.putCARD16(evt.evType);
		buffer.putCARD16(evt.pad2);
		buffer.putCARD32asInt(evt.pad3);
		buffer.putCARD32asInt(evt.pad4);
		buffer.putCARD32asInt(evt.pad5);
		buffer.putCARD32asInt(evt.pad6);
		buffer.putCARD32asInt(evt.pad7);
		buffer.putLISTofCARD32asInt(evt.additionalEventData);

	}
	public static XGenericEventEnvelope decode(
			int serverIndex,
			 boolean sendEvent
			, long sequenceNo
			, ForwarderClientState clientCache
			, XDecodeBuffer buffer
			) {
		// The compressed stream has no header detail byte, so the extension is decoded explicitly
		// first, unlike readBody.
		byte extension = buffer.decodeCARD8asByte();
		int length = buffer.decodeCARD32asInt();
		int evType = buffer.decodeCARD16();
		int pad2 = buffer.decodeCARD16();
		int pad3 = buffer.decodeCARD32asInt();
		int pad4 = buffer.decodeCARD32asInt();
		int pad5 = buffer.decodeCARD32asInt();
		int pad6 = buffer.decodeCARD32asInt();
		int pad7 = buffer.decodeCARD32asInt();
		int[] additionalEventData = buffer.decodeLISTofCARD32asInt(length);
		// The client index comes from the forwarder's client state rather than from a parameter.
		RawXGenericEvent evt = new RawXGenericEvent(clientCache.index, sendEvent,  sequenceNo, extension, length, evType, pad2, pad3, pad4, pad5, pad6, pad7, additionalEventData);
		XGenericEventEnvelope result = new XGenericEventEnvelope(evt, serverIndex);
		return result;
	}
	public static void encode(RawXGenericEvent evt, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// Field order must mirror decode exactly, because the stream carries no field tags.
		buffer.encodeCARD8asByte(evt.extension);
		buffer.encodeCARD32asInt(evt.length);
		buffer.encodeCARD16(evt.evType);
		buffer.encodeCARD16(evt.pad2);
		buffer.encodeCARD32asInt(evt.pad3);
		buffer.encodeCARD32asInt(evt.pad4);
		buffer.encodeCARD32asInt(evt.pad5);
		buffer.encodeCARD32asInt(evt.pad6);
		buffer.encodeCARD32asInt(evt.pad7);
		buffer.encodeLISTofCARD32asInt(evt.additionalEventData);
	}
	public static final IEventFactory<RawXGenericEvent> factory = new IEventFactory<RawXGenericEvent>() {
		@Override public EventCode getEventCode() {return EventCode.Generic;}
		@Override public boolean hasSequenceNumber() {return true;}
		// Zero fixed size marks this event as variable-length, so callers use getSize instead.
		@Override public int getFixedSize() {return 0;}
		@Override public XGenericEventEnvelope create(int serverIndex, RawXGenericEvent response) {
			return new XGenericEventEnvelope(response, serverIndex);
		}
		@Override public XGenericEventEnvelope readBody(int serverIndex,
				int clientIndex, boolean sendEvent, byte detail, long sequenceNo,
				XByteBuffer buffer) {
			return XGenericEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, detail, sequenceNo, buffer);
		}
		@Override public XGenericEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNo, ForwarderClientState client, XDecodeBuffer buffer) {
			return XGenericEventEnvelope.decode(serverIndex, sendEvent, sequenceNo, client, buffer);
		}
	};

	public XGenericEventEnvelope(RawXGenericEvent response, int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getFixedSize() {return 0;}

	@Override public int getSize() {
		return getSize(response);
	}

	@Override public void writeBody(OutputBuffer<XByteBuffer> buff) {
		// writeBody emits 28 fixed bytes plus the list: 4 + 2 + 2 + 5 × 4 = 28, and 32 − 28 leaves
		// 4. The reservation therefore excludes the event's first four bytes, which are written
		// outside this method.
		int size = getSize(response) - 4;
		XByteBuffer buffer = buff.need(size);
		writeBody(response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(response, clientCache, buffer);
	}
}
