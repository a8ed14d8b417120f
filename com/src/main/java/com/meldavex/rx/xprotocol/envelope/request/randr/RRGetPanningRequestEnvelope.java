/*
 * Converts a RandR GetPanning request, whose only field is a CRTC XID, between the raw request
 * record, a 4-byte wire body and a compressed bit stream. readBody and writeBody read and write
 * that single 32-bit value. decode and encode agree on a one-bit width flag followed by the XID,
 * and neither consults a cache. The static factory binds the request to its opcodes and forwards
 * reads, decodes and translation to the static methods. The instance overrides pass the wrapped
 * request to the same static code.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawCRTC;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetPanningRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * GetPanningReq
 * 32  crtc: 
 */
public final class RRGetPanningRequestEnvelope extends XRequestEnvelope<RawRRGetPanningRequest>
{
   /**
    * Factory entry for this request: it carries a sequence number and is synchronous. Its readBody
    * drops firstData and dataLength because the body holds nothing but the CRTC.
    */
   public static final IRequestFactory<RawRRGetPanningRequest> factory = new IRequestFactory<RawRRGetPanningRequest>()
   {
      @Override
      public OpCode getMajorOpCode()
      {
         return OpCode.RANDR;
      }

      @Override
      public Enum getMinorOpCode()
      {
         return RandROpCode.RRGetPanning;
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
      public RRGetPanningRequestEnvelope create( RawRRGetPanningRequest request )
      {
         return new RRGetPanningRequestEnvelope( request );
      }

      @Override
      public RRGetPanningRequestEnvelope readBody( int client, long sequenceNumber, byte firstData, int dataLength, XByteBuffer body )
         throws ErrorException
      {
         return RRGetPanningRequestEnvelope.readBody( client, sequenceNumber, body );
      }
      
      @Override
      public RRGetPanningRequestEnvelope decode( long sequenceNumber, SequenceNumberQueueEntry queue, ForwarderClientState clientState, XDecodeBuffer decoder )
      {
         return RRGetPanningRequestEnvelope.decode( sequenceNumber, queue, clientState, decoder );
      }
      
      @Override
      public RawRRGetPanningRequest translate( RawRRGetPanningRequest request, ITranslator translator )
      {
         // The CRTC XID is remapped through the translator. Client index and sequence number also
         // come from the translator, not from the incoming request.
         RawCRTC crtc = new RawCRTC( translator.translateXID( request.crtc.xid ) );
         
         return new RawRRGetPanningRequest( translator.getClientIndex(), translator.getSequenceNumber(), crtc );
      }
   };
   
   /**
    * To help encode and decode the protocol, some methods are generated.
    * readBody: decode data from the ByteBuffer.
    * writeBody: encode data into the ByteBuffer.
    * decode: decode into an envelope, using the XDecodeBuffer. The decode buffer will be given the compression cache to help decompress / decode the packet.
    * encode: encode from an envelope, using the XEncodeBuffer. The encode buffer will be given the compression cache to help compress / encode the packet.
    */
   public static RRGetPanningRequestEnvelope create( int client, long sequenceNumber, RawCRTC crtc )
   {
      RawRRGetPanningRequest request = new RawRRGetPanningRequest( client, sequenceNumber, crtc );
      return new RRGetPanningRequestEnvelope( request );
   }

   public static RRGetPanningRequestEnvelope readBody( int client, long sequenceNumber, XByteBuffer in )
      throws ErrorException
   {
      // The body is exactly one 32-bit CRTC XID with no padding.
      RawCRTC crtc = new RawCRTC( in.getCARD32asInt() );
      
      RawRRGetPanningRequest data = new RawRRGetPanningRequest( client, sequenceNumber, crtc );
      RRGetPanningRequestEnvelope envelope = new RRGetPanningRequestEnvelope( data );
      return envelope;
   }
   
   public static void writeBody( RawRRGetPanningRequest request, XByteBuffer out )
   {
      out.putCARD32asInt( request.crtc.xid );
      
   }
   
   public static RRGetPanningRequestEnvelope decode( long sequenceNumber, SequenceNumberQueueEntry queue, ForwarderClientState clientState, XDecodeBuffer decoder )
   {
      int crtc;
      // The flag written by encode decides the width. With 1 the full 32 bits follow, with 0 only
      // 29 bits were sent. Reading the flag first keeps the bit stream aligned with encode.
      if( decoder.readLowOrderNBits(1) == 1)
      {
         crtc = decoder.decodeCARD32asInt( 32 );
      }
      else
      {
         crtc = decoder.decodeCARD32asInt( 29 );
      }
      
      RawCRTC out = new RawCRTC( crtc );
   
      RawRRGetPanningRequest data = new RawRRGetPanningRequest( clientState.index, sequenceNumber, out );
      return new RRGetPanningRequestEnvelope( data );
   }
   
   public static void encode( RawRRGetPanningRequest request, ForwarderClientState clientState, SequenceNumberQueueEntry queue, XEncodeBuffer encoder )
   {
      // The mask checks the top three bits. For example, CRTC 0x00A00004 has them clear, so flag 0
      // is written and 29 bits are sent. 0x40000000 sets bit 30, so flag 1 is written with all 32
      // bits.
      if( (request.crtc.xid & 0xE0000000) != 0 )
      {
         encoder.writeLowOrderNBits(1, 1);
         encoder.encodeCARD32asInt( request.crtc.xid, 32 );
      }
      else
      {
         encoder.writeLowOrderNBits(0, 1);
         encoder.encodeCARD32asInt( request.crtc.xid, 29 );
      }
   
   }

   /**
    * Construct a new {@link RRGetPanningRequestEnvelope} with the given data.
    * @param request
    */
   public RRGetPanningRequestEnvelope(RawRRGetPanningRequest request)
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
      // 8 bytes is the 4-byte request header plus the one 4-byte field.
      return 8;
   }
   
   @Override
   public void writeBody(OutputBuffer<XByteBuffer> buffer)
   {
      // Reserves the 4 body bytes before the static writeBody writes the CRTC.
      XByteBuffer out = buffer.need(4);
      writeBody( request, out );
   }
   
   @Override
   public void encode( ForwarderClientState clientState, SequenceNumberQueueEntry queue, XEncodeBuffer encoder )
   {
      encode( request, clientState, queue, encoder );
   }
}
