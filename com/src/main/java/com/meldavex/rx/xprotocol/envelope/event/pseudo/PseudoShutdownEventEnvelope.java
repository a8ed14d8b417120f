/*
 * Carries a shutdown pseudo event whose payload is an RXMsg reason, and converts it to and from
 * two wire forms: a plain byte-buffer form read by readBody and written by writeBody, and a
 * compressed form read by decode and written by encode. The static factory sends incoming data to
 * these static readers, and create builds envelopes around events made locally. In both forms the
 * reason travels as a length followed by its serialized bytes, and only the plain form pads those
 * bytes to a four-byte boundary. The serialized bytes are kept on the envelope, either taken from
 * the wire or produced once on demand, so size computation and output always use the same array.
 */
package com.meldavex.rx.xprotocol.envelope.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.messages.RXMsg;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawShutdownEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * Envelope class for transporting the PseudoRawShutdownEvent event.
 */
public final class PseudoShutdownEventEnvelope extends XEventEnvelope<PseudoRawShutdownEvent> {

	/**
	 * Describes the event to callers: no sequence number and no fixed body, because the whole body
	 * is the variable-length reason; create, readBody and decode forward to the static methods of
	 * the same shape.
	 */
	public static final IEventFactory<PseudoRawShutdownEvent> factory = new IEventFactory<PseudoRawShutdownEvent>() {

		@Override
		public EventCode getEventCode() {
			return EventCode.Shutdown;
		}

		@Override
		public boolean hasSequenceNumber() {
			return false;
		}

		@Override
		public int getFixedSize() {
			// this is only the fixed size of the body
			return 0;
		}

		@Override
		public PseudoShutdownEventEnvelope create(int srcServerIndex, PseudoRawShutdownEvent event) {
			return new PseudoShutdownEventEnvelope(event, srcServerIndex); 
		}

		@Override
		public PseudoShutdownEventEnvelope readBody(int srcServerIndex, int srcClientIndex, boolean sentEvent, byte detail,
				long requestIndex, XByteBuffer nb) {
			return PseudoShutdownEventEnvelope.readBody(srcServerIndex, nb);
		}

		@Override
		public PseudoShutdownEventEnvelope decode(int srcServerIndex, boolean sentEvent, long requestIndex,
				ForwarderClientState srcClientState, XDecodeBuffer buf) {
			return PseudoShutdownEventEnvelope.decode(srcServerIndex, sentEvent, requestIndex, srcClientState, buf);
		}
		
	};
	
	
	/**
	 * Computes the size of this event as would get encoded if created from a PseudoRawShutdownEvent unmarshalled off the
	 * wire by putting all the bits on a byte buffer.
	 */
	public static int getSize(PseudoRawShutdownEvent event, byte[] serializedReason) {
		// Starts from the 5 bytes that the instance writeBody subtracts again to get the body
		// size, then adds a 4-byte length word, the reason bytes and their padding; for example an
		// 8-byte reason gives 5 + 4 + 8 plus XByteBuffer.pad(8).
		int result = 5;
		
		// length of the serialized reason
		result += 4 + serializedReason.length;

		
		// The padding added here must agree with putPad(length, 4) in writeBody, or the space
		// reserved for the body will not match the bytes written.
		result += XByteBuffer.pad(serializedReason.length);
		
		return result;
	}
	
	/**
	 * Creates a new instance of a PseudoShutdownEventEnvelope from scratch.
	 */
	public static PseudoShutdownEventEnvelope create(int srcServerIndex, RXMsg reason) {
		PseudoRawShutdownEvent event = new PseudoRawShutdownEvent(reason);
		return new PseudoShutdownEventEnvelope(event, null, srcServerIndex);	
	}
	
	/**
	 * Decodes the request body off the network and constructs a whole envelope around it.
	 * This method is called when the envelope class for this event is being created
	 * from bytes received off the wire.
	 */
	public static PseudoShutdownEventEnvelope readBody(int srcServerIndex, XByteBuffer nb) {
		// the serialized reason is kept in the envelope so it can be written out again as is
		int length = (int)nb.getCARD32();
		// The length is an unsigned CARD32 cast to int; a value above Integer.MAX_VALUE becomes
		// negative, and this allocation then throws NegativeArraySizeException.
		byte[] serializedReason = new byte[length];
		nb.get(serializedReason);
		// Uses the same flag, true, that getSerializedReason passes to serialize, so both
		// directions agree on the format.
		RXMsg reason = (RXMsg)CompressionUtility.deserialize(serializedReason, true);
		// Skipping the padding after the bytes leaves the buffer at the next item, mirroring
		// putPad in writeBody.
		nb.skipPad(length, 4);

		// create the genuine xevent
		PseudoRawShutdownEvent event = new PseudoRawShutdownEvent(reason);
		return new PseudoShutdownEventEnvelope(event, serializedReason, srcServerIndex);	
	}

	/**
	 * Writes the body in the exact order readBody consumes it: length word, raw reason bytes, then
	 * padding up to a four-byte boundary.
	 */
	public static void writeBody(PseudoRawShutdownEvent event, XByteBuffer nb, byte[] serializedReason) {
		nb.putCARD32(serializedReason.length);
		nb.put(serializedReason);
		nb.putPad(serializedReason.length, 4);	
	}

	public static PseudoShutdownEventEnvelope decode(int srcServerIndex, boolean sentEvent, long requestIndex,
			ForwarderClientState srcClientState, XDecodeBuffer buf) {

		// The compressed form carries only the length and the bytes, with no padding, and must
		// stay in step with encode.
		int sz = buf.decodeCARD32asInt(32, 8);
		byte[] serializedReason = buf.decodeLISTofINT8(sz);

		RXMsg reason = (RXMsg)CompressionUtility.deserialize(serializedReason, true);
		
		PseudoRawShutdownEvent event = new PseudoRawShutdownEvent(reason);
		return new PseudoShutdownEventEnvelope(event, serializedReason, srcServerIndex);
	}

	/**
	 * Mirrors decode field for field; dstClienCache is not consulted because the body has no
	 * cached fields.
	 */
	public static void encode(PseudoRawShutdownEvent event, ForwarderClientState dstClienCache, XEncodeBuffer buf,
			byte[] serializedReason) {

		buf.encodeCARD32asInt(serializedReason.length, 32, 8);
		buf.encodeLISTofINT8(serializedReason);
	}
	
	/**
	 * Raw serialized reason; null until the wire readers hand it in or getSerializedReason fills
	 * it on first use.
	 */
	private byte[] serializedReason = null;
	
	/**
	 * Creates an new envelope for an event to be later sent out on the wire.
	 */
	public PseudoShutdownEventEnvelope(PseudoRawShutdownEvent response, int srcServerIndex) {
		// Leaves serializedReason null so it is produced from the event's reason the first time it
		// is needed.
		super(response, srcServerIndex);
	}
	
	/**
	 * Creates a new envelope around the xevent that contains its parsed reason as well as the 
	 * raw serialized reason.
	 */
	public PseudoShutdownEventEnvelope(PseudoRawShutdownEvent response, byte[] serializedReason, int srcServerIndex) {
		super(response, srcServerIndex);
		this.serializedReason = serializedReason;
	}
	
	@Override
	public boolean hasSequenceNumber() {
		return false;
	}

	@Override
	public int getFixedSize() {
		// this is only the fixed portion of the body
		return 0;
	}

	@Override
	public int getSize() {
		return getSize(response, getSerializedReason());
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> nb) {
		byte[] serializedReason = getSerializedReason();
		// Removes the 5 bytes that getSize counts but the body does not write, so need reserves
		// exactly the length word, the reason bytes and the padding.
		int xsize = getSize(response, serializedReason) - 5;
		
        XByteBuffer buf = nb.need(xsize);
        writeBody(response, buf, serializedReason);
	}

	@Override
	public void encode(SequenceNumberQueueEntry srcRequestState, ForwarderClientState dstClienCache, XEncodeBuffer buf) {
		byte[] serializedReason = getSerializedReason();
		PseudoShutdownEventEnvelope.encode(response, dstClienCache, buf, serializedReason);
	}

	/**
	 * Gets the serialized reason that will be sent to the client along with this shutdown
	 * event.
	 */
	private synchronized byte[] getSerializedReason() {
		// Serializing once and caching the result means getSize, writeBody and encode all see the
		// same array, so the computed size matches what is written; the method is synchronized so
		// concurrent first calls do not race on the field.
		if(this.serializedReason == null) {
			this.serializedReason = CompressionUtility.serialize(response.reason, true).getBuf();		
		}
		return this.serializedReason;
	}
}
