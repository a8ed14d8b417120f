/*
 * Wraps a create-atom pseudo event, which holds a length and an atom name, and converts it between
 * objects, a plain byte form and a compressed form. The length is carried as a CARD8 value, so it
 * is limited to 0 through 255. Both forms write the length first and then the name, and the
 * readers take that many characters of name. The class is marked @Historical. Its factory answers
 * to the CreateAtom event code, reports a fixed size of 0 because the size depends on the name,
 * and delegates to the static methods here.
 */
package com.meldavex.rx.xprotocol.envelope.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawCreateAtomEvent_3_0_3;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

@Historical
public final class PseudoCreateAtomEventEnvelope_3_0_3 extends XEventEnvelope<PseudoRawCreateAtomEvent_3_0_3> {
	/**
	 * For a name of n characters the size is 6 + n + pad(n). It is computed from atomName rather
	 * than the length field, so a length that differs from the name's count would no longer
	 * describe the buffer request that writeBody makes.
	 */
	public static int getSize(final PseudoRawCreateAtomEvent_3_0_3 event) {
		int size = 6;
		
		size += event.atomName.length();						// atomName
		size += XByteBuffer.pad(event.atomName.length());		// pad
		
		return size;
	}
	
	public static PseudoCreateAtomEventEnvelope_3_0_3 create(final int serverIndex, final int length, final String atomName) {
		final PseudoRawCreateAtomEvent_3_0_3 event = new PseudoRawCreateAtomEvent_3_0_3(length, atomName);
		return new PseudoCreateAtomEventEnvelope_3_0_3(event, serverIndex);
	}
	
	public static PseudoCreateAtomEventEnvelope_3_0_3 readBody(final int serverIndex, final XByteBuffer buffer) {
		// One length byte, then that many characters; the true flag pairs with putSTRING8 in
		// writeBody.
		final int length = buffer.getCARD8asInt();
		final String atomName = buffer.getSTRING8(length, true);
		
		final PseudoRawCreateAtomEvent_3_0_3 event = new PseudoRawCreateAtomEvent_3_0_3(length, atomName);
		return new PseudoCreateAtomEventEnvelope_3_0_3(event, serverIndex);
	}
	
	public static void writeBody(final PseudoRawCreateAtomEvent_3_0_3 event, final XByteBuffer buffer) {
		// Written as a CARD8, paired with getCARD8asInt in readBody, so the length must fit in
		// that range.
		buffer.putCARD8asInt(event.length);
		buffer.putSTRING8(event.atomName, true);
	}
	
	public static PseudoCreateAtomEventEnvelope_3_0_3 decode(final int serverIndex, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
		// The length is decoded before the string because decodeString needs it as the count.
		final int length = buffer.decodeCARD8asInt();
		final String atomName = buffer.decodeString(length);
		
		final PseudoRawCreateAtomEvent_3_0_3 event = new PseudoRawCreateAtomEvent_3_0_3(length, atomName);
		return new PseudoCreateAtomEventEnvelope_3_0_3(event, serverIndex);
	}
	
	public static void encode(final PseudoRawCreateAtomEvent_3_0_3 event, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		buffer.encodeCARD8asInt(event.length);
		buffer.encodeString(event.atomName);
	}
	
	public static final IEventFactory<PseudoRawCreateAtomEvent_3_0_3> factory = new IEventFactory<PseudoRawCreateAtomEvent_3_0_3>() {
		@Override
		public EventCode getEventCode() {
			return EventCode.CreateAtom;
		}
		
		@Override
		public boolean hasSequenceNumber() {
			return false;
		}
		
		@Override
		public int getFixedSize() {
			return 0;
		}
		
		@Override
		public PseudoCreateAtomEventEnvelope_3_0_3 create(final int serverIndex, final PseudoRawCreateAtomEvent_3_0_3 event) {
			return new PseudoCreateAtomEventEnvelope_3_0_3(event, serverIndex);
		}
		
		// Only serverIndex and buffer are used; every header argument the factory receives is
		// ignored.
		@Override
		public PseudoCreateAtomEventEnvelope_3_0_3 readBody(final int serverIndex, final int clientIndex, final boolean sendEvent, final byte detail, final long sequenceNumber, final XByteBuffer buffer) {
			return PseudoCreateAtomEventEnvelope_3_0_3.readBody(serverIndex, buffer);
		}
		
		@Override
		public PseudoCreateAtomEventEnvelope_3_0_3 decode(final int serverIndex, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
			return PseudoCreateAtomEventEnvelope_3_0_3.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
		}
	};
	
	public PseudoCreateAtomEventEnvelope_3_0_3(final PseudoRawCreateAtomEvent_3_0_3 response, final int serverIndex) {
		super(response, serverIndex);
	}
	
	@Override
	public boolean hasSequenceNumber() {
		return false;
	}
	
	@Override
	public int getFixedSize() {
		return 0;
	}
	
	@Override
	public int getSize() {
		return getSize(this.response);
	}
	
	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> out) {
		// Subtracting 5 from 6 + n + pad(n) leaves 1 + n + pad(n): one byte for the length plus
		// the padded name.
		final int fixedSize = getSize(this.response) - 5;
		
		final XByteBuffer buffer = out.need(fixedSize);
		writeBody(response, buffer);
	}
	
	@Override
	public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		encode(response, clientCache, buffer);
	}
}
