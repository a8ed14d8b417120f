/*
 * Converts the reply to an XFIXES GetCursorImageAndName request between the raw reply object, the
 * X wire body and a compressed stream. The factory maps the XFIXES major opcode and this minor
 * opcode onto the static readBody and decode. readBody and writeBody mirror a 24-byte fixed part
 * followed by one 32-bit value per cursor pixel and then the name. The compressed form carries no
 * length: decode works out the image size from width and height and the name size from nbytes, so
 * those fields must be coded before the data they size.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.xfixes.RawXFixesGetCursorImageAndNameReply;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.BufferUnderflowException;

public final class XFixesGetCursorImageAndNameReplyEnvelope extends XReplyEnvelope<RawXFixesGetCursorImageAndNameReply>
{
   public static final IReplyFactory<RawXFixesGetCursorImageAndNameReply> factory = new IReplyFactory<RawXFixesGetCursorImageAndNameReply>()
   {
      @Override
      public OpCode getMajorOpCode()
      {
         return OpCode.XFIXES;
      }

      @Override
      public Enum<?> getMinorOpCode()
      {
         return XFixesOpCode.XFixesGetCursorImageAndName;
      }

      @Override
      public XFixesGetCursorImageAndNameReplyEnvelope create(final int channelId, final RawXFixesGetCursorImageAndNameReply response)
      {
         return new XFixesGetCursorImageAndNameReplyEnvelope(response, channelId);
      }

      @Override
      public XFixesGetCursorImageAndNameReplyEnvelope readBody(final int channelId, final int clientIndex, final byte data,
                                                               final long sequenceNumber, final int additionalPayload, final XByteBuffer buffer)
      {
         return XFixesGetCursorImageAndNameReplyEnvelope.readBody(channelId, clientIndex, sequenceNumber, additionalPayload, buffer);
      }

      @Override
      public XFixesGetCursorImageAndNameReplyEnvelope decode(final int channelId, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache,
                                                             final XDecodeBuffer buffer)
      {
         return XFixesGetCursorImageAndNameReplyEnvelope.decode(channelId, requestCache, clientCache, buffer);
      }
   };

   /**
    * Bytes for the full reply: 32 fixed, 4 per pixel, and the name plus the padding
    * XByteBuffer.pad returns for its length. A 2 by 3 cursor adds 24 bytes for its image.
    */
   public static int getSize(final RawXFixesGetCursorImageAndNameReply response)
   {
      int size = 32;
      size += 4 * response.cursorImage.length;
      size += response.cursorName.length();
      size += XByteBuffer.pad(response.cursorName.length());
      return size;
   }

   public static XFixesGetCursorImageAndNameReplyEnvelope create(final int channelId, final int clientIndex, final long sequenceNumber, final int x, final int y,
                                                                 final int width, final int height, final int xhot, final int yhot, final int cursorSerial,
                                                                 final RawATOM cursorAtom, final int nbytes, final int[] cursorImage, final String cursorName)
   {
      final RawXFixesGetCursorImageAndNameReply response = new RawXFixesGetCursorImageAndNameReply(clientIndex, sequenceNumber, x, y, width, height, xhot, yhot,
              cursorSerial, cursorAtom, nbytes, cursorImage, cursorName);
      return new XFixesGetCursorImageAndNameReplyEnvelope(response, channelId);
   }

   /**
    * Parses the body that follows the first 8 bytes of the reply; additionalPayload serves only as
    * an upper bound on the pixel count.
    */
   public static XFixesGetCursorImageAndNameReplyEnvelope readBody(final int channelId, final int clientIndex, final long sequenceNumber, int additionalPayload,
                                                                   final XByteBuffer buffer)
   {
      final int x = buffer.getINT16asInt();
      final int y = buffer.getINT16asInt();
      final int width = buffer.getCARD16();
      final int height = buffer.getCARD16();
      final int xhot = buffer.getCARD16();
      final int yhot = buffer.getCARD16();
      final int cursorSerial = buffer.getCARD32asInt();
      final int cursorAtomValue = buffer.getCARD32asInt();
      final RawATOM cursorAtom = new RawATOM(cursorAtomValue);
      final int nbytes = buffer.getCARD16();
      // The two pad bytes after nbytes complete the 24-byte fixed part.
      buffer.skipPAD8(2);
      // Rejects a size the payload cannot hold before the image is allocated. The product is taken
      // as a long because two 16-bit values can exceed the int range: 65535 * 65535 is about 4.29
      // billion. With width 100, height 100 and additionalPayload 50, 10000 > 50 and the read
      // stops. Past this check the product fits in an int, since it is at most additionalPayload.
      if((long)width * height > additionalPayload)
      {
         throw new BufferUnderflowException();
      }
      final int[] cursorImage = new int[width * height];
      // Fills the whole array with one 32-bit value per pixel, so the array length sets how many
      // bytes are read.
      buffer.getLISTofCARD32asInt(cursorImage);
      // The name length comes from nbytes as read above, not from the payload.
      final String cursorName = buffer.getSTRING8(nbytes, true);
      final RawXFixesGetCursorImageAndNameReply response = new RawXFixesGetCursorImageAndNameReply(clientIndex, sequenceNumber, x, y, width, height, xhot, yhot,
              cursorSerial, cursorAtom, nbytes, cursorImage, cursorName);
      return new XFixesGetCursorImageAndNameReplyEnvelope(response, channelId);
   }

   /**
    * Writes the fields in readBody's order; the two pad bytes keep the image at the same offset.
    */
   public static void writeBody(final RawXFixesGetCursorImageAndNameReply response, final XByteBuffer buffer)
   {
      buffer.putINT16asInt(response.x);
      buffer.putINT16asInt(response.y);
      buffer.putCARD16(response.width);
      buffer.putCARD16(response.height);
      buffer.putCARD16(response.xhot);
      buffer.putCARD16(response.yhot);
      buffer.putCARD32asInt(response.cursorSerial);
      buffer.putCARD32asInt(response.cursorAtom.value);
      buffer.putCARD16(response.nbytes);
      buffer.putPAD8(2);
      buffer.putLISTofCARD32asInt(response.cursorImage);
      buffer.putSTRING8(response.cursorName, true);
   }

   public XFixesGetCursorImageAndNameReplyEnvelope(final RawXFixesGetCursorImageAndNameReply data, final int channelId)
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
      // Requests getSize minus the first 8 reply bytes: the 24 fixed bytes plus the image and the
      // padded name written below.
      final XByteBuffer b = buffer.need(getSize() - 8);
      writeBody(this.response, b);
   }

   /**
    * Decodes the fields in the order encode wrote them. Only the atom and the image pixels go
    * through caches on the client's response cache; the other fields are decoded without one. The
    * client index and sequence number come from the decode context.
    */
   public static XFixesGetCursorImageAndNameReplyEnvelope decode(final int channelId, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache,
                                                                 final XDecodeBuffer buffer)
   {
      final int x = buffer.decodeINT16asInt();
      final int y = buffer.decodeINT16asInt();
      final int width = buffer.decodeCARD16();
      final int height = buffer.decodeCARD16();
      final int xhot = buffer.decodeCARD16();
      final int yhot = buffer.decodeCARD16();
      final int cursorSerial = buffer.decodeCARD32asInt();
      // The atom uses a named int cache; the arguments here must equal those in encode so both
      // sides keep the same cache state.
      final int cursorAtomValue = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawXFixesGetCursorImageAndNameReply.cursorAtom.value", 0, 7), 32, 7);
      final RawATOM cursorAtom = new RawATOM(cursorAtomValue);
      final int nbytes = buffer.decodeCARD16();
      // The pixel count is width * height from the fields just decoded, so those fields must come
      // first; all pixels share argbColorCache.
      final int[] cursorImage = buffer.decodeLISTofCARD32asInt(width * height, clientCache.responseCache.argbColorCache);
      // The name length is the nbytes value decoded above.
      final String cursorName = buffer.decodeString(nbytes);
      final RawXFixesGetCursorImageAndNameReply response = new RawXFixesGetCursorImageAndNameReply(clientCache.index, requestCache.sequenceNumber, x, y, width, height,
              xhot, yhot, cursorSerial, cursorAtom, nbytes, cursorImage, cursorName);
      return new XFixesGetCursorImageAndNameReplyEnvelope(response, channelId);
   }

   /**
    * Mirrors decode with the same field order and the same caches. No explicit length is written,
    * since decode rebuilds the image size from width and height and the name size from nbytes.
    */
   public static void encode(final RawXFixesGetCursorImageAndNameReply response, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache,
                             final XEncodeBuffer buffer)
   {
      buffer.encodeINT16asInt(response.x);
      buffer.encodeINT16asInt(response.y);
      buffer.encodeCARD16(response.width);
      buffer.encodeCARD16(response.height);
      buffer.encodeCARD16(response.xhot);
      buffer.encodeCARD16(response.yhot);
      buffer.encodeCARD32asInt(response.cursorSerial);
      buffer.encodeCARD32asInt(response.cursorAtom.value, clientCache.responseCache.getIntCache("RawXFixesGetCursorImageAndNameReply.cursorAtom.value", 0, 7), 32, 7);
      buffer.encodeCARD16(response.nbytes);
      // The list length is not sent; decode expects exactly width * height values here.
      buffer.encodeLISTofCARD32asInt(response.cursorImage, clientCache.responseCache.argbColorCache);
      buffer.encodeString(response.cursorName);
   }

   @Override
   public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer)
   {
      encode(this.response, requestCache, clientCache, buffer);
   }
}
