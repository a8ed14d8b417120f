/*
 * Carries an XFixes UnionRegion request, whose body is three region XIDs in the order source1,
 * source2, destination. It converts the request between four forms: raw bytes through readBody and
 * writeBody, which use 12 bytes of CARD32 values; a compressed bit stream through decode and
 * encode, which tag each XID with one flag bit and pass it through the client's region cache; a
 * new instance built from known values through create; and a replay copy with remapped XIDs
 * through the factory's translate. The public factory reports the XFIXES major opcode and the
 * UnionRegion minor opcode, and forwards to the static methods. The instance methods forward to
 * the same static methods with the wrapped request.
 */
package com.meldavex.rx.xprotocol.envelope.request.xfixes;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesUnionRegionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;


public final class XFixesUnionRegionRequestEnvelope extends XRequestEnvelope<RawXFixesUnionRegionRequest>{

	/**
	 * Factory for use by the generic factory.
	 */
	public static final IRequestFactory<RawXFixesUnionRegionRequest> factory 
		= new IRequestFactory<RawXFixesUnionRegionRequest>( ) {
		
		public OpCode getMajorOpCode( ) { return OpCode.XFIXES; }
		public Enum getMinorOpCode( ) { return XFixesOpCode.XFixesUnionRegion; }
		public boolean hasSequenceNumber( ) { return true; }
		public boolean isSynchronous( ) { return false; }
		
		public XFixesUnionRegionRequestEnvelope create( final RawXFixesUnionRegionRequest request ) {
			return new XFixesUnionRegionRequestEnvelope( request );
		}
		
		public XFixesUnionRegionRequestEnvelope readBody( 
			final int clientIndex,
			final long majorSequenceNumber,
			final byte minorOpCode,
			final int length,
			final XByteBuffer buffer
			) throws ErrorException {
			return XFixesUnionRegionRequestEnvelope.readBody( clientIndex, majorSequenceNumber, buffer );
		}
		
		public XFixesUnionRegionRequestEnvelope decode(
			final long sequenceNumber,
			final SequenceNumberQueueEntry requestCache,
			final ForwarderClientState clientCache,
			final XDecodeBuffer buffer 
			) {
			return XFixesUnionRegionRequestEnvelope.decode( sequenceNumber, requestCache, clientCache, buffer );
		}

		// Builds a replay copy by mapping each of the three XIDs through the translator separately
		// and wrapping each result in a new RawREGION.
		public RawXFixesUnionRegionRequest translate( RawXFixesUnionRegionRequest request, ITranslator translator ) {
			
			
			final int source1_xid = translator.translateXID(request.source1.xid);
			
			final RawREGION source1 = new RawREGION(source1_xid);
			
			
			final int source2_xid = translator.translateXID(request.source2.xid);
			
			final RawREGION source2 = new RawREGION(source2_xid);
			
			
			final int destination_xid = translator.translateXID(request.destination.xid);
			
			final RawREGION destination = new RawREGION(destination_xid);
			
			// The client index and sequence number come from the translator rather than from the
			// request, so only the three XIDs carry over, in mapped form.
			return new RawXFixesUnionRegionRequest(
				translator.getClientIndex( ),
				translator.getSequenceNumber( ), source1, source2, destination
				);
		}
};




	/**
	 * Create an envelope from the given properties.
	 */
	public static XFixesUnionRegionRequestEnvelope create(
		final int clientIndex, final long majorSequenceNumber,final  RawREGION  source1 , final RawREGION source2, final RawREGION destination ) 
		{
			// Builds the raw request directly from values the caller already has, without touching
			// any buffer.
			final RawXFixesUnionRegionRequest request = 
				new RawXFixesUnionRegionRequest(
					clientIndex, majorSequenceNumber,source1,source2, destination);
			return new XFixesUnionRegionRequestEnvelope( request );
		}
	
	
	

	/**
	 * Read the properties from the buffer.
	 */
	public static XFixesUnionRegionRequestEnvelope readBody( 
		final int clientIndex,
		final long majorSequenceNumber,
		final XByteBuffer buffer  ) throws ErrorException 
	{
		
		// The three XIDs are read as consecutive CARD32 values in the order source1, source2,
		// destination, and writeBody must use the same order to produce the same 12 bytes.
		final int source1_xid = buffer.getCARD32asInt();
	
		final RawREGION source1 = new RawREGION(source1_xid);

		
		final int source2_xid = buffer.getCARD32asInt();
	
		final RawREGION source2 = new RawREGION(source2_xid);

		
		final int destination_xid = buffer.getCARD32asInt();
	
		final RawREGION destination = new RawREGION(destination_xid);

		final RawXFixesUnionRegionRequest request = 
			new RawXFixesUnionRegionRequest(
				clientIndex, majorSequenceNumber,
				source1,
				source2,
				destination
			);
		return new XFixesUnionRegionRequestEnvelope( request );
	}
	
	



		
	/**
	 * Write the properties to the buffer.
	 */
	public static void writeBody( final RawXFixesUnionRegionRequest request, final XByteBuffer buffer ) 
	{
		// Writes 12 bytes in the same order that readBody reads them, and the instance writeBody
		// reserves exactly that many bytes before calling this.
		buffer.putCARD32asInt( request.source1.xid );
		buffer.putCARD32asInt( request.source2.xid );
		buffer.putCARD32asInt( request.destination.xid );
	}
	
	
	/**
	 * Read the request from the buffer.
	 */
	public static XFixesUnionRegionRequestEnvelope decode(

		final long sequenceNumber,
		final SequenceNumberQueueEntry requestCache,
		final ForwarderClientState clientCache,
		final XDecodeBuffer buffer
			
		) {
		
		
			// A leading flag bit tells whether the XID was sent with 32 or 29 bits.
			final int source1_xid;
			// Each field is decoded as a one-bit width flag followed by a value read through
			// regionCache. A flag of 1 means a 32-bit value and 0 means a 29-bit value, so the
			// fields must be read in the same order that encode writes them.
			boolean source1_uses32Bits = (buffer.readLowOrderNBits(1) == 1);
			if (source1_uses32Bits) {
				source1_xid = buffer.decodeCARD32asInt( clientCache.requestCache.regionCache,32 );
			} else {
				source1_xid = buffer.decodeCARD32asInt( clientCache.requestCache.regionCache,29 );
			}//else
			
			
		
		final RawREGION source1 = new RawREGION(source1_xid);
			
		
		
			final int source2_xid;
			boolean source2_uses32Bits = (buffer.readLowOrderNBits(1) == 1);
			if (source2_uses32Bits) {
				source2_xid = buffer.decodeCARD32asInt( clientCache.requestCache.regionCache,32 );
			} else {
				source2_xid = buffer.decodeCARD32asInt( clientCache.requestCache.regionCache,29 );
			}//else
			
			
		
		final RawREGION source2 = new RawREGION(source2_xid);
			
		
		
			final int destination_xid;
			boolean destination_uses32Bits = (buffer.readLowOrderNBits(1) == 1);
			if (destination_uses32Bits) {
				destination_xid = buffer.decodeCARD32asInt( clientCache.requestCache.regionCache,32 );
			} else {
				destination_xid = buffer.decodeCARD32asInt( clientCache.requestCache.regionCache,29 );
			}//else
			
			
		
		final RawREGION destination = new RawREGION(destination_xid);
			
		
		// The client index comes from clientCache.index rather than from a parameter, and the
		// sequence number is the one the caller supplied.
		final RawXFixesUnionRegionRequest request = 
			new RawXFixesUnionRegionRequest(
				clientCache.index, sequenceNumber,
				source1,
				source2,
				destination
			);
		return new XFixesUnionRegionRequestEnvelope( request );
	}

	/**
	 * Writes each XID as a one-bit width flag followed by a value coded through the same
	 * regionCache, in the order source1, source2, destination that decode expects.
	 */
	public static void encode(
		final RawXFixesUnionRegionRequest request, 
		final ForwarderClientState clientCache,
		final SequenceNumberQueueEntry requestCache,
		final XEncodeBuffer buffer ) 
	{
		
			// XIDs with any of the top three bits set need the full 32 bits; others fit in 29.
			if ((request.source1.xid & 0xe0000000 )!= 0 ){
				// For example, 0x20000001 has bit 29 set, so the mask test is nonzero and it gets
				// flag 1 and 32 bits. By contrast, 0x00400001 fits in 29 bits and gets flag 0.
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt( request.source1.xid, clientCache.requestCache.regionCache, 32 );
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt( request.source1.xid, clientCache.requestCache.regionCache, 29 );
			}//else
		
			if ((request.source2.xid & 0xe0000000 )!= 0 ){
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt( request.source2.xid, clientCache.requestCache.regionCache, 32 );
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt( request.source2.xid, clientCache.requestCache.regionCache, 29 );
			}//else
		
			if ((request.destination.xid & 0xe0000000 )!= 0 ){
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt( request.destination.xid, clientCache.requestCache.regionCache, 32 );
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt( request.destination.xid, clientCache.requestCache.regionCache, 29 );
			}//else
	}



	/**
	 * Construct the envelope given a decoded request.
	 */
	public XFixesUnionRegionRequestEnvelope(	final RawXFixesUnionRegionRequest request ) 
	{
		// The base class holds the request that the instance writeBody and encode pass to their
		// static versions.
		super( request );
		
	}

	/**
	 * Get the size in bytes of the request,
	 * including the major opcode header,
	 * but not including any extra data appended to the request.
	 */
	public int getSize() {
		// The 16 bytes are the 4-byte request header plus the 12-byte body of three CARD32 XIDs.
		return 16;
	}
	
	

	/**
	 * Write the request body to the buffer.
	 */
	public void writeBody( final OutputBuffer<XByteBuffer> buffer ) {
		// Reserves exactly the 12 bytes that the static writeBody fills, so adding a field means
		// changing this value and getSize together.
		final XByteBuffer outputBuffer = buffer.need( 12 );
		writeBody( request, outputBuffer );
	}
	

	
	public void encode( 
		final ForwarderClientState clientCache, 
		final SequenceNumberQueueEntry requestCache,
		final XEncodeBuffer buffer ) 
	{
		// Uses the envelope's own request, so callers only need to supply the caches and the
		// target buffer.
		encode( request, clientCache, requestCache, buffer );
	}

	
	

}//class
