/*
 * Converts the reply to an XFIXES FetchRegion request between three forms: the raw reply object,
 * the X wire body and a cache-driven compressed stream. The factory lets the rest of the program
 * find this class by major and minor opcode, and it forwards to the static readBody and decode.
 * readBody and writeBody mirror each other over 24 fixed body bytes plus 8 bytes per rectangle,
 * and both switch to a hand-packed byte array once there are six or more rectangles. encode and
 * decode also mirror each other, and because they share per-field caches on the client state, they
 * must touch the same caches in the same order.
 */
package com.meldavex.rx.xprotocol.envelope.reply.xfixes;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.reply.xfixes.RawXFixesFetchRegionReply;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

public final class XFixesFetchRegionReplyEnvelope extends XReplyEnvelope<RawXFixesFetchRegionReply>
{
   /**
    * Registers the envelope under the XFIXES major opcode and the FetchRegion minor opcode;
    * readBody does not pass the data byte on.
    */
   public static final IReplyFactory<RawXFixesFetchRegionReply> factory = new IReplyFactory<RawXFixesFetchRegionReply>()
   {
      @Override
      public OpCode getMajorOpCode()
      {
         return OpCode.XFIXES;
      }

      @Override
      public Enum<?> getMinorOpCode()
      {
         return XFixesOpCode.XFixesFetchRegion;
      }

      @Override
      public XFixesFetchRegionReplyEnvelope create(final int channelId, final RawXFixesFetchRegionReply response)
      {
         return new XFixesFetchRegionReplyEnvelope(response, channelId);
      }

      @Override
      public XFixesFetchRegionReplyEnvelope readBody(final int channelId, final int clientIndex, final byte data,
                                                  final long sequenceNumber, final int additionalPayload, final XByteBuffer buffer)
      {
         return XFixesFetchRegionReplyEnvelope.readBody(channelId, clientIndex, sequenceNumber, additionalPayload, buffer);
      }

      @Override
      public XFixesFetchRegionReplyEnvelope decode(final int channelId, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache,
                                              final XDecodeBuffer buffer)
      {
         return XFixesFetchRegionReplyEnvelope.decode(channelId, requestCache, clientCache, buffer);
      }
   };

   /**
    * Total reply length in bytes: the fixed 32 bytes plus 8 per rectangle, so 3 rectangles give 32
    * + 24 = 56. writeBody and encode both derive their lengths from this.
    */
   public static int getSize(final RawXFixesFetchRegionReply response)
   {
      int size = 32;
      size += 8 * response.rects.length;
      return size;
   }

   public static XFixesFetchRegionReplyEnvelope create(final int channelId, final int clientIndex, final long sequenceNumber, final RawRECTANGLE extents, final RawRECTANGLE[] rects)
   {
      RawXFixesFetchRegionReply response = new RawXFixesFetchRegionReply(clientIndex, sequenceNumber, extents, rects);
      return new XFixesFetchRegionReplyEnvelope(response, channelId);
   }
    
   /**
    * Parses the body that follows the first 8 bytes of the reply: extents, 16 pad bytes, then the
    * rectangles. additionalPayload is taken as a count of 4-byte units, two per 8-byte rectangle,
    * so a value of 10 yields 5 rectangles.
    */
   public static XFixesFetchRegionReplyEnvelope readBody(final int channelId, final int clientIndex, final long sequenceNumber, int additionalPayload, final XByteBuffer buffer)
   {
      // x and y are signed, while width and height are read unsigned into int, so values up to
      // 65535 stay positive.
      final short extentsX = buffer.getINT16();
      final short extentsY = buffer.getINT16();
      final int extentsWidth = buffer.getCARD16();
      final int extentsHeight = buffer.getCARD16();
      final RawRECTANGLE extents = new RawRECTANGLE(extentsX, extentsY, extentsWidth, extentsHeight);
      // The 16 pad bytes bring the fixed part to 24 bytes, the 32-byte reply less its first 8.
      buffer.skipPAD8(16);
      final RawRECTANGLE[] rects = new RawRECTANGLE[additionalPayload >> 1];
      // Below six rectangles each field is read through the buffer; both paths build the same
      // array, only the reading method differs.
      if(rects.length < 6)
      {
         for(int i = 0; i < rects.length; i++)
         {
            final short x = buffer.getINT16();
            final short y = buffer.getINT16();
            final int width = buffer.getCARD16();
            final int height = buffer.getCARD16();
            rects[i] = new RawRECTANGLE(x, y, width, height);
         }
      }
      else
      {
         // larger lists are read in one bulk transfer and unpacked by hand
         int index = 0;
         final byte[] abuf = new byte[8 * rects.length];
         // Takes all 8 * n rectangle bytes at once, so the loops below index only the local array.
         buffer.get(abuf);
         // The bulk path joins byte pairs itself, so it has to honour the buffer's byte order.
         if(buffer.order() == ByteOrder.LITTLE_ENDIAN)
         {
            for(int i = 0; i < rects.length; i++)
            {
               // Low byte first: bytes 0xFE, 0xFF join to 0xFFFE, and the short cast makes x equal
               // -2. Width and height skip the cast, so the same bytes give 65534.
               final short x = (short)((abuf[index++]&0xFF) | ((abuf[index++]&0xFF)<<8));
               final short y = (short)((abuf[index++]&0xFF) | ((abuf[index++]&0xFF)<<8));
               final int width = ((abuf[index++]&0xFF) | ((abuf[index++]&0xFF)<<8));
               final int height = ((abuf[index++]&0xFF) | ((abuf[index++]&0xFF)<<8));
               rects[i] = new RawRECTANGLE(x, y, width, height);
            }
         }
         else
         {
            for(int i = 0; i < rects.length; i++)
            {
               // High byte first: bytes 0x01, 0x02 give 0x0102, which is 258.
               final short x = (short)(((abuf[index++]&0xFF)<<8) | (abuf[index++]&0xFF));
               final short y = (short)(((abuf[index++]&0xFF)<<8) | (abuf[index++]&0xFF));
               final int width = (((abuf[index++]&0xFF)<<8) | (abuf[index++]&0xFF));
               final int height = (((abuf[index++]&0xFF)<<8) | (abuf[index++]&0xFF));
               rects[i] = new RawRECTANGLE(x, y, width, height);
            }
         }
      }

      final RawXFixesFetchRegionReply response = new RawXFixesFetchRegionReply(clientIndex, sequenceNumber, extents, rects);
      return new XFixesFetchRegionReplyEnvelope(response, channelId);
   }

   /**
    * Writes the layout readBody reads, into a buffer the caller has already sized.
    */
   public static void writeBody(final RawXFixesFetchRegionReply response, final XByteBuffer buffer)
   {
      buffer.putINT16(response.extents.x);
      buffer.putINT16(response.extents.y);
      buffer.putCARD16(response.extents.width);
      buffer.putCARD16(response.extents.height);
      // Keeps the fixed part at 24 bytes so that readBody's skipPAD8(16) lines up.
      buffer.putPAD8(16);
      // Same six-rectangle threshold as readBody; both paths emit identical bytes.
      if(response.rects.length < 6)
      {
         for(int i = 0; i < response.rects.length; i++)
         {
            buffer.putINT16(response.rects[i].x);
            buffer.putINT16(response.rects[i].y);
            buffer.putCARD16(response.rects[i].width);
            buffer.putCARD16(response.rects[i].height);
         }
      }
      else
      {
         // larger lists are packed by hand and written in one bulk transfer
         int index = 0;
         final byte[] abuf = new byte[8 * response.rects.length];
         if(buffer.order() == ByteOrder.LITTLE_ENDIAN)
         {
            for(int i = 0; i < response.rects.length; i++)
            {
               // The byte cast keeps the low 8 bits and the shift by 8 supplies the next 8, so x =
               // -2 is written as 0xFE then 0xFF. This works the same for signed x and y and for
               // unsigned width and height up to 65535.
               abuf[index++] = (byte)response.rects[i].x;
               abuf[index++] = (byte)(response.rects[i].x >> 8);
               abuf[index++] = (byte)response.rects[i].y;
               abuf[index++] = (byte)(response.rects[i].y >> 8);
               abuf[index++] = (byte)response.rects[i].width;
               abuf[index++] = (byte)(response.rects[i].width >> 8);
               abuf[index++] = (byte)response.rects[i].height;
               abuf[index++] = (byte)(response.rects[i].height >> 8);
            }
         }
         else
         {
            for(int i = 0; i < response.rects.length; i++)
            {
               // Big-endian order puts the shifted high byte first.
               abuf[index++] = (byte)(response.rects[i].x >> 8);
               abuf[index++] = (byte)response.rects[i].x;
               abuf[index++] = (byte)(response.rects[i].y >> 8);
               abuf[index++] = (byte)response.rects[i].y;
               abuf[index++] = (byte)(response.rects[i].width >> 8);
               abuf[index++] = (byte)response.rects[i].width;
               abuf[index++] = (byte)(response.rects[i].height >> 8);
               abuf[index++] = (byte)response.rects[i].height;
            }
         }
         // The whole rectangle list goes out in one put once packing is done.
         buffer.put(abuf);
      }
   }

   public XFixesFetchRegionReplyEnvelope(final RawXFixesFetchRegionReply data, final int channelId)
   {
      super(data, channelId);
   }

   @Override
   public int getSize()
   {
      return getSize(this.response);
   }

   @Override
   public void writeBody(final OutputBuffer<XByteBuffer> buffer)
   {
      // Asks only for the body, getSize minus the first 8 reply bytes: 24 fixed bytes plus 8 per
      // rectangle, which is exactly what writeBody fills.
      final XByteBuffer b = buffer.need(getSize() - 8);
      writeBody(this.response, b);        
   }

   /**
    * Rebuilds the reply from the compressed stream: the length first, then the extents, then each
    * rectangle, with every field passing through its own named short cache on the client's
    * response cache. No pad bytes travel. The client index and sequence number come from the
    * decode context, not the stream.
    */
   public static XFixesFetchRegionReplyEnvelope decode(final int channelId, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache,
                                           final XDecodeBuffer buffer)
   {
      // encode sent twice the rectangle count, so halving it restores the count: 4 rectangles are
      // sent as 8 and read back as 4.
      final int additionalPayload = buffer.decodeLength();
      final short extentsX = buffer.decodeINT16(clientCache.responseCache.getShortCache("RawXFixesFetchRegionReply.extents.x", 8), 16);
      final short extentsY = buffer.decodeINT16(clientCache.responseCache.getShortCache("RawXFixesFetchRegionReply.extents.y", 8), 16);
      final int extentsWidth = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawXFixesFetchRegionReply.extents.width", 8), 16);
      final int extentsHeight = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawXFixesFetchRegionReply.extents.height", 8), 16);
      final RawRECTANGLE extents = new RawRECTANGLE(extentsX, extentsY, extentsWidth, extentsHeight);
      final RawRECTANGLE[] rects = new RawRECTANGLE[additionalPayload >> 1];
      for(int i = 0; i < rects.length; i++)
      {
         // All rectangles share one cache per field, separate from the extents caches, so the
         // order of calls here must match encode exactly or the two sides' caches drift apart.
         final short x = buffer.decodeINT16(clientCache.responseCache.getShortCache("RawXFixesFetchRegionReply.rects.x", 8), 16);
         final short y = buffer.decodeINT16(clientCache.responseCache.getShortCache("RawXFixesFetchRegionReply.rects.y", 8), 16);
         final int width = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawXFixesFetchRegionReply.rects.width", 8), 16);
         final int height = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawXFixesFetchRegionReply.rects.height", 8), 16);
         rects[i] = new RawRECTANGLE(x, y, width, height);
      }
      final RawXFixesFetchRegionReply response = new RawXFixesFetchRegionReply(clientCache.index, requestCache.sequenceNumber, extents, rects);
      return new XFixesFetchRegionReplyEnvelope(response, channelId);
   }

   /**
    * Writes what decode reads, in the same order and against the same named caches.
    */
   public static void encode(final RawXFixesFetchRegionReply response, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache,
                                           final XEncodeBuffer buffer)
   {
      // getSize minus 32 leaves 8 bytes per rectangle, and shifting right by 2 turns that into
      // 4-byte units. For example, 4 rectangles give 32 bytes and a length of 8.
      final int additionalPayload = getSize(response) - 32;
      buffer.encodeLength(additionalPayload >> 2);
      buffer.encodeINT16(response.extents.x, clientCache.responseCache.getShortCache("RawXFixesFetchRegionReply.extents.x", 8), 16);
      buffer.encodeINT16(response.extents.y, clientCache.responseCache.getShortCache("RawXFixesFetchRegionReply.extents.y", 8), 16);
      buffer.encodeCARD16(response.extents.width, clientCache.responseCache.getShortCache("RawXFixesFetchRegionReply.extents.width", 8), 16);
      buffer.encodeCARD16(response.extents.height, clientCache.responseCache.getShortCache("RawXFixesFetchRegionReply.extents.height", 8), 16);
      for(int i = 0; i < response.rects.length; i++)
      {
         buffer.encodeINT16(response.rects[i].x, clientCache.responseCache.getShortCache("RawXFixesFetchRegionReply.rects.x", 8), 16);
         buffer.encodeINT16(response.rects[i].y, clientCache.responseCache.getShortCache("RawXFixesFetchRegionReply.rects.y", 8), 16);
         buffer.encodeCARD16(response.rects[i].width, clientCache.responseCache.getShortCache("RawXFixesFetchRegionReply.rects.width", 8), 16);
         buffer.encodeCARD16(response.rects[i].height, clientCache.responseCache.getShortCache("RawXFixesFetchRegionReply.rects.height", 8), 16);
      }
   }

   @Override
   public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer)
   {
      encode(this.response, requestCache, clientCache, buffer);
   }
}
