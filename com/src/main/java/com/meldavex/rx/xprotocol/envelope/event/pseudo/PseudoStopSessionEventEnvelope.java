/*
 * Wraps the StopSession pseudo-event, which carries no data. readBody and decode ignore their
 * buffers and return an envelope around a fresh raw event. writeBody and encode add nothing beyond
 * what the caller writes. Sizes are fixed at 1 with a zero-length body.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawStopSessionEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class PseudoStopSessionEventEnvelope extends XEventEnvelope< PseudoRawStopSessionEvent > {

	/**
	 * Matches the instance overrides: no sequence number and a fixed size of 1.
	 */
	public static final IEventFactory< PseudoRawStopSessionEvent > factory = 
			new IEventFactory< PseudoRawStopSessionEvent >() {
		
		@Override
		public EventCode getEventCode() {
			return EventCode.StopSession;
		}
		
		@Override
		public boolean hasSequenceNumber() {
			return false;
		}
		
		@Override
		public int getFixedSize() {
			return 1;
		}
		
		@Override
		public PseudoStopSessionEventEnvelope create( int serverIndex, 
				PseudoRawStopSessionEvent event ) {
			return new PseudoStopSessionEventEnvelope( event, serverIndex );
		}
		
		@Override
		public PseudoStopSessionEventEnvelope readBody( int serverIndex, int clientIndex, 
				boolean send, byte detail, long sequenceNumber, XByteBuffer buf ) {
			return PseudoStopSessionEventEnvelope.readBody( serverIndex, buf );
		}
		
		@Override
		public PseudoStopSessionEventEnvelope decode( int serverIndex, boolean send, 
				long sequenceNumber, ForwarderClientState state, XDecodeBuffer buf ) {
			return PseudoStopSessionEventEnvelope.decode( serverIndex, send, sequenceNumber, state, buf );
		}
	};
	
	
	/**
	 * No arguments are needed because the event has no fields.
	 */
	public static PseudoStopSessionEventEnvelope create( int serverIndex ) {
		PseudoRawStopSessionEvent response = new PseudoRawStopSessionEvent();
		return new PseudoStopSessionEventEnvelope( response, serverIndex );
	}
	
	/**
	 * Consumes no bytes, so whatever follows in the buffer is left for the next reader.
	 */
	public static PseudoStopSessionEventEnvelope readBody( int serverIndex, XByteBuffer buf ) {
		PseudoRawStopSessionEvent response = new PseudoRawStopSessionEvent();
		return new PseudoStopSessionEventEnvelope( response, serverIndex );
	}
	
	public static void writeBody( PseudoRawStopSessionEvent response, XByteBuffer buf ) {
		// nothing to write
	}
	
	/**
	 * Takes nothing from the compressed stream, so it stays in step with encode, which writes
	 * nothing.
	 */
	public static PseudoStopSessionEventEnvelope decode( int serverIndex, boolean send, 
			long sequenceNumber, ForwarderClientState state, XDecodeBuffer buf ) {
		PseudoRawStopSessionEvent response = new PseudoRawStopSessionEvent();
		return new PseudoStopSessionEventEnvelope( response, serverIndex );
	}
	
	public static void encode( PseudoRawStopSessionEvent response, ForwarderClientState state, 
			XEncodeBuffer buf ) {
		// nothing to encode
	}
	
	
	public PseudoStopSessionEventEnvelope( PseudoRawStopSessionEvent response, int serverIndex ) {
		super( response, serverIndex );
	}

	@Override
	public boolean hasSequenceNumber() {
		return false;
	}

	@Override
	public int getFixedSize() {
		return 1;
	}

	/**
	 * The fixed 1 plus an empty body; any added field would need this, writeBody and readBody
	 * changed together.
	 */
	@Override
	public int getSize() {
		return 1 + 0;
	}

	@Override
	public void writeBody( OutputBuffer<XByteBuffer> output ) {
		// Zero bytes are reserved because the static writeBody writes nothing.
		final int size = 0;
		final XByteBuffer buf = output.need( size );
		PseudoStopSessionEventEnvelope.writeBody( response, buf );
	}

	@Override
	public void encode( SequenceNumberQueueEntry requestCache, ForwarderClientState state, 
			XEncodeBuffer buf ) {
		PseudoStopSessionEventEnvelope.encode( response, state, buf );
	}
}
