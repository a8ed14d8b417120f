/*
 * Converts the RWM configure-notify event between a 32-byte plain wire form and a compressed
 * bit-stream form, and wraps the decoded raw event in an envelope. The static readBody and
 * writeBody handle the plain 28-byte body. The static decode and encode handle the compressed
 * form, sending the two window ids through the client's shared window cache. The factory and the
 * instance overrides only delegate to these static methods, so the field layout is defined once.
 * Each reader must consume fields in exactly the order its writer emits them.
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
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMConfigureNotifyEvent_5_0_203;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

@Historical
public final class RWMConfigureNotifyEventEnvelope_5_0_203 extends XEventEnvelope<RawRWMConfigureNotifyEvent_5_0_203> {
	
	/**
	 * Registered against EventCode.RWMConfigureNotify; it declares a sequence-numbered event of
	 * fixed size 32 and routes every read and decode to the static methods of this class.
	 */
	public static final IEventFactory<RawRWMConfigureNotifyEvent_5_0_203> factory = new IEventFactory<RawRWMConfigureNotifyEvent_5_0_203>(){
		@Override
		public EventCode getEventCode() {
			return EventCode.RWMConfigureNotify;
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
		public RWMConfigureNotifyEventEnvelope_5_0_203 create(int serverIndex, RawRWMConfigureNotifyEvent_5_0_203 event) {
			return new RWMConfigureNotifyEventEnvelope_5_0_203(event, serverIndex);
		}

		@Override
		public RWMConfigureNotifyEventEnvelope_5_0_203 readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail,
				long seqNum, XByteBuffer in) {
			return RWMConfigureNotifyEventEnvelope_5_0_203.readBody(serverIndex, clientIndex, seqNum, in);	
		}

		@Override
		public RWMConfigureNotifyEventEnvelope_5_0_203 decode(int clientIndex, boolean sendEvent, long seqNum,
				ForwarderClientState clientCache, XDecodeBuffer in) {
			return RWMConfigureNotifyEventEnvelope_5_0_203.decode(clientIndex, sendEvent, seqNum, clientCache, in);
		}
		
	};

	/**
	 * Builds the raw event straight from the given fields and wraps it, with no range checks;
	 * width and height are later written as CARD16, so only their low 16 bits survive on the wire.
	 */
	public static RWMConfigureNotifyEventEnvelope_5_0_203 create(int serverIndex, int clientIndex, long seqNum, int sourceServerIndex, int screen, int changeNum,
			RawWINDOW window, RawWINDOW aboveSibling, short x, short y, int width, int height) {
		RawRWMConfigureNotifyEvent_5_0_203 event = new RawRWMConfigureNotifyEvent_5_0_203(clientIndex, seqNum, sourceServerIndex, screen, changeNum, window, aboveSibling, x, y, width, height);
		return new RWMConfigureNotifyEventEnvelope_5_0_203(event, serverIndex);
	}

	/**
	 * Expects the buffer positioned just after the event header and consumes 2+2+4+4+4+2+2+2+2+4 =
	 * 28 bytes; with the 4 header bytes this gives the 32 reported by getFixedSize.
	 */
	public static RWMConfigureNotifyEventEnvelope_5_0_203 readBody(int serverIndex, int clientIndex, long seqNum, XByteBuffer in) {
		int sourceServerIndex = in.getINT16asInt();
		int screen = in.getCARD16();
		int changeNum = in.getINT32();
		int window = in.getCARD32asInt();
		RawWINDOW rwWindow = new RawWINDOW(window);
		int aboveSibling = in.getCARD32asInt();
		RawWINDOW rwAboveSibling = new RawWINDOW(aboveSibling);
		short x = in.getINT16();
		short y = in.getINT16();
		int width = in.getCARD16();
		int height = in.getCARD16();
		// Consumes the trailing pad so the buffer ends on the 32-byte event boundary; without it
		// the next event would be read 4 bytes early.
		in.skipPAD8(4);
		RawRWMConfigureNotifyEvent_5_0_203 event = new RawRWMConfigureNotifyEvent_5_0_203(clientIndex, seqNum, sourceServerIndex, screen, changeNum, rwWindow, rwAboveSibling, x, y, width, height);
		return new RWMConfigureNotifyEventEnvelope_5_0_203(event, serverIndex);
	}

	/**
	 * Mirrors readBody field for field, including the 4 pad bytes, so a layout change must be made
	 * in both methods.
	 */
	public static void writeBody(RawRWMConfigureNotifyEvent_5_0_203 event, XByteBuffer out) {
		out.putINT16asInt(event.sourceServerIndex);
		out.putCARD16(event.screen);
		out.putINT32(event.changeNum);
		out.putCARD32asInt(event.window.xid);
		out.putCARD32asInt(event.aboveSibling.xid);
		out.putINT16(event.x);
		out.putINT16(event.y);
		out.putCARD16(event.width);
		out.putCARD16(event.height);
		out.putPAD8(4);
	}
	
	/**
	 * Reads the compressed fields in the order encode writes them; the bit stream has no field
	 * markers, so any reordering misreads every later field. The pad bytes are not part of the
	 * compressed stream.
	 */
	public static RWMConfigureNotifyEventEnvelope_5_0_203 decode(int serverIndex, boolean sendEvent, long seqNum, ForwarderClientState clientCache, XDecodeBuffer in) {
		int sourceServerIndex = in.decodeINT16asInt();
		int screen = in.decodeCARD16();
		int changeNum = in.decodeINT32();
		int window;
		// One flag bit picks the width of the window id: 1 means encode saw a bit set in the top
		// three and sent all 32 bits, 0 means the id fits in 29 bits.
		if (in.readLowOrderNBits(1) == 1) {
			window = in.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
		} else {
			window = in.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		}
		RawWINDOW rwWindow = new RawWINDOW(window);
		int aboveSibling;
		if (in.readLowOrderNBits(1) == 1) {
			aboveSibling = in.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
		} else {
			aboveSibling = in.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		}
		RawWINDOW rwAboveSibling = new RawWINDOW(aboveSibling);
		short x = in.decodeINT16();
		short y = in.decodeINT16();
		int width = in.decodeCARD16();
		int height = in.decodeCARD16();
		// The client index comes from clientCache.index, not from the method arguments.
		RawRWMConfigureNotifyEvent_5_0_203 event = new RawRWMConfigureNotifyEvent_5_0_203(clientCache.index, seqNum, sourceServerIndex, screen, changeNum, rwWindow, rwAboveSibling, x, y, width, height);
		return new RWMConfigureNotifyEventEnvelope_5_0_203(event, serverIndex);
	}
	
	/**
	 * Emits a flag bit and then the window id for both window and aboveSibling. For example, xid
	 * 0x00A00005 masked with 0xE0000000 gives 0, so a 0 flag and 29 bits are written, while
	 * 0xE0000001 gives a 1 flag and 32 bits.
	 */
	public static void encode(RawRWMConfigureNotifyEvent_5_0_203 event, ForwarderClientState clientCache, XEncodeBuffer out) {
		out.encodeINT16asInt(event.sourceServerIndex);
		out.encodeCARD16(event.screen);
		out.encodeINT32(event.changeNum);
		if ((event.window.xid & 0xE0000000) != 0) {
			out.writeLowOrderNBits(1, 1);
			out.encodeCARD32asInt(event.window.xid, clientCache.responseCache.windowCache, 32);
		} else {
			out.writeLowOrderNBits(0, 1);
			out.encodeCARD32asInt(event.window.xid, clientCache.responseCache.windowCache, 29);
		}
		if ((event.aboveSibling.xid & 0xE0000000) != 0) {
			out.writeLowOrderNBits(1, 1);
			out.encodeCARD32asInt(event.aboveSibling.xid, clientCache.responseCache.windowCache, 32);
		} else {
			out.writeLowOrderNBits(0, 1);
			out.encodeCARD32asInt(event.aboveSibling.xid, clientCache.responseCache.windowCache, 29);
		}
		out.encodeINT16(event.x);
		out.encodeINT16(event.y);
		out.encodeCARD16(event.width);
		out.encodeCARD16(event.height);
	}

	public RWMConfigureNotifyEventEnvelope_5_0_203(RawRWMConfigureNotifyEvent_5_0_203 response, int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getFixedSize() {
		return 32;
	}

	/**
	 * Always 32, the same as the fixed size, because this event carries no variable-length part.
	 */
	@Override
	public int getSize() {
		return 32;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves only the 28 body bytes that writeBody fills; the other 4 of the 32 bytes are
		// not written by this method.
		XByteBuffer buffer = output.need(28);
		writeBody(response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer out) {
		encode(response, clientCache, out);
	}

}
