/*
 * Wraps a create-atom pseudo event, which holds a length and an atom name, in an event envelope
 * and converts it between objects, a plain byte form and a compressed form. Both forms write the
 * length first and then the name, and the readers use that length to know how many characters of
 * name to take. Because the name varies, the factory reports a fixed size of 0. The real size is
 * computed for each event by getSize, which writeBody also uses to size its buffer request.
 */
package com.meldavex.rx.xprotocol.envelope.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawCreateAtomEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class PseudoCreateAtomEventEnvelope extends XEventEnvelope<PseudoRawCreateAtomEvent> {
	/**
	 * For a name of n characters the total is 7 + n + pad(n). The count comes from atomName, not
	 * from the length field, so the two must agree for the written length to describe the bytes
	 * that follow.
	 */
	public static int getSize(final PseudoRawCreateAtomEvent event) {
		int size = 7;
		
		size += event.atomName.length();						// atomName
		size += XByteBuffer.pad(event.atomName.length());		// pad
		
		return size;
	}
	
	public static PseudoCreateAtomEventEnvelope create(final int serverIndex, final int length, final String atomName) {
		final PseudoRawCreateAtomEvent event = new PseudoRawCreateAtomEvent(length, atomName);
		return new PseudoCreateAtomEventEnvelope(event, serverIndex);
	}
	
	public static PseudoCreateAtomEventEnvelope readBody(final int serverIndex, final XByteBuffer buffer) {
		final int length = buffer.getCARD16();
		// The length just read bounds the string; the true flag matches the one writeBody passes
		// to putSTRING8.
		final String atomName = buffer.getSTRING8(length, true);
		
		final PseudoRawCreateAtomEvent event = new PseudoRawCreateAtomEvent(length, atomName);
		return new PseudoCreateAtomEventEnvelope(event, serverIndex);
	}
	
	public static void writeBody(final PseudoRawCreateAtomEvent event, final XByteBuffer buffer) {
		buffer.putCARD16(event.length);
		buffer.putSTRING8(event.atomName, true);
	}
	
	public static PseudoCreateAtomEventEnvelope decode(final int serverIndex, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
		final int length = buffer.decodeCARD16();
		// The length must be decoded before the string, since it gives decodeString its count.
		final String atomName = buffer.decodeString(length);
		
		final PseudoRawCreateAtomEvent event = new PseudoRawCreateAtomEvent(length, atomName);
		return new PseudoCreateAtomEventEnvelope(event, serverIndex);
	}
	
	public static void encode(final PseudoRawCreateAtomEvent event, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		buffer.encodeCARD16(event.length);
		buffer.encodeString(event.atomName);
	}
	
	public static final IEventFactory<PseudoRawCreateAtomEvent> factory = new IEventFactory<PseudoRawCreateAtomEvent>() {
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
		public PseudoCreateAtomEventEnvelope create(final int serverIndex, final PseudoRawCreateAtomEvent event) {
			return new PseudoCreateAtomEventEnvelope(event, serverIndex);
		}
		
		@Override
		public PseudoCreateAtomEventEnvelope readBody(final int serverIndex, final int clientIndex, final boolean sendEvent, final byte detail, final long sequenceNumber, final XByteBuffer buffer) {
			return PseudoCreateAtomEventEnvelope.readBody(serverIndex, buffer);
		}
		
		@Override
		public PseudoCreateAtomEventEnvelope decode(final int serverIndex, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
			return PseudoCreateAtomEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
		}
	};
	
	public PseudoCreateAtomEventEnvelope(final PseudoRawCreateAtomEvent response, final int serverIndex) {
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
		// Subtracting 5 from 7 + n + pad(n) leaves 2 + n + pad(n): two bytes for the CARD16 length
		// plus the padded name.
		final int fixedSize = getSize(this.response) - 5;
		
		final XByteBuffer buffer = out.need(fixedSize);
		writeBody(response, buffer);
	}
	
	@Override
	public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		encode(response, clientCache, buffer);
	}
}
