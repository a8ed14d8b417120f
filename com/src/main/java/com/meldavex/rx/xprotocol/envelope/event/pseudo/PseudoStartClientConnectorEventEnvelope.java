/*
 * Carries the pseudo event that starts a client connector, holding four flag values, a display
 * number and an array of OpCode extensions, and moves it through a plain byte-buffer form and a
 * compressed form. The scalar fields go out in a fixed order, followed by the extensions
 * serialized into a byte array and sent as a length and the bytes, padded to four bytes only in
 * the plain form. The factory routes incoming data to the static readBody and decode, while local
 * code uses create. The serialized extensions are kept on the envelope, taken from the wire or
 * produced once on demand, so size and output stay consistent.
 */
package com.meldavex.rx.xprotocol.envelope.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawStartClientConnectorEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope class for transporting the PseudoRawStartClientConnectorEvent event.
 */
public final class PseudoStartClientConnectorEventEnvelope extends XEventEnvelope<PseudoRawStartClientConnectorEvent> {

	/**
	 * Declares no sequence number and a fixed body size of 0, since the body's length depends on
	 * the serialized extensions.
	 */
	public static final IEventFactory<PseudoRawStartClientConnectorEvent> factory = new IEventFactory<PseudoRawStartClientConnectorEvent>() {

		@Override
		public EventCode getEventCode() {
			return EventCode.StartClientConnector;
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
		public PseudoStartClientConnectorEventEnvelope create(int srcServerIndex, PseudoRawStartClientConnectorEvent event) {
			return new PseudoStartClientConnectorEventEnvelope(event, srcServerIndex); 
		}

		@Override
		public PseudoStartClientConnectorEventEnvelope readBody(int srcServerIndex, int srcClientIndex, boolean sentEvent, byte detail,
				long requestIndex, XByteBuffer nb) {
			return PseudoStartClientConnectorEventEnvelope.readBody(srcServerIndex, nb);
		}

		@Override
		public PseudoStartClientConnectorEventEnvelope decode(int srcServerIndex, boolean sentEvent, long requestIndex,
				ForwarderClientState srcClientState, XDecodeBuffer buf) {
			return PseudoStartClientConnectorEventEnvelope.decode(srcServerIndex, sentEvent, requestIndex, srcClientState, buf);
		}
		
	};
	
	
	/**
	 * Computes the size of this event as would get encoded if created from a PseudoRawStartClientConnectorEvent unmarshalled off the
	 * wire by putting all the bits on a byte buffer.
	 */
	public static int getSize(PseudoRawStartClientConnectorEvent event, byte[] serializedExtensions) {
		// Starts from the 5 bytes that the instance writeBody subtracts again, then adds the fixed
		// members writeBody emits: four CARD8 values and one INT32, 4 × 1 + 4 = 8.
		int result = 5;
		
		// all the fixed members
		result += 8;
		
		// length of the extensions list
		result += 4 + serializedExtensions.length;

		
		// The padding must agree with putPad(length, 4) in writeBody; for example 20 extension
		// bytes give 5 + 8 + 4 + 20 plus XByteBuffer.pad(20).
		result += XByteBuffer.pad(serializedExtensions.length);
		
		return result;
	}
	
	/**
	 * Creates a new instance of a PseudoStartClientConnectorEventEnvelope from scratch.
	 */
	public static PseudoStartClientConnectorEventEnvelope create(int srcServerIndex, int allowRemoteConnections,
			int displayNumber, int fixedDisplayNumber, int userAuthEnabled, int logNetworkActivity, OpCode[] extensions) {
		// Passes a null byte array so the extensions are serialized on first use by getSize,
		// writeBody or encode.
		PseudoRawStartClientConnectorEvent event = new PseudoRawStartClientConnectorEvent(allowRemoteConnections,
				displayNumber, fixedDisplayNumber, userAuthEnabled, logNetworkActivity, extensions);
		return new PseudoStartClientConnectorEventEnvelope(event, null, srcServerIndex);	
	}
	
	/**
	 * Decodes the request body off the network and constructs a whole envelope around it.
	 * This method is called when the envelope class for this event is being created
	 * from bytes received off the wire.
	 */
	public static PseudoStartClientConnectorEventEnvelope readBody(int srcServerIndex, XByteBuffer nb) {
		// the serialized extensions are kept in the envelope so they can be written out again as is
		int allowRemoteConnections = nb.getCARD8asInt();
		// The fields are read in the same order writeBody puts them: a CARD8, the INT32 display
		// number, then three more CARD8 values.
		int displayNumber = nb.getINT32();
		int fixedDisplayNumber = nb.getCARD8asInt();
		int userAuthEnabled = nb.getCARD8asInt();
		int logNetworkActivity = nb.getCARD8asInt();
		
		// A CARD32 length above Integer.MAX_VALUE turns negative in the cast, and the allocation
		// below then throws NegativeArraySizeException.
		int length = (int)nb.getCARD32();
		byte[] serializedExtensions = new byte[length];
		nb.get(serializedExtensions);
		// Uses the same flag, false, that getSerializedExtensions passes to serialize; the cast
		// throws ClassCastException if the payload is not an OpCode array.
		OpCode[] extensions = (OpCode[])CompressionUtility.deserialize(serializedExtensions, false);
		// Skips the padding so the buffer ends at the next item, matching putPad in writeBody.
		nb.skipPad(length, 4);


		// create the genuine xevent
		PseudoRawStartClientConnectorEvent event = new PseudoRawStartClientConnectorEvent(allowRemoteConnections, displayNumber,
				fixedDisplayNumber, userAuthEnabled, logNetworkActivity, extensions);
		return new PseudoStartClientConnectorEventEnvelope(event, serializedExtensions, srcServerIndex);	
	}

	/**
	 * Writes the exact layout readBody expects; changing the order or width of a field here needs
	 * the same change in readBody and in getSize.
	 */
	public static void writeBody(PseudoRawStartClientConnectorEvent event, XByteBuffer nb, byte[] serializedExtensions) {
		nb.putCARD8asInt(event.allowRemoteConnections);
		nb.putINT32(event.displayNumber);
		nb.putCARD8asInt(event.fixedDisplayNumber);
		nb.putCARD8asInt(event.userAuthEnabled);
		nb.putCARD8asInt(event.logNetworkActivity);
		
		nb.putCARD32(serializedExtensions.length);
		nb.put(serializedExtensions);
		nb.putPad(serializedExtensions.length, 4);		
	}

	/**
	 * The compressed layout keeps the plain field order, but the four flags are decoded as
	 * XBoolean enums and no padding follows the extension bytes.
	 */
	public static PseudoStartClientConnectorEventEnvelope decode(int srcServerIndex, boolean sentEvent, long requestIndex,
			ForwarderClientState srcClientState, XDecodeBuffer buf) {

		int allowRemoteConnections = buf.decodeENUMasInt(XBoolean.class);
		int displayNumber = buf.decodeINT32();
		int fixedDisplayNumber = buf.decodeENUMasInt(XBoolean.class);
		int userAuthEnabled = buf.decodeENUMasInt(XBoolean.class);
		int logNetworkActivity = buf.decodeENUMasInt(XBoolean.class);
		
		int sz = buf.decodeCARD32asInt(32, 8);
		byte[] serializedExtensions = buf.decodeLISTofINT8(sz);

		OpCode[] extensions = (OpCode[])CompressionUtility.deserialize(serializedExtensions, false);

		PseudoRawStartClientConnectorEvent event = new PseudoRawStartClientConnectorEvent(allowRemoteConnections, displayNumber,
				fixedDisplayNumber, userAuthEnabled, logNetworkActivity, extensions);
		return new PseudoStartClientConnectorEventEnvelope(event, serializedExtensions, srcServerIndex);
	}

	/**
	 * Must emit fields in the order decode reads them; dstClienCache is not consulted.
	 */
	public static void encode(PseudoRawStartClientConnectorEvent event, ForwarderClientState dstClienCache, XEncodeBuffer buf,
			byte[] serializedExtensions) {

		buf.encodeENUMasInt(event.allowRemoteConnections, XBoolean.class);
		buf.encodeINT32(event.displayNumber);
		buf.encodeENUMasInt(event.fixedDisplayNumber, XBoolean.class);
		buf.encodeENUMasInt(event.userAuthEnabled, XBoolean.class);
		buf.encodeENUMasInt(event.logNetworkActivity, XBoolean.class);
		
		buf.encodeCARD32asInt(serializedExtensions.length, 32, 8);
		buf.encodeLISTofINT8(serializedExtensions);
	}
	
	/**
	 * Raw serialized extensions; null until the wire readers supply them or
	 * getSerializedExtensions fills them on first use.
	 */
	private byte[] serializedExtensions = null;
	
	/**
	 * Creates an new envelope for an event to be later sent out on the wire.
	 */
	public PseudoStartClientConnectorEventEnvelope(PseudoRawStartClientConnectorEvent response, int srcServerIndex) {
		// Leaves serializedExtensions null so it is built from response.extensions on first use.
		super(response, srcServerIndex);
	}
	
	/**
	 * Creates a new envelope around the xevent that contains its parsed extensions as well as the 
	 * raw serialized extensions.
	 */
	public PseudoStartClientConnectorEventEnvelope(PseudoRawStartClientConnectorEvent response, byte[] serializedExtensions, int srcServerIndex) {
		super(response, srcServerIndex);
		this.serializedExtensions = serializedExtensions;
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
		return getSize(response, getSerializedExtensions());
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> nb) {
		byte[] serializedExtensions = getSerializedExtensions();
		// Removes the 5 bytes that getSize counts but the body does not write, so need reserves
		// the 8 fixed bytes, the 4-byte length, the extension bytes and their padding.
		int xsize = getSize(response, serializedExtensions) - 5;
		
        XByteBuffer buf = nb.need(xsize);
        writeBody(response, buf, serializedExtensions);
	}

	@Override
	public void encode(SequenceNumberQueueEntry srcRequestState, ForwarderClientState dstClienCache, XEncodeBuffer buf) {
		byte[] serializedExtensions = getSerializedExtensions();
		PseudoStartClientConnectorEventEnvelope.encode(response, dstClienCache, buf, serializedExtensions);
	}

	/**
	 * Gets the serialized extensions that will be sent to the client along with this start client connector
	 * event.
	 */
	private synchronized byte[] getSerializedExtensions() {
		// Caching the first serialization makes getSize, writeBody and encode agree on one array;
		// the method is synchronized so concurrent first calls share it rather than racing on the
		// field.
		if(this.serializedExtensions == null) {
			this.serializedExtensions = CompressionUtility.serialize(response.extensions, false).getBuf();		
		}
		return this.serializedExtensions;
	}
}
