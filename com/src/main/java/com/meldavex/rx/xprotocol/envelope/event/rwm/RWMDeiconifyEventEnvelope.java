/*
 * Converts an RWM deiconify event between its 32-byte X wire form and a compressed stream form.
 * The factory gives generic event handling the event code, the fixed size and the constructors.
 * The static readBody and writeBody handle the plain body of source server index, window id and
 * padding. The static decode and encode handle the compressed form, where the window id goes
 * through the client's window cache behind a one-bit width flag. The instance methods delegate to
 * the static ones with the wrapped event.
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
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMDeiconifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class RWMDeiconifyEventEnvelope extends XEventEnvelope<RawRWMDeiconifyEvent> {

	/**
	 * The factory is keyed by EventCode.RWMDeiconify. readBody and decode drop sendEvent and
	 * eventType and forward the rest to the static methods.
	 */
	public static final IEventFactory<RawRWMDeiconifyEvent> factory = new IEventFactory<RawRWMDeiconifyEvent>() {

		@Override
		public EventCode getEventCode() {
			return EventCode.RWMDeiconify;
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
		public RWMDeiconifyEventEnvelope create(int serverIndex, RawRWMDeiconifyEvent response) {
			return new RWMDeiconifyEventEnvelope(response, serverIndex);
		}

		@Override
		public RWMDeiconifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte eventType,
				long requestNumber, XByteBuffer buffer) {
			return RWMDeiconifyEventEnvelope.readBody(serverIndex, clientIndex, requestNumber, buffer);
		}

		@Override
		public RWMDeiconifyEventEnvelope decode(int serverIndex, boolean sendEvent, long requestNumber,
				ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return RWMDeiconifyEventEnvelope.decode(serverIndex, sendEvent, requestNumber, clientCache, buffer);
		}

	};

	/**
	 * Builds the raw event from given field values with no buffer involved, then wraps it for
	 * serverIndex.
	 */
	public static RWMDeiconifyEventEnvelope create(int serverIndex,
			int clientIndex,
			long requestNumber,
			int sourceServerIndex,
			RawWINDOW emulationWindow) {
		RawRWMDeiconifyEvent response = new RawRWMDeiconifyEvent(clientIndex, requestNumber, sourceServerIndex, emulationWindow);
		return new RWMDeiconifyEventEnvelope(response, serverIndex);
	}

	/**
	 * Reads 4 bytes of signed source server index and 4 bytes of window id, then skips 20 bytes of
	 * padding. The total of 4+4+20 = 28 matches writeBody and the instance reservation.
	 */
	public static RWMDeiconifyEventEnvelope readBody(int serverIndex, int clientIndex, long requestNumber, XByteBuffer buffer) {
		int sourceServerIndex = buffer.getINT32();
		RawWINDOW emulationWindow = new RawWINDOW(buffer.getCARD32asInt());
		buffer.skipPAD8(20);
		RawRWMDeiconifyEvent response = new RawRWMDeiconifyEvent(clientIndex, requestNumber, sourceServerIndex, emulationWindow);
		return new RWMDeiconifyEventEnvelope(response, serverIndex);
	}

	public static void writeBody(RawRWMDeiconifyEvent response, XByteBuffer buffer) {
		buffer.putINT32(response.sourceServerIndex);
		buffer.putCARD32asInt(response.window.xid);
		buffer.putPAD8(20);
	}

	/**
	 * Mirrors encode in order: source server index, width flag, then the window id from the window
	 * cache. The client index is taken from clientCache.index.
	 */
	public static RWMDeiconifyEventEnvelope decode(int serverIndex, boolean sendEvent, long requestNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int sourceServerIndex = buffer.decodeINT32();

		int xid;
		// Flag 1 selects the full 32-bit width and flag 0 the 29-bit width. This must agree with
		// how encode chose it, or the stream goes out of step.
		int key = buffer.readLowOrderNBits(1);
		if (key == 1) {
			xid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache,32);
		}
		else {
			xid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache,32-3);
		}

		RawWINDOW window = new RawWINDOW(xid);

		RawRWMDeiconifyEvent response = new RawRWMDeiconifyEvent(clientCache.index, requestNumber, sourceServerIndex, window);
		return new RWMDeiconifyEventEnvelope(response, serverIndex);
	}

	/**
	 * Emits the source server index first, then the flag and the window id. Decode depends on this
	 * exact order.
	 */
	public static void encode(RawRWMDeiconifyEvent response, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		buffer.encodeINT32(response.sourceServerIndex);

		// one flag bit tells whether the window id needs all 32 bits or fits in 29
		if ((response.window.xid & 0xE0000000) != 0) {
			// Example: xid 0x40000010 masks to 0x40000000, which is nonzero, so the full width is
			// required here.
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(response.window.xid,clientCache.responseCache.windowCache, 32);
		}
		else {
			// Example: xid 0x01200010 has its top three bits clear, so 29 bits carry it without
			// loss.
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(response.window.xid,clientCache.responseCache.windowCache, 32-3);
		}
	}

	public RWMDeiconifyEventEnvelope(RawRWMDeiconifyEvent response, int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getFixedSize() {
		return 32;
	}

	@Override
	public int getSize() {
		// No variable-length data follows, so the size is always the fixed 32.
		return 32;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
		// Reserves exactly the 28 body bytes that the static writeBody produces.
		XByteBuffer buffer = outputBuffer.need(28);
		writeBody(response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(response, clientCache, buffer);
	}

}
