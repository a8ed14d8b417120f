/*
 * Wraps the StopClientConnector pseudo-event, which has no payload. Reading or decoding takes
 * nothing from the buffer and builds a fresh raw event, and writing or encoding emits nothing. The
 * size is a fixed 1 with an empty body. The factory sends incoming events with this code to the
 * static readers.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawStopClientConnectorEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class PseudoStopClientConnectorEventEnvelope extends XEventEnvelope< PseudoRawStopClientConnectorEvent > {

	/**
	 * Unlike the start events, it reports a fixed size of 1, matching the instance getFixedSize
	 * and getSize.
	 */
	public static final IEventFactory< PseudoRawStopClientConnectorEvent > factory = 
			new IEventFactory< PseudoRawStopClientConnectorEvent >() {
		
		@Override
		public EventCode getEventCode() {
			return EventCode.StopClientConnector;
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
		public PseudoStopClientConnectorEventEnvelope create( int serverIndex, 
				PseudoRawStopClientConnectorEvent event ) {
			return new PseudoStopClientConnectorEventEnvelope( event, serverIndex );
		}
		
		@Override
		public PseudoStopClientConnectorEventEnvelope readBody( int serverIndex, int clientIndex, 
				boolean send, byte detail, long sequenceNumber, XByteBuffer buf ) {
			return PseudoStopClientConnectorEventEnvelope.readBody( serverIndex, buf );
		}
		
		@Override
		public PseudoStopClientConnectorEventEnvelope decode( int serverIndex, boolean send, 
				long sequenceNumber, ForwarderClientState state, XDecodeBuffer buf ) {
			return PseudoStopClientConnectorEventEnvelope.decode( serverIndex, send, sequenceNumber, 
					state, buf );
		}
	};
	
	
	/**
	 * Each call builds a new, empty raw event.
	 */
	public static PseudoStopClientConnectorEventEnvelope create( int serverIndex ) {
		PseudoRawStopClientConnectorEvent response = new PseudoRawStopClientConnectorEvent();
		return new PseudoStopClientConnectorEventEnvelope( response, serverIndex );
	}
	
	/**
	 * The buffer is never touched, so its position does not move for this event.
	 */
	public static PseudoStopClientConnectorEventEnvelope readBody( int serverIndex, XByteBuffer buf ) {
		PseudoRawStopClientConnectorEvent response = new PseudoRawStopClientConnectorEvent();
		return new PseudoStopClientConnectorEventEnvelope( response, serverIndex );
	}
	
	public static void writeBody( PseudoRawStopClientConnectorEvent response, XByteBuffer buf ) {
		// nothing to write
	}
	
	/**
	 * Reads nothing from the compressed stream, matching encode, which writes nothing.
	 */
	public static PseudoStopClientConnectorEventEnvelope decode( int serverIndex, boolean send, 
			long sequenceNumber, ForwarderClientState state, XDecodeBuffer buf ) {
		PseudoRawStopClientConnectorEvent response = new PseudoRawStopClientConnectorEvent();
		return new PseudoStopClientConnectorEventEnvelope( response, serverIndex );
	}
	
	public static void encode( PseudoRawStopClientConnectorEvent response, ForwarderClientState state, 
			XEncodeBuffer buf ) {
		// nothing to encode
	}
	
	
	public PseudoStopClientConnectorEventEnvelope( PseudoRawStopClientConnectorEvent response, int serverIndex ) {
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
	 * 1 for the fixed part plus 0 body bytes, so writeBody asks the output for an empty body.
	 */
	@Override
	public int getSize() {
		return 1 + 0;
	}

	@Override
	public void writeBody( OutputBuffer<XByteBuffer> output ) {
		// The static writeBody writes nothing, so requesting zero bytes keeps the output in step
		// with getSize.
		final int size = 0;
		final XByteBuffer buf = output.need( size );
		PseudoStopClientConnectorEventEnvelope.writeBody( response, buf );
	}

	@Override
	public void encode( SequenceNumberQueueEntry requestCache, ForwarderClientState state, 
			XEncodeBuffer buf ) {
		PseudoStopClientConnectorEventEnvelope.encode( response, state, buf );
	}
}
