/*
 * Converts the shorter RWM deactivate-notify event, holding only a source server index and a
 * window, between a 32-byte plain wire form and a compressed bit stream. The static readBody and
 * writeBody cover the 28-byte body, most of which is padding. The static decode and encode send
 * the index and then the window id through the client's window cache. The factory and the instance
 * overrides delegate to these static methods.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMDeactivateNotifyEvent_5_0_207;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

@Historical
public final class RWMDeactivateNotifyEventEnvelope_5_0_207 extends XEventEnvelope<RawRWMDeactivateNotifyEvent_5_0_207> {
	
	/**
	 * Uses the same event code, RWMDeactivateNotify, and the same fixed size of 32 as the
	 * four-field deactivate envelope, so the body layout alone tells the two apart.
	 */
	public static final IEventFactory<RawRWMDeactivateNotifyEvent_5_0_207> factory = new IEventFactory<RawRWMDeactivateNotifyEvent_5_0_207>(){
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
		public RWMDeactivateNotifyEventEnvelope_5_0_207 create(int serverIndex, RawRWMDeactivateNotifyEvent_5_0_207 event) {
			return new RWMDeactivateNotifyEventEnvelope_5_0_207(event, serverIndex);
		}

		@Override
		public RWMDeactivateNotifyEventEnvelope_5_0_207 readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long seqNum, XByteBuffer in) {
			return RWMDeactivateNotifyEventEnvelope_5_0_207.readBody(serverIndex, clientIndex, seqNum, in);
		}

		@Override
		public RWMDeactivateNotifyEventEnvelope_5_0_207 decode(int clientIndex, boolean sendEvent, long seqNum, ForwarderClientState clientCache, XDecodeBuffer in) {
			return RWMDeactivateNotifyEventEnvelope_5_0_207.decode(clientIndex, sendEvent, seqNum, clientCache, in);
		}
	};

	/**
	 * Wraps the index and window in a raw event without checks.
	 */
	public static RWMDeactivateNotifyEventEnvelope_5_0_207 create(int serverIndex, int clientIndex, long seqNum, int sourceServerIndex, RawWINDOW window) {
		RawRWMDeactivateNotifyEvent_5_0_207 event = new RawRWMDeactivateNotifyEvent_5_0_207(clientIndex, seqNum, sourceServerIndex, window);
		return new RWMDeactivateNotifyEventEnvelope_5_0_207(event, serverIndex);
	}

	/**
	 * Reads 4 + 4 bytes of data and then skips 20 pad bytes, 28 in all, which with the 4 header
	 * bytes fills the 32-byte event.
	 */
	public static RWMDeactivateNotifyEventEnvelope_5_0_207 readBody(int serverIndex, int clientIndex, long seqNum, XByteBuffer in) {
		int sourceServerIndex = in.getINT32();
		int window = in.getCARD32asInt();
		RawWINDOW rwWindow = new RawWINDOW(window);
		in.skipPAD8(20);
		RawRWMDeactivateNotifyEvent_5_0_207 event = new RawRWMDeactivateNotifyEvent_5_0_207(clientIndex, seqNum, sourceServerIndex, rwWindow);
		return new RWMDeactivateNotifyEventEnvelope_5_0_207(event, serverIndex);
	}

	/**
	 * Must stay the mirror of readBody; the 20 pad bytes keep the written body at 28 bytes.
	 */
	public static void writeBody(RawRWMDeactivateNotifyEvent_5_0_207 event, XByteBuffer out) {
		out.putINT32(event.sourceServerIndex);
		out.putCARD32asInt(event.window.xid);
		out.putPAD8(20);
	}
	
	/**
	 * Reads the index, one flag bit and then the window id; the pad bytes are not part of the
	 * compressed stream.
	 */
	public static RWMDeactivateNotifyEventEnvelope_5_0_207 decode(int serverIndex, boolean sendEvent, long seqNum, ForwarderClientState clientCache, XDecodeBuffer in) {
		int sourceServerIndex = in.decodeINT32();
		int window;
		// A flag of 1 selects a 32-bit id; 0 selects a 29-bit id, matching the choice made in
		// encode.
		if (in.readLowOrderNBits(1) == 1) {
			window = in.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
		} else {
			window = in.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		}
		RawWINDOW rwWindow = new RawWINDOW(window);
		RawRWMDeactivateNotifyEvent_5_0_207 event = new RawRWMDeactivateNotifyEvent_5_0_207(clientCache.index, seqNum, sourceServerIndex, rwWindow);
		return new RWMDeactivateNotifyEventEnvelope_5_0_207(event, serverIndex);
	}

	/**
	 * The mask 0xE0000000 checks the top three bits. For example, xid 0x04000010 gives 0, so a 0
	 * flag is written and 29 bits are sent.
	 */
	public static void encode(RawRWMDeactivateNotifyEvent_5_0_207 event, ForwarderClientState clientCache, XEncodeBuffer out) {
		out.encodeINT32(event.sourceServerIndex);
		if ((event.window.xid & 0xE0000000) != 0) {
			out.writeLowOrderNBits(1, 1);
			out.encodeCARD32asInt(event.window.xid, clientCache.responseCache.windowCache, 32);
		} else {
			out.writeLowOrderNBits(0, 1);
			out.encodeCARD32asInt(event.window.xid, clientCache.responseCache.windowCache, 29);
		}
	}

	public RWMDeactivateNotifyEventEnvelope_5_0_207(RawRWMDeactivateNotifyEvent_5_0_207 response, int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getFixedSize() {
		return 32;
	}

	/**
	 * Equals the fixed size because nothing in this event varies in length.
	 */
	@Override
	public int getSize() {
		return 32;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves the 28 body bytes; the remaining 4 of the 32 are not written by this method.
		XByteBuffer buffer = output.need(28);
		writeBody(response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer out) {
		encode(response, clientCache, out);
	}

}
