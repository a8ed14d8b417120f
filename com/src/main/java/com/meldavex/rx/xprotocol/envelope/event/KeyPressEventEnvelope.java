package com.meldavex.rx.xprotocol.envelope.event;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINTERLOCATION;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawKeyPressEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * Envelope for KeyPressEvent
 * 
 */
public final class KeyPressEventEnvelope extends XEventEnvelope<RawKeyPressEvent>
{
	/**
    * This is a factory instance used to get 'create' calls into the envelope without having to know the concrete type of the envelope.
    */
   public static final IEventFactory<RawKeyPressEvent> factory = new IEventFactory<RawKeyPressEvent>()
   {
      // Each method of this factory forwards to the matching static method below, so callers can
      // build or parse a KeyPress envelope knowing only its event code.
      @Override
      public EventCode getEventCode()
      {
         return EventCode.KeyPress;
      }

      @Override
      public boolean hasSequenceNumber()
      {
         // KeyPress events carry a sequence number, so the caller reads it from the event header
         // and passes it to readBody and decode.
         return true;
      }

      @Override
      public int getFixedSize()
      {
         // KeyPress is always 32 bytes with no variable-length part; this must agree with the
         // instance getFixedSize and getSize.
         return 32;
      }

      @Override
      public KeyPressEventEnvelope create( final int serverIndex,
                                           final RawKeyPressEvent response )
      {
         return new KeyPressEventEnvelope( response, serverIndex );
      }

      @Override
      public KeyPressEventEnvelope readBody( final int serverIndex,
                                             final int clientIndex,
                                             final boolean sendEvent,
                                             final byte detail,
                                             final long sequenceNumber,
                                             final XByteBuffer buffer )
      {
         return KeyPressEventEnvelope.readBody( serverIndex, clientIndex, sendEvent, detail, sequenceNumber, buffer );
      }

      @Override
      public KeyPressEventEnvelope decode( final int serverIndex,
                                           final boolean sendEvent,
                                           final long sequenceNumber,
                                           final ForwarderClientState clientCache,
                                           final XDecodeBuffer buffer )
      {
         return KeyPressEventEnvelope.decode( serverIndex, sendEvent, sequenceNumber, clientCache, buffer );
      }
   };

   /**
	 * This method creates an instance of the event.
	 * 
	 * @param serverIndex zero based index of the server this event is associated with
	 * @param clientIndex zero based index of the client this event is associated with
	 * @param sendEvent true if this is a synthetic event, false otherwise
	 * @param sequenceNumber sequence number associated with the event.
	 * @param key Code of the key that was pressed
	 * @param time Timestamp when the event was generated
	 * @param root root window that the event occurred on
	 * @param data data for the event
	 * @param sameScreen whether the pointer is on the same screen
	 * @return a new instance of KeyPressEventEnvelope
	 */
	public static KeyPressEventEnvelope create( final int serverIndex,
			final int clientIndex,
			final boolean sendEvent,
			final long sequenceNumber,
			final int key,
			final RawTIMESTAMP time,
			final RawWINDOW root,
			final RawPOINTERLOCATION data,
			final int sameScreen )
	{
		// The client index is taken as given here, whereas decode takes it from the client cache.
		final RawKeyPressEvent msg = new RawKeyPressEvent( clientIndex, sendEvent, sequenceNumber, key, time, root, data, sameScreen );
		return new KeyPressEventEnvelope( msg, serverIndex );
	}

	/**
	 * This method reads the event from the XByteBuffer. The XByteBuffer must be
	 * positioned at the start of the event. The buffer must be in read mode.
	 */ 
	public static KeyPressEventEnvelope readBody( final int serverIndex,
	         final int clientIndex, 
	         final boolean sendEvent,
	         final byte detail,
	         final long sequenceNumber,
	         final XByteBuffer buffer )
	{
		// The key code arrives in the header's detail byte; masking turns the signed byte into
		// 0..255, e.g. a detail of (byte)0xFF gives 255, not -1.
		final int key = detail & 0xFF;
		// The body fields are read in the order writeBody puts them: four CARD32s, four INT16s, a
		// CARD16, a CARD8 and one pad byte, 28 bytes in all.
		final int elTime = buffer.getCARD32asInt();
		final RawTIMESTAMP time = new RawTIMESTAMP( elTime );
		final int elRoot = buffer.getCARD32asInt();
		final RawWINDOW root = new RawWINDOW( elRoot );

		final int elEvent = buffer.getCARD32asInt();
		final RawWINDOW event = new RawWINDOW( elEvent );

		final int elChild = buffer.getCARD32asInt();
		final RawWINDOW child = new RawWINDOW( elChild );

		// The coordinates are signed 16-bit values and may be negative, so they are read as INT16
		// rather than CARD16.
		final int rootX = buffer.getINT16asInt();
		final int rootY = buffer.getINT16asInt();
		final int winX = buffer.getINT16asInt();
		final int winY = buffer.getINT16asInt();
		final int mask = buffer.getCARD16();
		final RawPOINTERLOCATION data = new RawPOINTERLOCATION( event, child, rootX, rootY, winX, winY, mask );

		final int sameScreen = buffer.getCARD8asInt();
		// The pad byte is skipped so the buffer ends exactly at the 32-byte event boundary.
		buffer.skipPAD8( 1 ); //padding

		final RawKeyPressEvent msg = new RawKeyPressEvent( clientIndex, sendEvent, sequenceNumber, key, time, root, data, sameScreen );
		return new KeyPressEventEnvelope( msg, serverIndex );
	}
	
	/**
	 * This method writes the event into the XByteBuffer. The buffer must be in
	 * write mode.
	 */
	public static void writeBody( final RawKeyPressEvent response, final XByteBuffer buffer )
	{
		// The put order must stay the same as the get order in readBody. Time, root, event and
		// child come first, 16 bytes in all.
		buffer.putCARD32asInt( response.time.value );
		buffer.putCARD32asInt( response.root.xid);
		buffer.putCARD32asInt( response.data.event.xid );
		buffer.putCARD32asInt( response.data.child.xid);
		buffer.putINT16asInt( response.data.rootX );
		buffer.putINT16asInt( response.data.rootY );
		buffer.putINT16asInt( response.data.winX );
		buffer.putINT16asInt( response.data.winY );
		buffer.putCARD16( response.data.mask );
		buffer.putCARD8asInt( response.sameScreen );
		// This pad byte brings the body to the 28 bytes reserved by writeBody(OutputBuffer).
		buffer.putPAD8( 1 ); //padding
	}

   /**
    * This method decodes the event from the XDecodeBuffer.
    * 
    * @param buffer XDecodeBuffer in read mode positioned at start of event.
    * @return envelope
    */
	public static KeyPressEventEnvelope decode( final int serverIndex, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer )
	{
		// In the compressed form the key code is part of the body, not the header detail byte, so
		// it is decoded first here.
		final int key = buffer.decodeCARD8asInt();
		// Fields must be decoded in exactly the order encode writes them. Each cached decode
		// updates the shared cache, and any change in order puts the two sides' caches out of
		// step.
		final int elTime = buffer.decodeCARD32asInt( clientCache.responseCache.commonCache.timestampCache, 32 );
		final RawTIMESTAMP time = new RawTIMESTAMP( elTime );
		int elRoot;
		// A 1 flag bit means the window id has one of its top three bits set and was sent at full
		// 32-bit width. A 0 means it was sent in 29 bits.
		if( buffer.readLowOrderNBits( 1 ) == 1 )
		{
			elRoot = buffer.decodeCARD32asInt( clientCache.responseCache.windowCache, 32 );
		}
		else
		{
			elRoot = buffer.decodeCARD32asInt( clientCache.responseCache.windowCache, 29 );
		}
		final RawWINDOW root = new RawWINDOW( elRoot );
		int elEvent;
		if( buffer.readLowOrderNBits( 1 ) == 1 )
		{
			elEvent = buffer.decodeCARD32asInt( clientCache.responseCache.windowCache, 32 );
		}
		else
		{
			elEvent = buffer.decodeCARD32asInt( clientCache.responseCache.windowCache, 29 );
		}
		final RawWINDOW event = new RawWINDOW( elEvent );
		int elChild;
		if( buffer.readLowOrderNBits( 1 ) == 1 )
		{
			elChild = buffer.decodeCARD32asInt( clientCache.responseCache.windowCache, 32 );
		}
		else
		{
			elChild = buffer.decodeCARD32asInt( clientCache.responseCache.windowCache, 29 );
		}
		final RawWINDOW child = new RawWINDOW( elChild );
		// These cache names must match those in encode. They are kept apart from the KeyRelease
		// names, so each event type keeps its own coordinate history.
		final int rootX = buffer.decodeINT16asInt( clientCache.responseCache.getShortCache( "RawKeyPressEvent.data.rootX", 8 ), 16 );
		final int rootY = buffer.decodeINT16asInt( clientCache.responseCache.getShortCache( "RawKeyPressEvent.data.rootY", 8 ), 16 );
		final int winX = buffer.decodeINT16asInt( clientCache.responseCache.getShortCache( "RawKeyPressEvent.data.winX", 8 ), 16 );
		final int winY = buffer.decodeINT16asInt( clientCache.responseCache.getShortCache( "RawKeyPressEvent.data.winY", 8 ), 16 );
		final int mask = buffer.decodeCARD16( clientCache.responseCache.getShortCache( "RawKeyPressEvent.data.mask", 8 ), 16 );
		final RawPOINTERLOCATION data = new RawPOINTERLOCATION( event, child, rootX, rootY, winX, winY, mask );
		final int sameScreen = buffer.decodeENUMasInt( XBoolean.class );
		
		// The client index comes from the client cache, not from a parameter.
		final RawKeyPressEvent msg = new RawKeyPressEvent( clientCache.index, sendEvent, sequenceNumber, key, time, root, data, sameScreen );
		return new KeyPressEventEnvelope( msg, serverIndex );
	}
	
   /**
    * This method encodes the event to the XEncodeBuffer.
    * 
    * @param response response
    * @param clientCache client cache
    * @param buffer buffer
    */
	public static void encode( final RawKeyPressEvent response, final ForwarderClientState clientCache, final XEncodeBuffer buffer )
	{
		// The encode order must match decode exactly, because both sides update the same kinds of
		// caches as they go.
		buffer.encodeCARD8asInt( response.key );
		buffer.encodeCARD32asInt( response.time.value, clientCache.responseCache.commonCache.timestampCache, 32 );
		// 0xE0000000 tests the top three bits of the window id. For 0x00400001 the flag is 0 and
		// 29 bits are sent. For 0x80000001 the flag is 1 and all 32 bits are sent.
		if( ( response.root.xid & 0xE0000000 ) != 0 )
		{
			buffer.writeLowOrderNBits( 1, 1 );	//Write to the LSB side of the buffer: MSB order: 1
			buffer.encodeCARD32asInt( response.root.xid, clientCache.responseCache.windowCache, 32 );
		}
		else
		{
			buffer.writeLowOrderNBits( 0, 1 );	//Write to the LSB side of the buffer: MSB order: 0
			buffer.encodeCARD32asInt( response.root.xid, clientCache.responseCache.windowCache, 29 );
		}
		if( ( response.data.event.xid & 0xE0000000 ) != 0 )
		{
			buffer.writeLowOrderNBits( 1, 1 );	//Write to the LSB side of the buffer: MSB order: 1
			buffer.encodeCARD32asInt( response.data.event.xid, clientCache.responseCache.windowCache, 32 );
		}
		else
		{
			buffer.writeLowOrderNBits( 0, 1 );	//Write to the LSB side of the buffer: MSB order: 0
			buffer.encodeCARD32asInt( response.data.event.xid, clientCache.responseCache.windowCache, 29 );
		}
		if( ( response.data.child.xid & 0xE0000000 ) != 0 )
		{
			buffer.writeLowOrderNBits( 1, 1 );	//Write to the LSB side of the buffer: MSB order: 1
			buffer.encodeCARD32asInt( response.data.child.xid, clientCache.responseCache.windowCache, 32 );
		}
		else
		{
			buffer.writeLowOrderNBits( 0, 1 );	//Write to the LSB side of the buffer: MSB order: 0
			buffer.encodeCARD32asInt( response.data.child.xid, clientCache.responseCache.windowCache, 29 );
		}
		// The cache names are the same strings decode uses. Renaming one side only would make the
		// two sides look up different caches.
		buffer.encodeINT16asInt( response.data.rootX, clientCache.responseCache.getShortCache( "RawKeyPressEvent.data.rootX", 8 ), 16 );
		buffer.encodeINT16asInt( response.data.rootY, clientCache.responseCache.getShortCache( "RawKeyPressEvent.data.rootY", 8 ), 16 );
		buffer.encodeINT16asInt( response.data.winX, clientCache.responseCache.getShortCache( "RawKeyPressEvent.data.winX", 8 ), 16 );
		buffer.encodeINT16asInt( response.data.winY, clientCache.responseCache.getShortCache( "RawKeyPressEvent.data.winY", 8 ), 16 );
		buffer.encodeCARD16( response.data.mask, clientCache.responseCache.getShortCache( "RawKeyPressEvent.data.mask", 8 ), 16 );
		buffer.encodeENUMasInt( response.sameScreen, XBoolean.class );
	}

	/**
    * Constructor for a KeyPressEventEnvelope.
    * 
    * @param response response to store
    * @param serverIndex index to the server that is the destination for this event.
    */
   public KeyPressEventEnvelope( final RawKeyPressEvent response, final int serverIndex )
   {
      super( response, serverIndex );
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public int getFixedSize()
   {
      return 32;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int getSize()
   {
      // The size equals the fixed size because this event has no variable-length data.
      return 32;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void writeBody( final OutputBuffer<XByteBuffer> output )
   {
      // 28 bytes is the 32-byte event minus the 4-byte header (code, detail, sequence), which is
      // written outside writeBody.
      final XByteBuffer buffer = output.need( 28 );
      writeBody( response, buffer );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void encode( final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer )
   {
      encode( response, clientCache, buffer );
   }
}
