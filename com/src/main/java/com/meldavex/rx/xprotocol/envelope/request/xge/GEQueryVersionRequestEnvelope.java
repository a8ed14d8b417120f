/*
 * Carries a Generic Event QueryVersion request, whose body is two CARD16 version numbers, major
 * then minor. It converts the request between raw bytes through readBody and writeBody, a
 * compressed stream through decode and encode, which use plain 16-bit coding with no cache, and a
 * new instance built from values through create. The public factory reports the GENERIC_EVENT
 * major opcode, the GEQueryVersion minor opcode and a synchronous request, and forwards to the
 * static methods. The instance methods forward to the same static methods with the wrapped
 * request.
 */
package com.meldavex.rx.xprotocol.envelope.request.xge;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.xge.RawGEQueryVersionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xge.protocol.XGenericEventOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;


public final class GEQueryVersionRequestEnvelope extends XRequestEnvelope<RawGEQueryVersionRequest>{

	/**
	 * Factory for use by the generic factory.
	 */
	public static final IRequestFactory<RawGEQueryVersionRequest> factory 
		= new IRequestFactory<RawGEQueryVersionRequest>() {
		
		public OpCode getMajorOpCode() { return OpCode.GENERIC_EVENT; }
		public Enum getMinorOpCode() { return XGenericEventOpCode.GEQueryVersion; }
		public boolean hasSequenceNumber() { return true; }
		// This factory value and the instance isSynchronous override both return true, so changing
		// one without the other would make them disagree.
		public boolean isSynchronous() { return true; }
		
		public GEQueryVersionRequestEnvelope create( final RawGEQueryVersionRequest request ) {
			return new GEQueryVersionRequestEnvelope( request );
		}
		
		public GEQueryVersionRequestEnvelope readBody( 
			final int clientIndex,
			final long majorSequenceNumber,
			final byte minorOpCode,
			final int length,
			final XByteBuffer buffer
			) throws ErrorException {
			return GEQueryVersionRequestEnvelope.readBody( clientIndex, majorSequenceNumber, buffer );
		}
		
		public GEQueryVersionRequestEnvelope decode(
			final long sequenceNumber,
			final SequenceNumberQueueEntry requestCache,
			final ForwarderClientState clientCache,
			final XDecodeBuffer buffer 
			) {
			return GEQueryVersionRequestEnvelope.decode( sequenceNumber, requestCache, clientCache, buffer );
		}

		// Only the client index and sequence number are taken from the translator, while major and
		// minor hold no XIDs and are copied unchanged.
		public RawGEQueryVersionRequest translate( RawGEQueryVersionRequest request, ITranslator translator ) {
			
			
			return new RawGEQueryVersionRequest(
				translator.getClientIndex( ),
				translator.getSequenceNumber( ),request.major ,request.minor 
				);
		}
};




	/**
	 * Create an envelope from the given properties.
	 */
	public static GEQueryVersionRequestEnvelope create(
		final int clientIndex, final long majorSequenceNumber,final  int  major , final int minor ) 
		{
			final RawGEQueryVersionRequest request = 
				new RawGEQueryVersionRequest(
					clientIndex, majorSequenceNumber,major,minor);
			return new GEQueryVersionRequestEnvelope( request );
		}
	
	
	

	/**
	 * Read the properties from the buffer.
	 */
	public static GEQueryVersionRequestEnvelope readBody( 
		final int clientIndex,
		final long majorSequenceNumber,
		final XByteBuffer buffer  ) throws ErrorException 
	{
		
		// Major and minor are read as two consecutive CARD16 values, 4 bytes in all, in the order
		// that writeBody writes them.
		final int major = buffer.getCARD16();

		
		final int minor = buffer.getCARD16();

		final RawGEQueryVersionRequest request = 
			new RawGEQueryVersionRequest(
				clientIndex, majorSequenceNumber,
				major,
				minor
			);
		return new GEQueryVersionRequestEnvelope( request );
	}
	
	



		
	/**
	 * Write the properties to the buffer.
	 */
	public static void writeBody( final RawGEQueryVersionRequest request, final XByteBuffer buffer ) 
	{
		// Emits the 4 bytes that the instance writeBody reserves, writing major first.
		buffer.putCARD16( request.major );
		buffer.putCARD16( request.minor );
	}
	
	
	/**
	 * Read the request from the buffer.
	 */
	public static GEQueryVersionRequestEnvelope decode(

		final long sequenceNumber,
		final SequenceNumberQueueEntry requestCache,
		final ForwarderClientState clientCache,
		final XDecodeBuffer buffer
			
		) {
		
		
		// Uses plain 16-bit decoding with no cache, so decode only has to read major and minor in
		// the same order that encode writes them.
		final int major = buffer.decodeCARD16();
		
		

		
		final int minor = buffer.decodeCARD16();
		
		

		
		// The request takes its client index from clientCache.index and its sequence number from
		// the caller.
		final RawGEQueryVersionRequest request = 
			new RawGEQueryVersionRequest(
				clientCache.index, sequenceNumber,
				major,
				minor
			);
		return new GEQueryVersionRequestEnvelope( request );
	}

	public static void encode(
		final RawGEQueryVersionRequest request, 
		final ForwarderClientState clientCache,
		final SequenceNumberQueueEntry requestCache,
		final XEncodeBuffer buffer ) 
	{
		// Major is written before minor, matching the order in which decode reads them.
		buffer.encodeCARD16( request.major );
		
		buffer.encodeCARD16( request.minor );
		
	}



	/**
	 * Construct the envelope given a decoded request.
	 */
	public GEQueryVersionRequestEnvelope( final RawGEQueryVersionRequest request ) 
	{
		super( request );
		
	}
	
	/**
	 * Overrides the base class to report the same synchronous flag that the factory gives.
	 */
	public boolean isSynchronous() { return true; }

	/**
	 * Get the size in bytes of the request,
	 * including the major opcode header,
	 * but not including any extra data appended to the request.
	 */
	public int getSize() {
		// The 8 bytes are the 4-byte request header plus the 4-byte body of two CARD16 values.
		return 8;
	}
	
	

	/**
	 * Write the request body to the buffer.
	 */
	public void writeBody( final OutputBuffer<XByteBuffer> buffer ) {
		// Reserves exactly the 4 bytes that the static writeBody fills, so this value and getSize
		// must change together with the body layout.
		final XByteBuffer outputBuffer = buffer.need( 4 );
		writeBody( request, outputBuffer );
	}
	

	
	public void encode( 
		final ForwarderClientState clientCache, 
		final SequenceNumberQueueEntry requestCache,
		final XEncodeBuffer buffer ) 
	{
		encode( request, clientCache, requestCache, buffer );
	}

	

}//class
