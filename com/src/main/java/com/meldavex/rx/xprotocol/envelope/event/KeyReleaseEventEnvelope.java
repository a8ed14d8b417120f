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
import com.meldavex.rx.xserver.clientconnector.event.RawKeyReleaseEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * Envelope for KeyReleaseEvent
 * 
 */
public final class KeyReleaseEventEnvelope extends XEventEnvelope<RawKeyReleaseEvent>
{
	/**
    * This is a factory instance used to get 'create' calls into the envelope without having to know the concrete type of the envelope.
    */
   public static final IEventFactory<RawKeyReleaseEvent> factory = new IEventFactory<RawKeyReleaseEvent>() 
   {
      // Each method of this factory forwards to the matching static method below, so callers can
      // build or parse a KeyRelease envelope knowing only its event code.
      @Override
      public EventCode getEventCode()
      {
         return EventCode.KeyRelease;
      }

      @Override
      public boolean hasSequenceNumber()
      {
         // KeyRelease events carry a sequence number, which the caller reads from the event header
         // and passes to readBody and decode.
         return true;
      }

      @Override
      public int getFixedSize()
      {
         // KeyRelease is always 32 bytes with nothing variable-length, matching the instance
         // getFixedSize and getSize.
         return 32;
      }

      @Override
      public KeyReleaseEventEnvelope create( final int serverIndex,
                                           final RawKeyReleaseEvent response )
      {
         return new KeyReleaseEventEnvelope( response, serverIndex );
      }

      @Override
      public KeyReleaseEventEnvelope readBody( final int serverIndex,
                                             final int clientIndex,
                                             final boolean sendEvent,
                                             final byte detail,
                                             final long sequenceNumber,
                                             final XByteBuffer buffer )
      {
         return KeyReleaseEventEnvelope.readBody( serverIndex, clientIndex, sendEvent, detail, sequenceNumber, buffer );
      }

      @Override
      public KeyReleaseEventEnvelope decode( final int serverIndex,
                                           final boolean sendEvent,
                                           final long sequenceNumber,
                                           final ForwarderClientState clientCache,
                                           final XDecodeBuffer buffer )
      {
         return KeyReleaseEventEnvelope.decode( serverIndex, sendEvent, sequenceNumber, clientCache, buffer );
      }
   };

   /**
	 * This method creates an instance of the event.
	 * 
	 * @param serverIndex zero based index of the server this event is associated with
	 * @param clientIndex zero based index of the client this event is associated with
	 * @param sendEvent true if this is a synthetic event, false otherwise
	 * @param sequenceNumber sequence number associated with the event.
	 * @param key Code of the key that was released
	 * @param time Timestamp when the event was generated
	 * @param root root window that the event occurred on
	 * @param data data for the event
	 * @param sameScreen whether the pointer is on the same screen
	 * @return a new instance of KeyReleaseEventEnvelope
	 */
	public static KeyReleaseEventEnvelope create( final int serverIndex,
			final int clientIndex,
			final boolean sendEvent,
			final long sequenceNumber,
			final int key,
			final RawTIMESTAMP time,
			final RawWINDOW root,
			final RawPOINTERLOCATION data,
			final int sameScreen )
	{
		// The client index is used as passed, whereas decode takes it from clientCache.index.
		final RawKeyReleaseEvent msg = new RawKeyReleaseEvent( clientIndex, sendEvent, sequenceNumber, key, time, root, data, sameScreen );
		return new KeyReleaseEventEnvelope( msg, serverIndex );
	}

	/**
	 * This method reads the event from the XByteBuffer. The XByteBuffer must be
	 * positioned at the start of the event. The buffer must be in read mode.
	 */ 
	public static KeyReleaseEventEnvelope readBody( final int serverIndex,
	         final int clientIndex, 
	         final boolean sendEvent,
	         final byte detail,
	         final long sequenceNumber,
	         final XByteBuffer buffer )
	{
		// The released key's code comes from the header detail byte; masking gives 0..255, so
		// (byte)0x80 becomes 128 rather than -128.
		final int key = detail & 0xFF;
		// The read order mirrors writeBody: time, root, event, child, then the coordinates, mask,
		// sameScreen and one pad byte, 28 bytes in all.
		final int elTime = buffer.getCARD32asInt();
		final RawTIMESTAMP time = new RawTIMESTAMP( elTime );
		final int elRoot = buffer.getCARD32asInt();
		final RawWINDOW root = new RawWINDOW( elRoot );

		final int elEvent = buffer.getCARD32asInt();
		final RawWINDOW event = new RawWINDOW( elEvent );

		final int elChild = buffer.getCARD32asInt();
		final RawWINDOW child = new RawWINDOW( elChild );

		// The coordinates are signed 16-bit values and can be negative when the pointer is left of
		// or above a window's origin.
		final int rootX = buffer.getINT16asInt();
		final int rootY = buffer.getINT16asInt();
		final int winX = buffer.getINT16asInt();
		final int winY = buffer.getINT16asInt();
		final int mask = buffer.getCARD16();
		final RawPOINTERLOCATION data = new RawPOINTERLOCATION( event, child, rootX, rootY, winX, winY, mask );

		final int sameScreen = buffer.getCARD8asInt();
		// The trailing pad byte is skipped so the buffer ends on the 32-byte event boundary.
		buffer.skipPAD8( 1 ); //padding

		final RawKeyReleaseEvent msg = new RawKeyReleaseEvent( clientIndex, sendEvent, sequenceNumber, key, time, root, data, sameScreen );
		return new KeyReleaseEventEnvelope( msg, serverIndex );
	}
	
	/**
	 * This method writes the event into the XByteBuffer. The buffer must be in
	 * write mode.
	 */
	public static void writeBody( final RawKeyReleaseEvent response, final XByteBuffer buffer )
	{
		// The put order must match readBody, since the receiver reads these fields by position.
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
		// This pad completes the 28-byte body that writeBody(OutputBuffer) reserves.
		buffer.putPAD8( 1 ); //padding
	}

   /**
    * This method decodes the event from the XDecodeBuffer.
    * 
    * @param buffer XDecodeBuffer in read mode positioned at start of event.
    * @return envelope
    */
	public static KeyReleaseEventEnvelope decode( final int serverIndex, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer )
	{
		// The compressed stream carries the key code in the body rather than in the header detail
		// byte.
		final int key = buffer.decodeCARD8asInt();
		// The decode order must match encode field for field. The caches update on each value, so
		// any reordering leaves them out of step.
		final int elTime = buffer.decodeCARD32asInt( clientCache.responseCache.commonCache.timestampCache, 32 );
		final RawTIMESTAMP time = new RawTIMESTAMP( elTime );
		int elRoot;
		// A 1 flag bit means the id uses one of its top three bits and was sent in 32 bits. A 0
		// means it was sent in 29 bits.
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
		// The cache names must equal the strings used in encode. They differ from the KeyPress
		// names, so the two event types never share coordinate caches.
		final int rootX = buffer.decodeINT16asInt( clientCache.responseCache.getShortCache( "RawKeyReleaseEvent.data.rootX", 8 ), 16 );
		final int rootY = buffer.decodeINT16asInt( clientCache.responseCache.getShortCache( "RawKeyReleaseEvent.data.rootY", 8 ), 16 );
		final int winX = buffer.decodeINT16asInt( clientCache.responseCache.getShortCache( "RawKeyReleaseEvent.data.winX", 8 ), 16 );
		final int winY = buffer.decodeINT16asInt( clientCache.responseCache.getShortCache( "RawKeyReleaseEvent.data.winY", 8 ), 16 );
		final int mask = buffer.decodeCARD16( clientCache.responseCache.getShortCache( "RawKeyReleaseEvent.data.mask", 8 ), 16 );
		final RawPOINTERLOCATION data = new RawPOINTERLOCATION( event, child, rootX, rootY, winX, winY, mask );
		final int sameScreen = buffer.decodeENUMasInt( XBoolean.class );
		
		// The client index is taken from the client cache, not from a parameter.
		final RawKeyReleaseEvent msg = new RawKeyReleaseEvent( clientCache.index, sendEvent, sequenceNumber, key, time, root, data, sameScreen );
		return new KeyReleaseEventEnvelope( msg, serverIndex );
	}
	
   /**
    * This method encodes the event to the XEncodeBuffer.
    * 
    * @param response response
    * @param clientCache client cache
    * @param buffer buffer
    */
	public static void encode( final RawKeyReleaseEvent response, final ForwarderClientState clientCache, final XEncodeBuffer buffer )
	{
		// Fields are written in the exact order decode reads them back.
		buffer.encodeCARD8asInt( response.key );
		buffer.encodeCARD32asInt( response.time.value, clientCache.responseCache.commonCache.timestampCache, 32 );
		// The test on the top three bits picks the width. For 0x01A00003 the flag is 0 and 29 bits
		// are sent. For 0xE0000000 the flag is 1 and 32 bits are sent.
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
		// These strings name the caches, and decode must use identical ones.
		buffer.encodeINT16asInt( response.data.rootX, clientCache.responseCache.getShortCache( "RawKeyReleaseEvent.data.rootX", 8 ), 16 );
		buffer.encodeINT16asInt( response.data.rootY, clientCache.responseCache.getShortCache( "RawKeyReleaseEvent.data.rootY", 8 ), 16 );
		buffer.encodeINT16asInt( response.data.winX, clientCache.responseCache.getShortCache( "RawKeyReleaseEvent.data.winX", 8 ), 16 );
		buffer.encodeINT16asInt( response.data.winY, clientCache.responseCache.getShortCache( "RawKeyReleaseEvent.data.winY", 8 ), 16 );
		buffer.encodeCARD16( response.data.mask, clientCache.responseCache.getShortCache( "RawKeyReleaseEvent.data.mask", 8 ), 16 );
		buffer.encodeENUMasInt( response.sameScreen, XBoolean.class );
	}

	/**
    * Constructor for a KeyReleaseEventEnvelope.
    * 
    * @param response response to store
    * @param serverIndex index to the server that is the destination for this event.
    */
   public KeyReleaseEventEnvelope( final RawKeyReleaseEvent response, final int serverIndex )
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
      // The size equals the fixed size because KeyRelease has no variable-length data.
      return 32;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void writeBody( final OutputBuffer<XByteBuffer> output )
   {
      // 28 is the 32-byte event less the 4-byte header (code, detail, sequence) that is written
      // separately.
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
