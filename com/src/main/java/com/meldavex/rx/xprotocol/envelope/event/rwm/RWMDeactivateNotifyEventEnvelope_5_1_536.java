/*
 * Converts an RWM deactivate-notify event between its 32-byte X wire form and a compressed stream
 * form. The shared factory gives generic event handling the event code, the fixed size and the
 * constructors. The static readBody and writeBody move the body fields to and from an XByteBuffer:
 * source server index, window, timestamp and padding. The static decode and encode do the same
 * against bit streams that route the window id and timestamp through per-client caches in
 * ForwarderClientState. The instance methods delegate to these static ones using the wrapped
 * event.
 */
package com.meldavex.rx.xprotocol.envelope.event.rwm;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMDeactivateNotifyEvent_5_1_536;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

@Historical
public final class RWMDeactivateNotifyEventEnvelope_5_1_536 extends XEventEnvelope<RawRWMDeactivateNotifyEvent_5_1_536> {

	/**
	 * The factory is looked up by event code. Its readBody and decode pass their remaining
	 * arguments to the static methods of the same name, leaving out sendEvent and eventType. Its
	 * getFixedSize agrees with the instance's 32.
	 */
	public static final IEventFactory<RawRWMDeactivateNotifyEvent_5_1_536> factory = new IEventFactory<RawRWMDeactivateNotifyEvent_5_1_536>() {

		@Override
		public EventCode getEventCode() {
			return EventCode.RWMDeactivateNotify;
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
		public RWMDeactivateNotifyEventEnvelope_5_1_536 create(int serverIndex, RawRWMDeactivateNotifyEvent_5_1_536 response) {
			return new RWMDeactivateNotifyEventEnvelope_5_1_536(response, serverIndex);
		}

		@Override
		public RWMDeactivateNotifyEventEnvelope_5_1_536 readBody(int serverIndex, int clientIndex, boolean sendEvent, byte eventType,
				long requestNumber, XByteBuffer buffer) {
			return RWMDeactivateNotifyEventEnvelope_5_1_536.readBody(serverIndex, clientIndex, requestNumber, buffer);
		}

		@Override
		public RWMDeactivateNotifyEventEnvelope_5_1_536 decode(int serverIndex, boolean sendEvent, long requestNumber,
				ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return RWMDeactivateNotifyEventEnvelope_5_1_536.decode(serverIndex, sendEvent, requestNumber, clientCache, buffer);
		}

	};

	/**
	 * Builds the raw event directly from field values, without reading any buffer, and wraps it
	 * for the given server index.
	 */
	public static RWMDeactivateNotifyEventEnvelope_5_1_536 create(int serverIndex,
			int clientIndex,
			long requestNumber,
			int sourceServerIndex,
			RawWINDOW emulationWindow,
			RawTIMESTAMP timestamp) {
		RawRWMDeactivateNotifyEvent_5_1_536 response = new RawRWMDeactivateNotifyEvent_5_1_536(clientIndex, requestNumber, sourceServerIndex, emulationWindow, timestamp);
		return new RWMDeactivateNotifyEventEnvelope_5_1_536(response, serverIndex);
	}

	/**
	 * Reads the 28 body bytes in wire order: 4 for the signed source server index, 4 for the
	 * window id, 4 for the timestamp, then 16 of padding. That gives 4+4+4+16 = 28, the same count
	 * that writeBody emits and that the instance writeBody reserves.
	 */
	public static RWMDeactivateNotifyEventEnvelope_5_1_536 readBody(int serverIndex, int clientIndex, long requestNumber, XByteBuffer buffer) {
		int sourceServerIndex = buffer.getINT32();
		RawWINDOW emulationWindow = new RawWINDOW(buffer.getCARD32asInt());
		RawTIMESTAMP timestamp = new RawTIMESTAMP(buffer.getCARD32asInt());
		// Skipping the padding moves the buffer past all 28 body bytes, so a following read does
		// not start inside this event.
		buffer.skipPAD8(16);
		RawRWMDeactivateNotifyEvent_5_1_536 response = new RawRWMDeactivateNotifyEvent_5_1_536(clientIndex, requestNumber, sourceServerIndex, emulationWindow, timestamp);
		return new RWMDeactivateNotifyEventEnvelope_5_1_536(response, serverIndex);
	}

	public static void writeBody(RawRWMDeactivateNotifyEvent_5_1_536 response, XByteBuffer buffer) {
		buffer.putINT32(response.sourceServerIndex);
		buffer.putCARD32asInt(response.window.xid);
		buffer.putCARD32asInt(response.timestamp.value);
		buffer.putPAD8(16);
	}

	/**
	 * Reads fields in the same order encode writes them: source server index, one flag bit, the
	 * window id at the bit width the flag selects, then the timestamp. The client index comes from
	 * clientCache.index rather than from a parameter.
	 */
	public static RWMDeactivateNotifyEventEnvelope_5_1_536 decode(int serverIndex, boolean sendEvent, long requestNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int sourceServerIndex = buffer.decodeINT32();

		int xid;
		// A flag of 1 means encode found one of the top three bits set and sent 32 bits. A flag of
		// 0 means 29 bits (32-3) hold the id. Reading the wrong width would misalign every field
		// after it.
		int key = buffer.readLowOrderNBits(1);
		if (key == 1) {
			xid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache,32);
		}
		else {
			xid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache,32-3);
		}

		RawWINDOW window = new RawWINDOW(xid);

		// The timestamp goes through the common cache's timestampCache, not a cache specific to
		// this event, at a fixed 32-bit width with no flag.
		int timestampValue = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache,32);
		RawTIMESTAMP timestamp = new RawTIMESTAMP(timestampValue);

		RawRWMDeactivateNotifyEvent_5_1_536 response = new RawRWMDeactivateNotifyEvent_5_1_536(clientCache.index, requestNumber, sourceServerIndex, window, timestamp);
		return new RWMDeactivateNotifyEventEnvelope_5_1_536(response, serverIndex);
	}

	/**
	 * The write order here must match decode exactly. Each cached field must also use the same
	 * cache object on both sides: windowCache for the window and commonCache.timestampCache for
	 * the timestamp.
	 */
	public static void encode(RawRWMDeactivateNotifyEvent_5_1_536 response, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		buffer.encodeINT32(response.sourceServerIndex);

		// one flag bit tells whether the window id needs all 32 bits or fits in 29
		if ((response.window.xid & 0xE0000000) != 0) {
			// Example: xid 0x20000005 masks to 0x20000000, which is nonzero, so this branch writes
			// flag 1 and the full 32 bits.
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(response.window.xid,clientCache.responseCache.windowCache, 32);
		}
		else {
			// Example: xid 0x00400005 masks to zero, so flag 0 is written and only the low 29 bits
			// are encoded.
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(response.window.xid,clientCache.responseCache.windowCache, 32-3);
		}

		buffer.encodeCARD32asInt(response.timestamp.value,clientCache.responseCache.commonCache.timestampCache, 32);
	}

	public RWMDeactivateNotifyEventEnvelope_5_1_536(RawRWMDeactivateNotifyEvent_5_1_536 response, int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getFixedSize() {
		return 32;
	}

	/**
	 * The event has no variable-length part, so its total size equals the fixed 32 bytes.
	 */
	@Override
	public int getSize() {
		return 32;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
		// Reserves only the 28 body bytes that the static writeBody fills. The remaining 4 of the
		// 32 are not written by this method.
		XByteBuffer buffer = outputBuffer.need(28);
		writeBody(response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(response, clientCache, buffer);
	}

}
