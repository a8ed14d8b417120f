/*
 * Wraps the StartClientConnector pseudo-event. It converts the event to and from the plain byte
 * layout (readBody/writeBody) and the compressed stream (decode/encode). The payload is three flag
 * bytes, a display number and an OpCode array, which travels as a length-prefixed serialized blob.
 * The factory sends incoming data to the static readers, and instances pass their raw event to the
 * static writers. The blob is cached per envelope, so sizing and writing always use the same
 * bytes.
 */
package com.meldavex.rx.xprotocol.envelope.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawStartClientConnectorEvent_5_0_502;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelopes made by readBody or decode keep the bytes they parsed. Envelopes built from a raw
 * event serialize the extensions on first use.
 */
@Historical
public final class PseudoStartClientConnectorEventEnvelope_5_0_502 
		extends XEventEnvelope< PseudoRawStartClientConnectorEvent_5_0_502 > {

	/**
	 * Has no sequence number and a fixed size of 0, as the instance overrides do. Its readBody
	 * ignores the client index, send flag, detail and sequence number it is given.
	 */
	public static final IEventFactory< PseudoRawStartClientConnectorEvent_5_0_502 > factory = 
			new IEventFactory< PseudoRawStartClientConnectorEvent_5_0_502 >() {
		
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
			return 0;
		}
		
		@Override
		public PseudoStartClientConnectorEventEnvelope_5_0_502 create( int serverIndex, 
				PseudoRawStartClientConnectorEvent_5_0_502 event ) {
			return new PseudoStartClientConnectorEventEnvelope_5_0_502( event, serverIndex );
		}
		
		@Override
		public PseudoStartClientConnectorEventEnvelope_5_0_502 readBody( int serverIndex,
				int clientIndex, boolean send, byte detail, long sequenceNumber, XByteBuffer buf ) {
			return PseudoStartClientConnectorEventEnvelope_5_0_502.readBody( serverIndex, buf );
		}
		
		@Override
		public PseudoStartClientConnectorEventEnvelope_5_0_502 decode( int serverIndex,
				boolean send, long sequenceNumber, ForwarderClientState state, XDecodeBuffer buf ) {
			return PseudoStartClientConnectorEventEnvelope_5_0_502.decode( serverIndex, send, 
					sequenceNumber, state, buf );
		}
	};
	
	
	/**
	 * Counts 12 for the fixed part, 4 for the length word, then the blob and its padding.
	 * writeBody reserves this minus 5, so the 12 is the 7 fixed body bytes plus 5 not written
	 * there. For example, a 10-byte blob with 2 pad bytes gives 12 + 14 + 2 = 28, and writeBody
	 * asks for 23.
	 */
	public static int getSize( PseudoRawStartClientConnectorEvent_5_0_502 response, 
			byte[] serializedExtensions ) {
		int size = 12;
		size += 4 + serializedExtensions.length;
		size += XByteBuffer.pad( serializedExtensions.length );
		return size;
	}
	
	/**
	 * Passes a null blob, so the extensions are not serialized until the first getSize, writeBody
	 * or encode.
	 */
	public static PseudoStartClientConnectorEventEnvelope_5_0_502 create( int serverIndex, 
			int allowRemoteConnections, int displayNumber, int fixedDisplayNumber, 
			int userAuthEnabled, OpCode[] extensions ) {
		
		PseudoRawStartClientConnectorEvent_5_0_502 response = 
				new PseudoRawStartClientConnectorEvent_5_0_502( allowRemoteConnections, displayNumber, 
				fixedDisplayNumber, userAuthEnabled, extensions );
		return new PseudoStartClientConnectorEventEnvelope_5_0_502( response, null, serverIndex );
	}
	
	/**
	 * Reads fields in exactly the order writeBody puts them. The local names differ from the raw
	 * event's fields but map by position to allowRemoteConnections, displayNumber,
	 * fixedDisplayNumber and userAuthEnabled.
	 */
	public static PseudoStartClientConnectorEventEnvelope_5_0_502 readBody( int serverIndex, 
			XByteBuffer buf ) {
		
		int allowNonLocalConnections = buf.getCARD8asInt();
		int baseDisplaynumber = buf.getINT32();
		int fixedDisplayNumber = buf.getCARD8asInt();
		int userAuthenticationEnabled = buf.getCARD8asInt();
		// The unsigned length word is narrowed to int to size the array.
		int sizeOfSerializedExtensions = (int) buf.getCARD32();
		byte[] serializedExtensions = new byte[ sizeOfSerializedExtensions ];
		buf.get( serializedExtensions );
		OpCode[] extensions = (OpCode[]) CompressionUtility.deserialize( serializedExtensions, false );
		// The blob is padded to a 4-byte boundary, and the padding must be skipped so later reads
		// start after it.
		buf.skipPad( sizeOfSerializedExtensions, 4 );

		PseudoRawStartClientConnectorEvent_5_0_502 response = 
				new PseudoRawStartClientConnectorEvent_5_0_502( allowNonLocalConnections, 
				baseDisplaynumber, fixedDisplayNumber, userAuthenticationEnabled, extensions );
		// Keeping the parsed bytes means a forwarded envelope writes them back without serializing
		// the array again.
		return new PseudoStartClientConnectorEventEnvelope_5_0_502( 
				response, serializedExtensions, serverIndex );
	}
	
	/**
	 * Any change to this order needs the matching change in readBody and getSize.
	 */
	public static void writeBody( PseudoRawStartClientConnectorEvent_5_0_502 response, 
			XByteBuffer buf, byte[] serializedExtensions ) {
		buf.putCARD8asInt( response.allowRemoteConnections );
		buf.putINT32( response.displayNumber );
		buf.putCARD8asInt( response.fixedDisplayNumber );
		buf.putCARD8asInt( response.userAuthEnabled );
		buf.putCARD32( serializedExtensions.length );
		buf.put( serializedExtensions );
		buf.putPad( serializedExtensions.length, 4 );
	}

	/**
	 * Mirrors readBody for the compressed stream. The three flags are XBoolean enum values, and no
	 * padding is read because encode writes none.
	 */
	public static PseudoStartClientConnectorEventEnvelope_5_0_502 decode( int serverIndex, 
			boolean send, long sequenceNumber, ForwarderClientState state, XDecodeBuffer buf ) {
		
		int allowNonLocalConnections = buf.decodeENUMasInt( XBoolean.class );
		int baseDisplaynumber = buf.decodeINT32();
		int fixedDisplayNumber = buf.decodeENUMasInt( XBoolean.class );
		int userAuthenticationEnabled = buf.decodeENUMasInt( XBoolean.class );
		int sizeOfSerializedExtensions = buf.decodeCARD32asInt( 32, 8 );
		byte[] serializedExtensions = buf.decodeLISTofINT8( sizeOfSerializedExtensions );
		OpCode[] extensions = (OpCode[]) CompressionUtility.deserialize( serializedExtensions, false );
		
		PseudoRawStartClientConnectorEvent_5_0_502 response = 
				new PseudoRawStartClientConnectorEvent_5_0_502( allowNonLocalConnections, 
				baseDisplaynumber, fixedDisplayNumber, userAuthenticationEnabled, extensions );
		return new PseudoStartClientConnectorEventEnvelope_5_0_502( 
				response, serializedExtensions, serverIndex );
	}
	
	/**
	 * Must emit fields in the order and with the coding arguments decode reads them, including the
	 * 32 and 8 for the length.
	 */
	public static void encode( PseudoRawStartClientConnectorEvent_5_0_502 response, 
			ForwarderClientState state, XEncodeBuffer buf, byte[] serializedExtensions ) {
		buf.encodeENUMasInt( response.allowRemoteConnections, XBoolean.class );
		buf.encodeINT32( response.displayNumber );
		buf.encodeENUMasInt( response.fixedDisplayNumber, XBoolean.class );
		buf.encodeENUMasInt( response.userAuthEnabled, XBoolean.class );
		buf.encodeCARD32asInt( serializedExtensions.length, 32, 8 );
		buf.encodeLISTofINT8( serializedExtensions );
	}
	
	/**
	 * Null until first needed when built from a raw event; otherwise the bytes read from input.
	 */
	private byte[] serializedExtensions;
	
	public PseudoStartClientConnectorEventEnvelope_5_0_502( 
			PseudoRawStartClientConnectorEvent_5_0_502 response, int serverIndex ) {
		super( response, serverIndex );
		this.serializedExtensions = null;
	}
	
	public PseudoStartClientConnectorEventEnvelope_5_0_502( 
			PseudoRawStartClientConnectorEvent_5_0_502 response, 
			byte[] serializedExtensions, int serverIndex) {
		super( response, serverIndex );
		this.serializedExtensions = serializedExtensions;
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
		return PseudoStartClientConnectorEventEnvelope_5_0_502.getSize( 
				response, getSerializedExtensions() );
	}

	@Override
	public void writeBody( OutputBuffer<XByteBuffer> output ) {
		final byte[] serializedExtensions = this.getSerializedExtensions();
		// Fetches the blob once and uses it for both sizing and writing, so the reserved space
		// matches what is written.
		int size = PseudoStartClientConnectorEventEnvelope_5_0_502.getSize( 
				response, serializedExtensions ) - 5;
		XByteBuffer buf = output.need( size );
		PseudoStartClientConnectorEventEnvelope_5_0_502.writeBody( response, buf, serializedExtensions );
	}

	@Override
	public void encode( SequenceNumberQueueEntry requestCache, ForwarderClientState state, 
			XEncodeBuffer buf ) {
		final byte[] serializedExtensions = this.getSerializedExtensions();
		PseudoStartClientConnectorEventEnvelope_5_0_502.encode( response, state, buf, serializedExtensions );
	}
	
	
	/**
	 * Synchronized so concurrent callers serialize the extension array at most once and all
	 * receive the same cached array.
	 */
	private synchronized byte[] getSerializedExtensions() {
		if( this.serializedExtensions == null ) {
			this.serializedExtensions = CompressionUtility.serialize( 
					this.response.extensions, false ).getBuf();
		}
		return this.serializedExtensions;
	}
}
