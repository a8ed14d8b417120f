/*
 * Translates NoExpose events between the raw 32-byte layout and the compressed bit stream.
 * readBody and writeBody handle the 28 body bytes: a drawable id, a 16-bit minor opcode, an 8-bit
 * major opcode and 21 pad bytes. decode and encode send the drawable id through the client's
 * drawable cache and send the two opcodes without a cache. The factory maps the NoExpose code to
 * these methods.
 */
package com.meldavex.rx.xprotocol.envelope.event;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.event.RawNoExposeEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class NoExposeEventEnvelope extends XEventEnvelope<RawNoExposeEvent> {
	/**
	 * Factory for the NoExpose code; it reports a sequence number present and a fixed size of 32.
	 */
	public static final IEventFactory<RawNoExposeEvent> factory = new IEventFactory<RawNoExposeEvent>() {

		@Override
		public EventCode getEventCode() {
			return EventCode.NoExpose;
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
		public NoExposeEventEnvelope create(int serverCache, RawNoExposeEvent response) {
			return new NoExposeEventEnvelope(response, serverCache);
		}

		@Override
		public NoExposeEventEnvelope readBody(int serverCache, int clientCache, boolean sendEvent, byte detail,
				long sequenceNumber, XByteBuffer buffer) {
			// The static readBody takes no detail argument, so the detail byte passed in here is
			// discarded.
			return NoExposeEventEnvelope.readBody(serverCache, clientCache, sendEvent, sequenceNumber, buffer);
		}

		@Override
		public NoExposeEventEnvelope decode(int serverCache, boolean sendEvent, long sequenceNumber,
				ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return NoExposeEventEnvelope.decode(serverCache, sendEvent, sequenceNumber, clientCache, buffer);
		}
	};
	/**
	 * Builds an envelope from separate values without any buffer; the int clientCache is stored in
	 * the event, and serverCache stays with the envelope.
	 */
	public static NoExposeEventEnvelope create(int serverCache, int clientCache,
			boolean sendEvent, long sequenceNumber,
			RawDRAWABLE drawableID, 
			int minorOpCode, 
			int majorOpCode) {
		RawNoExposeEvent response = new RawNoExposeEvent(clientCache, sendEvent, sequenceNumber, drawableID,minorOpCode, majorOpCode);
		return new NoExposeEventEnvelope(response, serverCache);
	}

	public static NoExposeEventEnvelope readBody(int serverCache, int clientCache,
			boolean sendEvent, 
			long sequenceNumber, XByteBuffer buffer) {
		int xid = buffer.getCARD32asInt();
		RawDRAWABLE drawableID = new RawDRAWABLE(xid);
		int minorOpCode = buffer.getCARD16();
		int majorOpCode = buffer.getCARD8asInt();
		// The 21 pad bytes follow the 7 bytes read, filling the 28-byte body.
		buffer.skipPAD8(21);
		RawNoExposeEvent response = new RawNoExposeEvent(clientCache, sendEvent, sequenceNumber, drawableID,minorOpCode, majorOpCode);
		return new NoExposeEventEnvelope(response, serverCache);
	}

	/**
	 * Mirrors readBody field for field, including the 21 pad bytes, so the 28 bytes reserved by
	 * the instance writeBody are filled exactly.
	 */
	public static void writeBody(RawNoExposeEvent response, XByteBuffer buffer) {
		buffer.putCARD32asInt(response.drawableID.xid);
		buffer.putCARD16(response.minorOpCode);
		buffer.putCARD8asInt(response.majorOpCode);
		buffer.putPAD8(21);
	}

	/**
	 * Reads in the order encode writes: flag bit, drawable id, minor opcode, major opcode. Pad
	 * bytes are not part of the compressed stream.
	 */
	public static NoExposeEventEnvelope decode(int serverCache, 
			boolean sendEvent, long sequenceNumber,
			ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// Flag 1 means the encoder saw a drawable id with one of the top three bits set and sent
		// 32 bits; flag 0 means it sent 29 bits.
		int xid = (buffer.readLowOrderNBits(1) == 1) ? 
			buffer.decodeCARD32asInt(clientCache.responseCache.drawableCache, 32):
			buffer.decodeCARD32asInt(clientCache.responseCache.drawableCache, 29);

		RawDRAWABLE drawableID = new RawDRAWABLE(xid);
		int minorOpCode = buffer.decodeCARD16();
		int majorOpCode = buffer.decodeCARD8asInt();
		// The client index comes from the client state rather than from an int argument as in
		// readBody.
		RawNoExposeEvent response = new RawNoExposeEvent(clientCache.index, sendEvent, sequenceNumber, drawableID,minorOpCode, majorOpCode);
		return new NoExposeEventEnvelope(response, serverCache);
	}

	public static void encode(RawNoExposeEvent response, ForwarderClientState clientCache, XEncodeBuffer buffer){
		
		// Example: id 0x01a00003 has the top three bits clear, giving flag 0 and a 29-bit code;
		// any id from 0x20000000 upward, read as unsigned, sets one of those bits and gives flag 1
		// with 32 bits.
		if((response.drawableID.xid & 0xe0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(response.drawableID.xid, clientCache.responseCache.drawableCache, 32);
		}else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(response.drawableID.xid, clientCache.responseCache.drawableCache, 29);		
		}
		
		// The opcodes go without a cache, minor before major, as decode expects.
		buffer.encodeCARD16(response.minorOpCode);
		buffer.encodeCARD8asInt(response.majorOpCode);
	}

	/**
	 * NoExposeEventEnvelope.
	 */
	public NoExposeEventEnvelope(RawNoExposeEvent response, int serverCacheIndex) {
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
		// 28 is the fixed size of 32 minus the four leading bytes the body does not write.
		XByteBuffer buffer = output.need(28);
		writeBody(super.response, buffer);
	}
	
	@Override
	public final void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// requestCache is unused; only the client state's drawable cache is needed.
		NoExposeEventEnvelope.encode(super.response, clientCache, buffer);
	}
}
