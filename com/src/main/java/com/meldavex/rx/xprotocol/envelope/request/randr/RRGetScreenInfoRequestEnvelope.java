/*
 * Converts a RandR GetScreenInfo request, whose only field is a window XID, between the raw
 * request record, a 4-byte wire body and a compressed bit stream. readBody and writeBody move that
 * single 32-bit value. decode and encode send a one-bit width flag and then the XID through the
 * per-client window cache in ForwarderClientState. Both sides must therefore code windows in the
 * same sequence so their caches stay equal. The static factory registers the opcodes and routes
 * reads, decodes and translation to the static methods, and the instance overrides pass the
 * wrapped request to them.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRGetScreenInfoRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * RRGetScreenInfo request
 * 32  window: 
 */
public final class RRGetScreenInfoRequestEnvelope extends XRequestEnvelope<RawRRGetScreenInfoRequest>
{
   /**
    * Factory entry for this request: it carries a sequence number and is synchronous. Its readBody
    * ignores firstData and dataLength because the body holds only the window.
    */
   public static final IRequestFactory<RawRRGetScreenInfoRequest> factory = new IRequestFactory<RawRRGetScreenInfoRequest>()
   {
      @Override
      public OpCode getMajorOpCode()
      {
         return OpCode.RANDR;
      }

      @Override
      public Enum getMinorOpCode()
      {
         return RandROpCode.RRGetScreenInfo;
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
      public RRGetScreenInfoRequestEnvelope create( RawRRGetScreenInfoRequest request )
      {
         return new RRGetScreenInfoRequestEnvelope( request );
      }

      @Override
      public RRGetScreenInfoRequestEnvelope readBody( int client, long sequenceNumber, byte firstData, int dataLength, XByteBuffer body )
         throws ErrorException
      {
         return RRGetScreenInfoRequestEnvelope.readBody( client, sequenceNumber, body );
      }
      
      @Override
      public RRGetScreenInfoRequestEnvelope decode( long sequenceNumber, SequenceNumberQueueEntry queue, ForwarderClientState clientState, XDecodeBuffer decoder )
      {
         return RRGetScreenInfoRequestEnvelope.decode( sequenceNumber, queue, clientState, decoder );
      }
      
      @Override
      public RawRRGetScreenInfoRequest translate( RawRRGetScreenInfoRequest request, ITranslator translator )
      {
         // The window XID is remapped through the translator. The client index and sequence number
         // are taken from the translator rather than copied from the incoming request.
         RawWINDOW window = new RawWINDOW( translator.translateXID( request.window.xid ) );
         
         return new RawRRGetScreenInfoRequest( translator.getClientIndex(), translator.getSequenceNumber(), window );
      }
   };
   
   /**
    * To help encode and decode the protocol, some methods are generated.
    * readBody: decode data from the ByteBuffer.
    * writeBody: encode data into the ByteBuffer.
    * decode: decode into an envelope, using the XDecodeBuffer. The decode buffer will be given the compression cache to help decompress / decode the packet.
    * encode: encode from an envelope, using the XEncodeBuffer. The encode buffer will be given the compression cache to help compress / encode the packet.
    */
   public static RRGetScreenInfoRequestEnvelope create( int client, long sequenceNumber, RawWINDOW window )
   {
      RawRRGetScreenInfoRequest request = new RawRRGetScreenInfoRequest( client, sequenceNumber, window );
      return new RRGetScreenInfoRequestEnvelope( request );
   }

   public static RRGetScreenInfoRequestEnvelope readBody( int client, long sequenceNumber, XByteBuffer in )
      throws ErrorException
   {
      // The body is a single 32-bit window XID with no padding.
      RawWINDOW window = new RawWINDOW( in.getCARD32asInt() );
      
      RawRRGetScreenInfoRequest data = new RawRRGetScreenInfoRequest( client, sequenceNumber, window );
      RRGetScreenInfoRequestEnvelope envelope = new RRGetScreenInfoRequestEnvelope( data );
      return envelope;
   }
   
   public static void writeBody( RawRRGetScreenInfoRequest request, XByteBuffer out )
   {
      out.putCARD32asInt( request.window.xid );
      
   }
   
   public static RRGetScreenInfoRequestEnvelope decode( long sequenceNumber, SequenceNumberQueueEntry queue, ForwarderClientState clientState, XDecodeBuffer decoder )
   {
      int window;
      // The flag from encode picks the width. Both widths go through the same window cache, so the
      // cache sees every window value whether 29 or 32 bits were sent, and stays in step with the
      // encoder.
      if( decoder.readLowOrderNBits(1) == 1)
      {
         window = decoder.decodeCARD32asInt( clientState.requestCache.windowCache, 32 );
      }
      else
      {
         window = decoder.decodeCARD32asInt( clientState.requestCache.windowCache, 29 );
      }
      
      RawWINDOW out = new RawWINDOW( window );
   
      RawRRGetScreenInfoRequest data = new RawRRGetScreenInfoRequest( clientState.index, sequenceNumber, out );
      return new RRGetScreenInfoRequestEnvelope( data );
   }
   
   public static void encode( RawRRGetScreenInfoRequest request, ForwarderClientState clientState, SequenceNumberQueueEntry queue, XEncodeBuffer encoder )
   {
      // The mask checks the top three bits. For example, window 0x00600010 has them clear, so flag
      // 0 and a 29-bit value go through the window cache. 0x80000001 sets bit 31, so flag 1 and
      // all 32 bits are sent.
      if( (request.window.xid & 0xE0000000) != 0 )
      {
         encoder.writeLowOrderNBits(1, 1);
         encoder.encodeCARD32asInt( request.window.xid, clientState.requestCache.windowCache, 32 );
      }
      else
      {
         encoder.writeLowOrderNBits(0, 1);
         encoder.encodeCARD32asInt( request.window.xid, clientState.requestCache.windowCache, 29 );
      }
   
   }

   /**
    * Construct a new {@link RRGetScreenInfoRequestEnvelope} with the given data.
    * @param request
    */
   public RRGetScreenInfoRequestEnvelope(RawRRGetScreenInfoRequest request)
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
      // 8 bytes is the 4-byte request header plus the 4-byte window field.
      return 8;
   }
   
   @Override
   public void writeBody(OutputBuffer<XByteBuffer> buffer)
   {
      // Reserves the 4 body bytes before the static writeBody writes the window.
      XByteBuffer out = buffer.need(4);
      writeBody( request, out );
   }
   
   @Override
   public void encode( ForwarderClientState clientState, SequenceNumberQueueEntry queue, XEncodeBuffer encoder )
   {
      encode( request, clientState, queue, encoder );
   }
}
