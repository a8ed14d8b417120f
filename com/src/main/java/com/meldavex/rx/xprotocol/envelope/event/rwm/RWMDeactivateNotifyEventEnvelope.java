/*
 * Converts the RWM deactivate-notify event, which carries a source server index, a window, a
 * timestamp and an opposite window, between a 32-byte plain wire form and a compressed bit stream.
 * The static readBody and writeBody define the 28-byte body layout. The static decode and encode
 * define the compressed layout, using the shared window cache for both windows and the common
 * timestamp cache for the timestamp. The factory and the instance overrides delegate to these
 * static methods.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMDeactivateNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class RWMDeactivateNotifyEventEnvelope extends XEventEnvelope<RawRWMDeactivateNotifyEvent> {
	
	/**
	 * Registered against EventCode.RWMDeactivateNotify; it reports a sequence-numbered event of
	 * fixed size 32 and forwards to the static methods of this class.
	 */
	public static final IEventFactory<RawRWMDeactivateNotifyEvent> factory = new IEventFactory<RawRWMDeactivateNotifyEvent>(){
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
		public RWMDeactivateNotifyEventEnvelope create(int serverIndex, RawRWMDeactivateNotifyEvent event) {
			return new RWMDeactivateNotifyEventEnvelope(event, serverIndex);
		}

		@Override
		public RWMDeactivateNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long seqNum, XByteBuffer in) {
			return RWMDeactivateNotifyEventEnvelope.readBody(serverIndex, clientIndex, seqNum, in);
		}

		@Override
		public RWMDeactivateNotifyEventEnvelope decode(int clientIndex, boolean sendEvent, long seqNum, ForwarderClientState clientCache, XDecodeBuffer in) {
			return RWMDeactivateNotifyEventEnvelope.decode(clientIndex, sendEvent, seqNum, clientCache, in);
		}
	};

	/**
	 * Wraps the given fields in a raw event without validation.
	 */
	public static RWMDeactivateNotifyEventEnvelope create(int serverIndex, int clientIndex, long seqNum, int sourceServerIndex, RawWINDOW window, RawTIMESTAMP timeStamp, RawWINDOW oppositeWindow) {
		RawRWMDeactivateNotifyEvent event = new RawRWMDeactivateNotifyEvent(clientIndex, seqNum, sourceServerIndex, window, timeStamp, oppositeWindow);
		return new RWMDeactivateNotifyEventEnvelope(event, serverIndex);
	}

	/**
	 * Consumes 4+4+4+4+12 = 28 bytes after the event header. Here the source server index is a
	 * full INT32, unlike the INT16 used in the configure-notify body.
	 */
	public static RWMDeactivateNotifyEventEnvelope readBody(int serverIndex, int clientIndex, long seqNum, XByteBuffer in) {
		int sourceServerIndex = in.getINT32();
		int window = in.getCARD32asInt();
		RawWINDOW rwWindow = new RawWINDOW(window);
		int timeStamp = in.getCARD32asInt();
		RawTIMESTAMP rwTimeStamp = new RawTIMESTAMP(timeStamp);
		int oppositeWindow = in.getCARD32asInt();
		RawWINDOW rwOppositeWindow = new RawWINDOW(oppositeWindow);
		// The 12 pad bytes bring the buffer to the 32-byte event boundary, so the next read starts
		// on the following event.
		in.skipPAD8(12);
		RawRWMDeactivateNotifyEvent event = new RawRWMDeactivateNotifyEvent(clientIndex, seqNum, sourceServerIndex, rwWindow, rwTimeStamp, rwOppositeWindow);
		return new RWMDeactivateNotifyEventEnvelope(event, serverIndex);
	}

	/**
	 * Writes the same 28-byte layout that readBody consumes, pad included; the two methods must
	 * change together.
	 */
	public static void writeBody(RawRWMDeactivateNotifyEvent event, XByteBuffer out) {
		out.putINT32(event.sourceServerIndex);
		out.putCARD32asInt(event.window.xid);
		out.putCARD32asInt(event.timestamp.value);
		out.putCARD32asInt(event.oppositeWindow.xid);
		out.putPAD8(12);
	}
	
	/**
	 * Reads fields in the exact order encode wrote them: index, flagged window, timestamp, flagged
	 * opposite window.
	 */
	public static RWMDeactivateNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long seqNum, ForwarderClientState clientCache, XDecodeBuffer in) {
		int sourceServerIndex = in.decodeINT32();
		int window;
		// A flag bit of 1 means the window id had a bit set in its top three and was sent in 32
		// bits; 0 means 29 bits were enough.
		if (in.readLowOrderNBits(1) == 1) {
			window = in.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
		} else {
			window = in.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		}
		RawWINDOW rwWindow = new RawWINDOW(window);
		// The timestamp always uses 32 bits with no flag bit, drawn through the timestamp cache
		// rather than the window cache.
		int timestamp = in.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
		RawTIMESTAMP rwTimestamp = new RawTIMESTAMP(timestamp);
		int oppositeWindow;
		if (in.readLowOrderNBits(1) == 1) {
			oppositeWindow = in.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
		} else {
			oppositeWindow = in.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		}
		RawWINDOW rwOppositeWindow = new RawWINDOW(oppositeWindow);
		// The client index comes from clientCache.index, not from the method arguments.
		RawRWMDeactivateNotifyEvent event = new RawRWMDeactivateNotifyEvent(clientCache.index, seqNum, sourceServerIndex, rwWindow, rwTimestamp, rwOppositeWindow);
		return new RWMDeactivateNotifyEventEnvelope(event, serverIndex);
	}

	/**
	 * Each window id gets a flag bit chosen by masking with 0xE0000000. For example, 0x1FFFFFFF
	 * gives 0 and is sent in 29 bits, while 0x20000000 gives nonzero and is sent in 32 bits.
	 */
	public static void encode(RawRWMDeactivateNotifyEvent event, ForwarderClientState clientCache, XEncodeBuffer out) {
		out.encodeINT32(event.sourceServerIndex);
		if ((event.window.xid & 0xE0000000) != 0) {
			out.writeLowOrderNBits(1, 1);
			out.encodeCARD32asInt(event.window.xid, clientCache.responseCache.windowCache, 32);
		} else {
			out.writeLowOrderNBits(0, 1);
			out.encodeCARD32asInt(event.window.xid, clientCache.responseCache.windowCache, 29);
		}
		// The timestamp sits between the two windows in the stream; decode expects it in that
		// position.
		out.encodeCARD32asInt(event.timestamp.value, clientCache.responseCache.commonCache.timestampCache, 32);
		if ((event.oppositeWindow.xid & 0xE0000000) != 0) {
			out.writeLowOrderNBits(1, 1);
			out.encodeCARD32asInt(event.oppositeWindow.xid, clientCache.responseCache.windowCache, 32);
		} else {
			out.writeLowOrderNBits(0, 1);
			out.encodeCARD32asInt(event.oppositeWindow.xid, clientCache.responseCache.windowCache, 29);
		}
	}

	public RWMDeactivateNotifyEventEnvelope(RawRWMDeactivateNotifyEvent response, int serverIndex) {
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
		// Reserves the 28 body bytes that writeBody fills; the other 4 of the 32 are not written
		// here.
		XByteBuffer buffer = output.need(28);
		writeBody(response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer out) {
		encode(response, clientCache, out);
	}

}
