/*
 * Converts an RWM state-change-notify event between its 32-byte X wire form and a compressed
 * stream form. The factory gives generic event handling the event code, the size and constructors.
 * The static readBody and writeBody handle the plain body of source server index, window id, old
 * and new state, and padding. The static decode and encode handle the compressed form. There the
 * window id goes through the client's window cache behind a one-bit width flag, while both state
 * values use the cache-free encodeCARD32asInt and decodeCARD32asInt overloads. The instance
 * methods forward to the static ones.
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
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMStateChangeNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class RWMStateChangeNotifyEventEnvelope extends XEventEnvelope<RawRWMStateChangeNotifyEvent> {

	/**
	 * The factory is keyed by EventCode.RWMStateChangeNotify. readBody and decode forward
	 * everything except sendEvent and eventType.
	 */
	public static final IEventFactory<RawRWMStateChangeNotifyEvent> factory = new IEventFactory<RawRWMStateChangeNotifyEvent>() {

		@Override
		public EventCode getEventCode() {
			return EventCode.RWMStateChangeNotify;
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
		public RWMStateChangeNotifyEventEnvelope create(int serverIndex, RawRWMStateChangeNotifyEvent response) {
			return new RWMStateChangeNotifyEventEnvelope(response, serverIndex);
		}

		@Override
		public RWMStateChangeNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte eventType,
				long requestNumber, XByteBuffer buffer) {
			return RWMStateChangeNotifyEventEnvelope.readBody(serverIndex, clientIndex, requestNumber, buffer);
		}

		@Override
		public RWMStateChangeNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long requestNumber,
				ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return RWMStateChangeNotifyEventEnvelope.decode(serverIndex, sendEvent, requestNumber, clientCache, buffer);
		}

	};

	/**
	 * Builds the raw event from the supplied window and the two state values with no buffer
	 * involved, then wraps it for serverIndex.
	 */
	public static RWMStateChangeNotifyEventEnvelope create(int serverIndex,
			int clientIndex,
			long requestNumber,
			int sourceServerIndex,
			RawWINDOW emulationWindow,
			int oldRWMState,
			int newRWMState) {
		RawRWMStateChangeNotifyEvent response = new RawRWMStateChangeNotifyEvent(clientIndex, requestNumber, sourceServerIndex, emulationWindow, oldRWMState, newRWMState);
		return new RWMStateChangeNotifyEventEnvelope(response, serverIndex);
	}

	/**
	 * Reads 4 bytes of signed source server index, 4 of window id, 4 of old state and 4 of new
	 * state, then skips 12 padding bytes. That is 4+4+4+4+12 = 28, matching writeBody and the
	 * instance reservation.
	 */
	public static RWMStateChangeNotifyEventEnvelope readBody(int serverIndex, int clientIndex, long requestNumber, XByteBuffer buffer) {
		int sourceServerIndex = buffer.getINT32();
		RawWINDOW emulationWindow = new RawWINDOW(buffer.getCARD32asInt());
		int oldRWMState = buffer.getCARD32asInt();
		int newRWMState = buffer.getCARD32asInt();
		buffer.skipPAD8(12);
		RawRWMStateChangeNotifyEvent response = new RawRWMStateChangeNotifyEvent(clientIndex, requestNumber, sourceServerIndex, emulationWindow, oldRWMState, newRWMState);
		return new RWMStateChangeNotifyEventEnvelope(response, serverIndex);
	}

	public static void writeBody(RawRWMStateChangeNotifyEvent response, XByteBuffer buffer) {
		buffer.putINT32(response.sourceServerIndex);
		buffer.putCARD32asInt(response.window.xid);
		buffer.putCARD32asInt(response.oldState);
		buffer.putCARD32asInt(response.newState);
		buffer.putPAD8(12);
	}

	/**
	 * Mirrors encode: source server index, flag bit, window id, then old state and new state. The
	 * client index comes from clientCache.index.
	 */
	public static RWMStateChangeNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long requestNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int sourceServerIndex = buffer.decodeINT32();

		int xid;
		// Flag 1 selects the 32-bit width and flag 0 the 29-bit width for the window id. Both
		// sides must agree, or the two state values that follow are read from the wrong bits.
		int key = buffer.readLowOrderNBits(1);
		if (key == 1) {
			xid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache,32);
		}
		else {
			xid = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache,32-3);
		}

		RawWINDOW window = new RawWINDOW(xid);

		// The states are decoded with the overload that takes no cache, matching encode's calls.
		// Old state must come before new state.
		int oldRWMState = buffer.decodeCARD32asInt();
		int newRWMState = buffer.decodeCARD32asInt();

		RawRWMStateChangeNotifyEvent response = new RawRWMStateChangeNotifyEvent(clientCache.index, requestNumber, sourceServerIndex, window, oldRWMState, newRWMState);
		return new RWMStateChangeNotifyEventEnvelope(response, serverIndex);
	}

	/**
	 * Field order here (source server index, flag, window id, old state, new state) is the order
	 * decode expects. Swapping the two state calls would swap the values on the other side.
	 */
	public static void encode(RawRWMStateChangeNotifyEvent response, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		buffer.encodeINT32(response.sourceServerIndex);

		// one flag bit tells whether the window id needs all 32 bits or fits in 29
		if ((response.window.xid & 0xE0000000) != 0) {
			// Example: xid 0x20000100 masks to 0x20000000, which is nonzero, so the full 32 bits
			// are sent.
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(response.window.xid,clientCache.responseCache.windowCache, 32);
		}
		else {
			// Example: xid 0x00A00100 masks to zero, so flag 0 and 29 bits suffice.
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(response.window.xid,clientCache.responseCache.windowCache, 32-3);
		}

		// The state values use the encodeCARD32asInt overload without a cache argument, unlike the
		// window id.
		buffer.encodeCARD32asInt(response.oldState);
		buffer.encodeCARD32asInt(response.newState);
	}

	public RWMStateChangeNotifyEventEnvelope(RawRWMStateChangeNotifyEvent response, int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getFixedSize() {
		return 32;
	}

	@Override
	public int getSize() {
		// Size is always the fixed 32 bytes, because nothing variable-length follows the body.
		return 32;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
		// Reserves the 28 body bytes: the four 4-byte fields plus 12 padding bytes written by the
		// static writeBody.
		XByteBuffer buffer = outputBuffer.need(28);
		writeBody(response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(response, clientCache, buffer);
	}

}
