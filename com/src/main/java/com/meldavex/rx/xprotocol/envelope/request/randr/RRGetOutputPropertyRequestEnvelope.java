/*
 * Converts a RandR GetOutputProperty request between the raw request record, its 24-byte wire body
 * and a compressed bit stream. readBody and writeBody handle the body fields in one fixed order.
 * decode and encode mirror each other field by field against per-client caches held in
 * ForwarderClientState, so both sides must run them in the same order on matching cache state. The
 * static factory binds the request to its major and minor opcodes and routes reads, decodes and
 * translation to the static methods, while the instance overrides pass the wrapped request to
 * them.
 */
package com.meldavex.rx.xprotocol.envelope.request.randr;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetOutputPropertyRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * GetOutputPropertyReq
 * 32  output: 
 * 32  property: 
 * 32  propertyType: 
 * 32  longOffset: 
 * 32  longLength: 
 * 8 BOOL delete: XBoolean
 * 8 BOOL pending: XBoolean
 * BYTE  
 * BYTE 
 */
public final class RRGetOutputPropertyRequestEnvelope extends XRequestEnvelope<RawRRGetOutputPropertyRequest>
{
   /**
    * Registered description of this request: it carries a sequence number and is marked
    * synchronous. Its readBody drops firstData and dataLength, since the static readBody reads a
    * fixed layout from the body alone.
    */
   public static final IRequestFactory<RawRRGetOutputPropertyRequest> factory = new IRequestFactory<RawRRGetOutputPropertyRequest>()
   {
      @Override
      public OpCode getMajorOpCode()
      {
         return OpCode.RANDR;
      }

      @Override
      public Enum getMinorOpCode()
      {
         return RandROpCode.RRGetOutputProperty;
      }

      @Override
      public boolean hasSequenceNumber()
      {
         return true;
      }

      @Override
      public boolean isSynchronous()
      {
         return true;
      }

      @Override
      public RRGetOutputPropertyRequestEnvelope create( RawRRGetOutputPropertyRequest request )
      {
         return new RRGetOutputPropertyRequestEnvelope( request );
      }

      @Override
      public RRGetOutputPropertyRequestEnvelope readBody( int client, long sequenceNumber, byte firstData, int dataLength, XByteBuffer body )
         throws ErrorException
      {
         return RRGetOutputPropertyRequestEnvelope.readBody( client, sequenceNumber, body );
      }
      
      @Override
      public RRGetOutputPropertyRequestEnvelope decode( long sequenceNumber, SequenceNumberQueueEntry queue, ForwarderClientState clientState, XDecodeBuffer decoder )
      {
         return RRGetOutputPropertyRequestEnvelope.decode( sequenceNumber, queue, clientState, decoder );
      }
      
      @Override
      public RawRRGetOutputPropertyRequest translate( RawRRGetOutputPropertyRequest request, ITranslator translator )
      {
         // Translation maps the output XID and both atoms through the translator and copies
         // offset, length, delete and pending unchanged. It takes the client index and sequence
         // number from the translator rather than from the incoming request.
         RawOUTPUT output = new RawOUTPUT( translator.translateXID( request.output.xid ) );
         RawATOM property = new RawATOM( translator.translateAtom( request.propertyAtom.value ) );
         RawATOM type = new RawATOM( translator.translateAtom( request.typeAtom.value ) );
         
         return new RawRRGetOutputPropertyRequest( translator.getClientIndex(), translator.getSequenceNumber(), output, property, type, request.offset, request.dataLength, request.delete, request.pending );
      }
   };
   
   /**
    * To help encode and decode the protocol, some methods are generated.
    * readBody: decode data from the ByteBuffer.
    * writeBody: encode data into the ByteBuffer.
    * decode: decode into an envelope, using the XDecodeBuffer. The decode buffer will be given the compression cache to help decompress / decode the packet.
    * encode: encode from an envelope, using the XEncodeBuffer. The encode buffer will be given the compression cache to help compress / encode the packet.
    */
   public static RRGetOutputPropertyRequestEnvelope create( int client, long sequenceNumber, RawOUTPUT output, RawATOM property, RawATOM type, long longOffset, long longLength, int delete, int pending )
   {
      RawRRGetOutputPropertyRequest request = new RawRRGetOutputPropertyRequest( client, sequenceNumber, output, property, type, longOffset, longLength, delete, pending );
      return new RRGetOutputPropertyRequestEnvelope( request );
   }

   public static RRGetOutputPropertyRequestEnvelope readBody( int client, long sequenceNumber, XByteBuffer in )
      throws ErrorException
   {
      // Fields are read in wire order: output, property and type as 32-bit values, then longOffset
      // and longLength as unsigned 32-bit longs, then the two one-byte flags.
      RawOUTPUT output = new RawOUTPUT( in.getCARD32asInt() );
      RawATOM property = new RawATOM( in.getCARD32asInt() );
      RawATOM type = new RawATOM( in.getCARD32asInt() );
      long longOffset = in.getCARD32();
      long longLength = in.getCARD32();
      int delete = in.getCARD8asInt();
      int pending = in.getCARD8asInt();
      
      // The two pad bytes complete the 24-byte body (five 4-byte fields, two flag bytes, two pad
      // bytes). Skipping them leaves the reader at the end of the request.
      in.skipPAD8( 2 );
      
      RawRRGetOutputPropertyRequest data = new RawRRGetOutputPropertyRequest( client, sequenceNumber, output, property, type, longOffset, longLength, delete, pending );
      RRGetOutputPropertyRequestEnvelope envelope = new RRGetOutputPropertyRequestEnvelope( data );
      return envelope;
   }
   
   /**
    * Writes the same 24-byte layout that readBody reads, so a body written here and read back
    * yields equal field values.
    */
   public static void writeBody( RawRRGetOutputPropertyRequest request, XByteBuffer out )
   {
      out.putCARD32asInt( request.output.xid );
      out.putCARD32asInt( request.propertyAtom.value );
      out.putCARD32asInt( request.typeAtom.value );
      out.putCARD32( request.offset );
      out.putCARD32( request.dataLength );
      out.putCARD8asInt( request.delete );
      out.putCARD8asInt( request.pending );
      
      out.putPAD8( 2 );
      
   }
   
   public static RRGetOutputPropertyRequestEnvelope decode( long sequenceNumber, SequenceNumberQueueEntry queue, ForwarderClientState clientState, XDecodeBuffer decoder )
   {
      int output;
      // A one-bit flag set by encode says whether the output XID was sent in full 32 bits or only
      // its low 29 bits. The flag must be read before the value, matching the order in encode.
      if( decoder.readLowOrderNBits(1) == 1)
      {
         output = decoder.decodeCARD32asInt( 32 );
      }
      else
      {
         output = decoder.decodeCARD32asInt( 29 );
      }
      
      // The property and type atoms reuse the caches that the change-property request also uses.
      // Encoder and decoder must update the same cache objects in the same order, or later values
      // decode wrongly.
      int property = decoder.decodeCARD32asInt( clientState.requestCache.changePropertyPropertyCache, 32, 7 );
      
      int type = decoder.decodeCARD32asInt( clientState.requestCache.changePropertyTypeCache, 32, 7 );
      
      // The int caches are looked up by name. encode must use the same names and arguments,
      // otherwise encoder and decoder would consult different caches.
      long longOffset = decoder.decodeCARD32( clientState.requestCache.getIntCache("RawRRGetOutputPropertyRequest.offset", 0, 2), 32, 2 );
      
      long longLength = decoder.decodeCARD32( clientState.requestCache.getIntCache("RawRRGetOutputPropertyRequest.dataLength", 0, 8), 32, 8 );
      
      // delete and pending are each coded as an XBoolean enum value rather than as raw bytes.
      int delete = decoder.decodeENUMasInt( XBoolean.class );
      int pending = decoder.decodeENUMasInt( XBoolean.class );
      
      RawOUTPUT out = new RawOUTPUT( output );
   
      RawATOM out1 = new RawATOM( property );
   
      RawATOM out2 = new RawATOM( type );
   
      RawRRGetOutputPropertyRequest data = new RawRRGetOutputPropertyRequest( clientState.index, sequenceNumber, out, out1, out2, longOffset, longLength, delete, pending );
      return new RRGetOutputPropertyRequestEnvelope( data );
   }
   
   public static void encode( RawRRGetOutputPropertyRequest request, ForwarderClientState clientState, SequenceNumberQueueEntry queue, XEncodeBuffer encoder )
   {
      // The mask tests the top three bits of the XID. For example, 0x00400001 has them clear, so
      // flag 0 is written and 29 bits suffice. 0x20000001 has bit 29 set, so flag 1 is written and
      // all 32 bits are sent.
      if( (request.output.xid & 0xE0000000) != 0 )
      {
         encoder.writeLowOrderNBits(1, 1);
         encoder.encodeCARD32asInt( request.output.xid, 32 );
      }
      else
      {
         encoder.writeLowOrderNBits(0, 1);
         encoder.encodeCARD32asInt( request.output.xid, 29 );
      }
   
      encoder.encodeCARD32asInt( request.propertyAtom.value, clientState.requestCache.changePropertyPropertyCache, 32, 7 );
   
      encoder.encodeCARD32asInt( request.typeAtom.value, clientState.requestCache.changePropertyTypeCache, 32, 7 );
   
      encoder.encodeCARD32( request.offset, clientState.requestCache.getIntCache("RawRRGetOutputPropertyRequest.offset", 0, 2), 32, 2 );
      
      encoder.encodeCARD32( request.dataLength, clientState.requestCache.getIntCache("RawRRGetOutputPropertyRequest.dataLength", 0, 8), 32, 8 );
   
      encoder.encodeENUMasInt( request.delete, XBoolean.class );
      
      encoder.encodeENUMasInt( request.pending, XBoolean.class );
   
   }

   /**
    * Construct a new {@link RRGetOutputPropertyRequestEnvelope} with the given data.
    * @param request
    */
   public RRGetOutputPropertyRequestEnvelope(RawRRGetOutputPropertyRequest request)
   {
      super(request);
   }

   @Override
   public boolean isSynchronous()
   {
      return true;
   }
   
   @Override
   public int getSize()
   {
      // 28 bytes is the 4-byte request header plus the 24-byte body written by writeBody.
      return 28;
   }
   
   @Override
   public void writeBody(OutputBuffer<XByteBuffer> buffer)
   {
      // Reserves exactly the 24 body bytes before the static writeBody fills them.
      XByteBuffer out = buffer.need(24);
      writeBody( request, out );
   }
   
   @Override
   public void encode( ForwarderClientState clientState, SequenceNumberQueueEntry queue, XEncodeBuffer encoder )
   {
      encode( request, clientState, queue, encoder );
   }
}
