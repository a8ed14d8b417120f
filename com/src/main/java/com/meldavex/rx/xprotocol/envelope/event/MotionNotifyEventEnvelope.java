/*
 * Translates MotionNotify pointer events in both directions between the raw 32-byte event layout
 * and the compressed bit stream. readBody and writeBody move the 28 body bytes, with the detail
 * byte and sequence number passed in separately. decode and encode move the same fields through
 * caches held in the per-client ForwarderClientState, so both ends must process fields in the same
 * order against matching caches. FieldSet1 keys events on sendEvent, motionHint, root and
 * sameScreen, and encodes only the fields outside that key. The factory routes calls for the
 * MotionNotify code to the static methods here.
 */
package com.meldavex.rx.xprotocol.envelope.event;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.compressor.ResponseFieldSet;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINTERLOCATION;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawMotionNotifyEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class MotionNotifyEventEnvelope extends XEventEnvelope<RawMotionNotifyEvent> {
	/**
	 * Factory for the MotionNotify code; each method forwards to a static member of this class,
	 * reports a fixed size of 32, and reports that a sequence number is present.
	 */
	public static final IEventFactory<RawMotionNotifyEvent> factory = new IEventFactory<RawMotionNotifyEvent>() {

		@Override
		public EventCode getEventCode() {
			return EventCode.MotionNotify;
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
		public MotionNotifyEventEnvelope create(int serverCache, RawMotionNotifyEvent response) {
			return new MotionNotifyEventEnvelope(response, serverCache);
		}
		

		@Override
		public MotionNotifyEventEnvelope readBody(int serverCache, int clientCache, boolean sendEvent, byte detail,
				long sequenceNumber, XByteBuffer buffer) {
			return MotionNotifyEventEnvelope.readBody(serverCache, clientCache, sendEvent, detail, sequenceNumber, buffer);
		}

		@Override
		public MotionNotifyEventEnvelope decode(int serverCache, boolean sendEvent, long sequenceNumber,
				ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return MotionNotifyEventEnvelope.decode(serverCache, sendEvent, sequenceNumber, clientCache, buffer);
		}
	};
	/**
	 * Builds an envelope from separate field values without touching any buffer; the int
	 * clientCache is stored in the event in the slot that decode fills with the client state's
	 * index, and serverCache stays with the envelope.
	 */
	public static MotionNotifyEventEnvelope create(int serverCache, int clientCache,
			boolean sendEvent, long sequenceNumber,
			int motionHint, RawTIMESTAMP time,
			RawWINDOW root, RawPOINTERLOCATION data,
			int sameScreen) {
		RawMotionNotifyEvent response = new RawMotionNotifyEvent(clientCache, sendEvent, sequenceNumber, motionHint, time, root, data, sameScreen);
		return new MotionNotifyEventEnvelope(response, serverCache);
	}

	/**
	 * Reads the body in wire order: time, root, event window, child, four coordinates, the 16-bit
	 * mask, sameScreen and one pad byte, matching what writeBody writes.
	 */
	public static MotionNotifyEventEnvelope readBody(int serverCache, int clientCache,
			boolean sendEvent, byte detail,
			long sequenceNumber, XByteBuffer buffer) {
		// Masking widens the signed detail byte to 0..255, so a byte of -1 gives motionHint 255
		// rather than -1.
		int motionHint = detail & 0xff;
		int timestamp_int = buffer.getCARD32asInt();
		RawTIMESTAMP time = new RawTIMESTAMP(timestamp_int);

		int rootxid = buffer.getCARD32asInt();
		RawWINDOW root = new RawWINDOW(rootxid);

		int xideventWindow = buffer.getCARD32asInt();
		RawWINDOW eventWindow = new RawWINDOW(xideventWindow);

		int xidchild = buffer.getCARD32asInt();
		RawWINDOW child = new RawWINDOW(xidchild);

		int rootX = buffer.getINT16asInt();
		int rootY = buffer.getINT16asInt();
		int winX = buffer.getINT16asInt();
		int winY = buffer.getINT16asInt();
		int mask = buffer.getCARD16();
		RawPOINTERLOCATION data = new RawPOINTERLOCATION(eventWindow,
				child,
				rootX,
				rootY,
				winX,
				winY,
				mask);

		int sameScreen = buffer.getCARD8asInt();
		// The pad byte brings the body to 28 bytes: 16 for the four 32-bit values, 10 for the five
		// 16-bit values, one for sameScreen and this one.
		buffer.skipPAD8(1);
		RawMotionNotifyEvent response = new RawMotionNotifyEvent(clientCache, sendEvent, sequenceNumber, motionHint, time, root, data, sameScreen);
		return new MotionNotifyEventEnvelope(response, serverCache);
	}

	/**
	 * Writes fields in the order and widths readBody reads them; motionHint is not written because
	 * readBody takes it from the detail argument instead of the body.
	 */
	public static void writeBody(RawMotionNotifyEvent response, XByteBuffer buffer) {
		buffer.putCARD32asInt(response.time.value);

		buffer.putCARD32asInt(response.root.xid);

		buffer.putCARD32asInt(response.data.event.xid);
		buffer.putCARD32asInt(response.data.child.xid);

		buffer.putINT16asInt(response.data.rootX);
		buffer.putINT16asInt(response.data.rootY);
		buffer.putINT16asInt(response.data.winX);
		buffer.putINT16asInt(response.data.winY);
		buffer.putCARD16(response.data.mask);
		buffer.putCARD8asInt(response.sameScreen);
		buffer.putPAD8(1);
	}

	/**
	 * Mirrors encode step for step: each read here matches a write there in the same position and
	 * uses the same cache, so reordering either side misaligns every later field.
	 */
	public static MotionNotifyEventEnvelope decode(int serverCache, 
			boolean sendEvent, long sequenceNumber,
			ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// motionHint is sent as a plain 8-bit value with no cache.
		int motionHint = buffer.decodeCARD8asInt();
		// The timestamp goes through the timestamp cache in commonCache at the full 32 bits.
		int timestamp_int = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
		RawTIMESTAMP time = new RawTIMESTAMP(timestamp_int);
		
		/*
		 * Read the flag bit that selects the full 32 bit or the reduced 29 bit encoding for WINDOWS
		 */
		int rootxid = (buffer.readLowOrderNBits(1) == 1) ? 
			buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32):
			buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		RawWINDOW root = new RawWINDOW(rootxid);

		// Root, event and child all share windowCache, so the three ids must be decoded in the
		// same sequence the encoder used.
		int xideventWindow = (buffer.readLowOrderNBits(1) == 1) ? 
			buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32):
			buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		RawWINDOW eventWindow = new RawWINDOW(xideventWindow);

		int xidchild = (buffer.readLowOrderNBits(1) == 1) ? 
			buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32):
			buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		RawWINDOW child = new RawWINDOW(xidchild);

		// Each coordinate and the mask get their own short cache looked up by name; the second
		// argument, 2<<2, evaluates to 8, and encode must use the same name and value to reach the
		// matching cache.
		int rootX = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawMotionNotifyEvent.data.rootX", 2<<2), 16);
		int rootY = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawMotionNotifyEvent.data.rootY", 2<<2), 16);
		int winX = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawMotionNotifyEvent.data.winX", 2<<2), 16);
		int winY = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawMotionNotifyEvent.data.winY", 2<<2), 16);
		int mask = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawMotionNotifyEvent.data.mask", 2<<2), 16);
		RawPOINTERLOCATION data = new RawPOINTERLOCATION(eventWindow,
				child,
				rootX,
				rootY,
				winX,
				winY,
				mask);

		// sameScreen is decoded as an XBoolean enum value rather than as a raw byte.
		int sameScreen = buffer.decodeENUMasInt(XBoolean.class);
		// The client index comes from the client state, in the slot where readBody passes its int
		// clientCache.
		RawMotionNotifyEvent response = new RawMotionNotifyEvent(clientCache.index, sendEvent, sequenceNumber, motionHint, time, root, data, sameScreen);
		return new MotionNotifyEventEnvelope(response, serverCache);
	}

	/**
	 * Writes motionHint, timestamp, the three window ids, the coordinates, the mask and
	 * sameScreen, in the order decode reads them.
	 */
	public static void encode(RawMotionNotifyEvent response, ForwarderClientState clientCache, XEncodeBuffer buffer){
		buffer.encodeCARD8asInt(response.motionHint);
		buffer.encodeCARD32asInt(response.time.value, clientCache.responseCache.commonCache.timestampCache, 32);		

		// An id whose top three bits (mask 0xe0000000) are all clear fits in 29 bits, so flag 0
		// and a 29-bit code are written; for example 0x00400001 takes the short path, while
		// 0x20000001 has bit 29 set and takes the 32-bit path with flag 1.
		if((response.root.xid & 0xe0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 32);
		}else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 29);		
		}

		if((response.data.event.xid & 0xe0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(response.data.event.xid, clientCache.responseCache.windowCache, 32);
		}else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(response.data.event.xid, clientCache.responseCache.windowCache, 29);		
		}

		if((response.data.child.xid & 0xe0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(response.data.child.xid, clientCache.responseCache.windowCache, 32);
		}else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(response.data.child.xid, clientCache.responseCache.windowCache, 29);		
		}

		buffer.encodeINT16asInt(response.data.rootX, clientCache.responseCache.getShortCache("RawMotionNotifyEvent.data.rootX", 2<<2), 16);
		buffer.encodeINT16asInt(response.data.rootY, clientCache.responseCache.getShortCache("RawMotionNotifyEvent.data.rootY", 2<<2), 16);
		buffer.encodeINT16asInt(response.data.winX, clientCache.responseCache.getShortCache("RawMotionNotifyEvent.data.winX", 2<<2), 16);
		buffer.encodeINT16asInt(response.data.winY, clientCache.responseCache.getShortCache("RawMotionNotifyEvent.data.winY", 2<<2), 16);
		buffer.encodeCARD16(response.data.mask, clientCache.responseCache.getShortCache("RawMotionNotifyEvent.data.mask", 2<<2), 16);

		// Written last to match the last read in decode.
		buffer.encodeENUMasInt(response.sameScreen, XBoolean.class);
	}

	/**
	 * Constructor of MotionNotifyEventEnvelope.
	 */
	public MotionNotifyEventEnvelope(RawMotionNotifyEvent response, int serverCacheIndex) {
		super(response, serverCacheIndex);
	}

	/**
	 * Returns the fixed size.
	 * 
	 * @return int 32
	 */
	@Override
	public final int getFixedSize() {
		return 32;
	}

	@Override
	public final int getSize() {
		return getFixedSize();
	}

	@Override
	public final void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves 28 bytes: the fixed size of 32 less the four leading bytes that the body does
		// not cover.
		XByteBuffer buffer = output.need(28);
		writeBody(super.response, buffer);
	}
	
	@Override
	public final void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// requestCache is not used; only the client state's caches are needed.
		MotionNotifyEventEnvelope.encode(super.response, clientCache, buffer);
	}

	@Override
	public final ResponseFieldSet[] getFieldSets() {
		// Returns a new array holding one FieldSet1 built from this envelope's event.
		return new ResponseFieldSet[] { 
				new FieldSet1(this)
		};
	}

	/**
	 * MotionNotifyEvent.FieldSet1
	 * Groups events sharing sendEvent, motionHint, root and sameScreen.
	 * 
	 */
	public static final class FieldSet1 implements ResponseFieldSet<RawMotionNotifyEvent> {

		/**
		 * True if the SendEvent field is set to true.
		 */
		private final boolean sendEvent;

		/**
		 * Stores the value of the motionHint field.
		 */
		private final int motionHint;

		/**
		 * Stores the value of the root field.
		 */
		private final RawWINDOW root;

		/**
		 * Stores the value of the sameScreen field.
		 */
		private final int sameScreen;

		//
		// CONSTRUCTOR
		//

		public FieldSet1(XResponseEnvelope<RawMotionNotifyEvent> resp) {
			// Copies the four key fields from the event, so that equality and hashing depend on
			// them alone.
			RawMotionNotifyEvent event = resp.getResponse();

			this.sendEvent = event.isSendEvent();
			this.motionHint = event.motionHint;
			this.root = event.root;
			this.sameScreen = event.sameScreen;
		}

		//
		// Implements ResponseFieldSet
		//

		public EventCode getResponseCode() {
			return EventCode.MotionNotify;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		/**
		 * Encodes only the fields outside the key: timestamp, event window, child, coordinates and
		 * mask. motionHint, root and sameScreen are left out because decode rebuilds them from its
		 * own fields, as it also does for sendEvent.
		 */
		@Override
		public void encode(XResponseEnvelope<RawMotionNotifyEvent> resp, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer){
			RawMotionNotifyEvent response = resp.getResponse();
			int timestamp_int = response.time.value;
			int eventXid = response.data.event.xid;
			int childXid = response.data.child.xid;

			buffer.encodeCARD32asInt(timestamp_int, clientCache.responseCache.commonCache.timestampCache, 32);

			// Same 29/32-bit flag rule as the static encode; root is skipped, so only the event
			// and child ids pass through windowCache here.
			if((eventXid & 0xe0000000) != 0) {
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(eventXid, clientCache.responseCache.windowCache, 32);
			}else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(eventXid, clientCache.responseCache.windowCache, 29);
			}

			if((childXid & 0xe0000000) != 0) {
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(childXid, clientCache.responseCache.windowCache, 32);
			}else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(childXid, clientCache.responseCache.windowCache, 29);
			}

			buffer.encodeINT16asInt(response.data.rootX, clientCache.responseCache.getShortCache("RawMotionNotifyEvent.data.rootX", 2<<2), 16);
			buffer.encodeINT16asInt(response.data.rootY, clientCache.responseCache.getShortCache("RawMotionNotifyEvent.data.rootY", 2<<2), 16);
			buffer.encodeINT16asInt(response.data.winX, clientCache.responseCache.getShortCache("RawMotionNotifyEvent.data.winX", 2<<2), 16);
			buffer.encodeINT16asInt(response.data.winY, clientCache.responseCache.getShortCache("RawMotionNotifyEvent.data.winY", 2<<2), 16);
			buffer.encodeCARD16(response.data.mask, clientCache.responseCache.getShortCache("RawMotionNotifyEvent.data.mask", 2<<2), 16);
		}

		/**
		 * Reads fields in the order the field-set encode wrote them, then fills sendEvent,
		 * motionHint, root and sameScreen from this instance. It must therefore be called on a
		 * field set equal to the one used when encoding.
		 */
		@Override
		public XResponseEnvelope<RawMotionNotifyEvent> decode(int serverCache, 
				long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer){
			int timestamp_int = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
			RawTIMESTAMP time = new RawTIMESTAMP(timestamp_int);

			int xideventWindow = (buffer.readLowOrderNBits(1) == 1) ? 
					buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32):
						buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
			RawWINDOW eventWindow = new RawWINDOW(xideventWindow);

			int xidchild = (buffer.readLowOrderNBits(1) == 1) ? 
					buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32):
						buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
			RawWINDOW child = new RawWINDOW(xidchild);

			int rootX = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawMotionNotifyEvent.data.rootX", 2<<2), 16);
			int rootY = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawMotionNotifyEvent.data.rootY", 2<<2), 16);
			int winX = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawMotionNotifyEvent.data.winX", 2<<2), 16);
			int winY = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawMotionNotifyEvent.data.winY", 2<<2), 16);
			int mask = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawMotionNotifyEvent.data.mask", 2<<2), 16);
			RawPOINTERLOCATION data = new RawPOINTERLOCATION(eventWindow,
					child,
					rootX,
					rootY,
					winX,
					winY,
					mask);

			RawMotionNotifyEvent response = new RawMotionNotifyEvent(clientCache.index, sendEvent, sequenceNumber, motionHint, time, root, data, sameScreen);
			return new MotionNotifyEventEnvelope(response, serverCache);
		}

		@Override
		public int hashCode() {
			// Starts from the response code's ordinal and folds in, with multiplier 31, the same
			// four fields that equals compares, so equal field sets hash equally.
			int result = getResponseCode().ordinal();
			result = 31 * result + (this.sendEvent ? 1 : 0);
			result = 31 * result + this.motionHint;
			result = 31 * result + this.root.hashCode();
			result = 31 * result + this.sameScreen;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			// The exact class comparison means only another FieldSet1 can be equal.
			if (obj == null || getClass() != obj.getClass())
				return false;

			FieldSet1 that = (FieldSet1) obj;

			if (this.sendEvent != that.sendEvent) return false;
			if (this.motionHint != that.motionHint) return false;
			if (!this.root.equals(that.root)) return false;
			if (this.sameScreen != that.sameScreen) return false;

			return true;
		}

		@Override
		public String toString() {
			return "MotionNotifyEventEnvelope.FieldSet1[motionHint, root, sameScreen]";
		}
	}
}
