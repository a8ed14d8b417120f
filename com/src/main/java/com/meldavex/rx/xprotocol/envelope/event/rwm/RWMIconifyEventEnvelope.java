/*
 * Converts an RWM iconify event between its 32-byte X wire form and a compressed stream form. The
 * factory supplies the event code, the fixed size and constructors to generic event handling. The
 * static readBody and writeBody cover the plain 28-byte body: source server index, window id and
 * 20 padding bytes. The static decode and encode cover the compressed form, where a one-bit flag
 * picks a 32- or 29-bit width for the window id passed through the client's window cache. The
 * instance methods forward to these static methods with the wrapped event.
 */
package com.meldavex.rx.xprotocol.envelope.event.rwm;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMIconifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class RWMIconifyEventEnvelope extends XEventEnvelope<RawRWMIconifyEvent> {

	/**
	 * The factory is keyed by EventCode.RWMIconify. readBody and decode ignore sendEvent and
	 * eventType and delegate to the static methods.
	 */
	public static final IEventFactory<RawRWMIconifyEvent> factory = new IEventFactory<RawRWMIconifyEvent>() {

		@Override
		public EventCode getEventCode() {
			return EventCode.RWMIconify;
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
		public RWMIconifyEventEnvelope create(int serverIndex, RawRWMIconifyEvent response) {
			return new RWMIconifyEventEnvelope(response, serverIndex);
		}

		@Override
		public RWMIconifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte eventType,
				long requestNumber, XByteBuffer buffer) {
			return RWMIconifyEventEnvelope.readBody(serverIndex, clientIndex, requestNumber, buffer);
		}

		@Override
		public RWMIconifyEventEnvelope decode(int serverIndex, boolean sendEvent, long requestNumber,
				ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return RWMIconifyEventEnvelope.decode(serverIndex, sendEvent, requestNumber, clientCache, buffer);
		}

	};

	/**
	 * Constructs the raw event from explicit field values and wraps it for serverIndex, without
	 * touching any buffer.
	 */
	public static RWMIconifyEventEnvelope create(int serverIndex,
			int clientIndex,
			long requestNumber,
			int sourceServerIndex,
			RawWINDOW emulationWindow) {
		RawRWMIconifyEvent response = new RawRWMIconifyEvent(clientIndex, requestNumber, sourceServerIndex, emulationWindow);
		return new RWMIconifyEventEnvelope(response, serverIndex);
	}

	/**
	 * Reads the signed source server index (4 bytes) and the window id (4 bytes), then skips 20
	 * padding bytes. That is 28 bytes in all, matching writeBody.
	 */
	public static RWMIconifyEventEnvelope readBody(int serverIndex, int clientIndex, long requestNumber, XByteBuffer buffer) {
		int sourceServerIndex = buffer.getINT32();
		RawWINDOW emulationWindow = new RawWINDOW(buffer.getCARD32asInt());
		buffer.skipPAD8(20);
		RawRWMIconifyEvent response = new RawRWMIconifyEvent(clientIndex, requestNumber, sourceServerIndex, emulationWindow);
		return new RWMIconifyEventEnvelope(response, serverIndex);
	}

	public static void writeBody(RawRWMIconifyEvent response, XByteBuffer buffer) {
		buffer.putINT32(response.sourceServerIndex);
		buffer.putCARD32asInt(response.window.xid);
		buffer.putPAD8(20);
	}

	/**
	 * Reads in encode's order: source server index, flag bit, then the window id. The client index
	 * comes from clientCache.index.
	 */
	public static RWMIconifyEventEnvelope decode(int serverIndex, boolean sendEvent, long requestNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int sourceServerIndex = buffer.decodeINT32();

		int xid;
		// The flag decides the width: 1 reads 32 bits and 0 reads 29 (32-3). A mismatch with
		// encode would corrupt the window id and anything decoded after it.
		int key = buffer.readLowOrderNBits(1);
		if (key == 1) {
			xid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache,32);
		}
		else {
			xid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache,32-3);
		}

		RawWINDOW window = new RawWINDOW(xid);

		RawRWMIconifyEvent response = new RawRWMIconifyEvent(clientCache.index, requestNumber, sourceServerIndex, window);
		return new RWMIconifyEventEnvelope(response, serverIndex);
	}

	/**
	 * Writes the source server index, then the flag and the window id. Decode reads in this same
	 * sequence.
	 */
	public static void encode(RawRWMIconifyEvent response, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		buffer.encodeINT32(response.sourceServerIndex);

		// one flag bit tells whether the window id needs all 32 bits or fits in 29
		if ((response.window.xid & 0xE0000000) != 0) {
			// Example: xid 0x80000001 masks to 0x80000000, so flag 1 and all 32 bits are needed.
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(response.window.xid,clientCache.responseCache.windowCache, 32);
		}
		else {
			// Example: xid 0x00000201 masks to zero, so flag 0 is written and 29 bits are enough.
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(response.window.xid,clientCache.responseCache.windowCache, 32-3);
		}
	}

	public RWMIconifyEventEnvelope(RawRWMIconifyEvent response, int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getFixedSize() {
		return 32;
	}

	@Override
	public int getSize() {
		// With no variable-length part, the total always equals the fixed 32 bytes.
		return 32;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
		// Reserves the 28 body bytes that the static writeBody fills completely.
		XByteBuffer buffer = outputBuffer.need(28);
		writeBody(response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(response, clientCache, buffer);
	}

}
