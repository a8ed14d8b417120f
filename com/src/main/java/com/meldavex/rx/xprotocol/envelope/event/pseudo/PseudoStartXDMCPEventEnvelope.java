/*
 * Wraps the StartXDMCP pseudo-event, which holds an XDMCP type, an address string and a timeout.
 * It converts the event to and from both the plain byte layout and the compressed stream. The
 * address travels as a length-prefixed serialized blob. The factory sends incoming data to the
 * static readers, and instances pass their raw event and address bytes to the static writers. The
 * blob is serialized at most once per envelope, or reused from the bytes it was read from.
 */
package com.meldavex.rx.xprotocol.envelope.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.identifiable.definition.XDMCPType;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawStartXDMCPEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class PseudoStartXDMCPEventEnvelope extends XEventEnvelope< PseudoRawStartXDMCPEvent > {

	/**
	 * Has no sequence number and a fixed size of 0, as the instance overrides do. readBody drops
	 * the header values it is passed.
	 */
	public static final IEventFactory< PseudoRawStartXDMCPEvent > factory = 
			new IEventFactory< PseudoRawStartXDMCPEvent >() {
		
		@Override
		public EventCode getEventCode() {
			return EventCode.StartXDMCP;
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
		public PseudoStartXDMCPEventEnvelope create( int serverIndex, PseudoRawStartXDMCPEvent event ) {
			return new PseudoStartXDMCPEventEnvelope( event, serverIndex );
		}
		
		@Override
		public PseudoStartXDMCPEventEnvelope readBody( int serverIndex, int clientIndex, 
				boolean send, byte detail, long sequenceNumber, XByteBuffer buf ) {
			return PseudoStartXDMCPEventEnvelope.readBody( serverIndex, buf );
		}
		
		@Override
		public PseudoStartXDMCPEventEnvelope decode( int serverIndex, boolean send, 
				long sequenceNumber, ForwarderClientState state, XDecodeBuffer buf ) {
			return PseudoStartXDMCPEventEnvelope.decode( serverIndex, send, sequenceNumber, state, buf );
		}
	};
	
	
	/**
	 * 10 covers the type byte, the timeout word and the 5 bytes writeBody leaves out. 4 more is
	 * for the length word, then the blob and its padding. For example, a 6-byte blob with 2 pad
	 * bytes gives 10 + 10 + 2 = 22, and writeBody reserves 17.
	 */
	public static int getSize( PseudoRawStartXDMCPEvent response, byte[] serializedAddress ) {
		int size = 10;
		size += 4 + serializedAddress.length;
		size += XByteBuffer.pad( serializedAddress.length );
		return size;
	}
	
	/**
	 * A null blob defers serializing the address until it is first sized or written.
	 */
	public static PseudoStartXDMCPEventEnvelope create( int serverIndex, 
			int xdmcpType, String address, int timeout ) {
		
		PseudoRawStartXDMCPEvent response = new PseudoRawStartXDMCPEvent( xdmcpType, 
				address, timeout );
		return new PseudoStartXDMCPEventEnvelope( response, null, serverIndex );
	}
	
	public static PseudoStartXDMCPEventEnvelope readBody( int serverIndex, XByteBuffer buf ) {
		
		final int xdmcpType = buf.getCARD8asInt();
		// The unsigned length is narrowed to int before the array is allocated.
		int sizeOfSerializedAddress = (int) buf.getCARD32();
		final byte[] serializedAddress = new byte[ sizeOfSerializedAddress ];
		buf.get( serializedAddress );
		final String address = (String) CompressionUtility.deserialize( serializedAddress, false );
		// The padding sits between the address and the timeout. It must be skipped first, or the
		// timeout would be read from pad bytes.
		buf.skipPad( sizeOfSerializedAddress, 4 );
		final int timeout = buf.getCARD32asInt();

		PseudoRawStartXDMCPEvent response = new PseudoRawStartXDMCPEvent( 
				xdmcpType, address, timeout );
		// Keeps the read bytes so writing this envelope again reuses them.
		return new PseudoStartXDMCPEventEnvelope( response, serializedAddress, serverIndex );
	}
	
	/**
	 * Field order is type, blob length, blob, padding, timeout, and it must stay in step with
	 * readBody and getSize.
	 */
	public static void writeBody( PseudoRawStartXDMCPEvent response, XByteBuffer buf, 
			byte[] serializedAddress ) {
		buf.putCARD8asInt( response.type );
		buf.putCARD32( serializedAddress.length );
		buf.put( serializedAddress );
		buf.putPad( serializedAddress.length, 4 );
		buf.putCARD32asInt( response.timeout );
	}

	/**
	 * The compressed form has no padding, so the timeout follows the address bytes directly, as in
	 * encode.
	 */
	public static PseudoStartXDMCPEventEnvelope decode( int serverIndex, boolean send, 
			long sequenceNumber, ForwarderClientState state, XDecodeBuffer buf ) {
		
		final int type = buf.decodeENUMasInt( XDMCPType.class );
		final int sizeOfSerializedAddress = buf.decodeCARD32asInt( 32, 8 );
		final byte[] serializedAddress = buf.decodeLISTofINT8( sizeOfSerializedAddress );
		final String address = (String) CompressionUtility.deserialize( serializedAddress, false );
		final int timeout = buf.decodeCARD32asInt();

		PseudoRawStartXDMCPEvent response = new PseudoRawStartXDMCPEvent( type, address, timeout );
		return new PseudoStartXDMCPEventEnvelope( response, serializedAddress, serverIndex );
	}
	
	/**
	 * Must match decode field for field, including the XDMCPType enum coding and the 32 and 8
	 * length arguments.
	 */
	public static void encode( PseudoRawStartXDMCPEvent response, ForwarderClientState state, 
			XEncodeBuffer buf, byte[] serializedAddress ) {

		buf.encodeENUMasInt( response.type, XDMCPType.class );
		buf.encodeCARD32asInt( serializedAddress.length, 32, 8 );
		buf.encodeLISTofINT8( serializedAddress );
		buf.encodeCARD32asInt( response.timeout );
	}
	
	/**
	 * Null until first needed when built from a raw event; otherwise the bytes parsed from input.
	 */
	private byte[] serializedAddress;
	
	public PseudoStartXDMCPEventEnvelope( PseudoRawStartXDMCPEvent response, int serverIndex ) {
		super( response, serverIndex );
		this.serializedAddress = null;
	}
	
	public PseudoStartXDMCPEventEnvelope( PseudoRawStartXDMCPEvent response, byte[] serializedAddress, int serverIndex ) {
		super( response, serverIndex );
		this.serializedAddress = serializedAddress;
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
		return PseudoStartXDMCPEventEnvelope.getSize( response, this.getSerializedAddress() );
	}

	@Override
	public void writeBody( OutputBuffer<XByteBuffer> output ) {
		final byte[] serializedAddress = this.getSerializedAddress();
		// One fetched blob drives both the reserved size and the write, so the two agree.
		final int size = PseudoStartXDMCPEventEnvelope.getSize( response, 
				serializedAddress ) - 5;
		final XByteBuffer buf = output.need( size );
		PseudoStartXDMCPEventEnvelope.writeBody( response, buf, serializedAddress );
	}

	@Override
	public void encode( SequenceNumberQueueEntry requestCache, ForwarderClientState state, 
			XEncodeBuffer buf ) {
		final byte[] serializedAddress = this.getSerializedAddress();
		PseudoStartXDMCPEventEnvelope.encode( response, state, buf, serializedAddress );
	}

	/**
	 * Synchronized so the address is serialized at most once, even with concurrent sizing and
	 * writing.
	 */
	private synchronized byte[] getSerializedAddress() {
		if( this.serializedAddress == null ) {
			this.serializedAddress = CompressionUtility.serialize( this.response.address, false ).getBuf();
		}
		return this.serializedAddress;
	}
}
