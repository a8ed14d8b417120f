/*
 * Converts the RandR GetOutputProperty reply between raw X wire bytes and the compressed stream,
 * and wraps it as a reply envelope. The reply's format value (0, 8, 16 or 32) picks how the
 * Serializable data is held: int[] for 0 and 32, byte[] for 8, and short[] for 16. getSize,
 * writeBody, readBody, encode and decode all switch on it the same way. readBody and writeBody
 * handle the body after the first 8 bytes, while encode and decode must visit the fields in the
 * same order with the same cache keys and bit widths. The static factory ties the type to the
 * RANDR major opcode and the RRGetOutputProperty minor opcode.
 */
package com.meldavex.rx.xprotocol.envelope.reply.randr;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetOutputPropertyReply;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.io.Serializable;

public final class RRGetOutputPropertyReplyEnvelope extends XReplyEnvelope<RawRRGetOutputPropertyReply>{
    /**
     * Starts from 32 bytes: the 8 bytes before the body plus the 24 fixed body bytes that
     * writeBody puts (three CARD32 values and 12 pad bytes). It then adds the list bytes for the
     * format, so format 32 with 3 ints gives 32 + 12 = 44. Formats 8 and 16 also add
     * XByteBuffer.pad of their byte count. A null data or an unknown format adds nothing.
     */
    public static int getSize(RawRRGetOutputPropertyReply response) {
        int size = 32;
        if (response.data != null) {
            switch (response.format) {
                case 0:
                    size += 4 * ((int[]) (response.data)).length;
                    break;
                case 8:
                    size += ((byte[]) (response.data)).length;
                    size += XByteBuffer.pad(((byte[]) (response.data)).length);
                    break;
                case 16:
                    size += 2 * ((short[]) (response.data)).length;
                    size += XByteBuffer.pad(2 * ((short[]) (response.data)).length);
                    break;
                case 32:
                    size += 4 * ((int[]) (response.data)).length;
                    break;
            }
        }

        return size;
    }

    /**
     * Builds the raw reply from explicit fields and wraps it for the given server index. data must
     * have the array type that format selects, because getSize and writeBody cast it without a
     * check.
     */
    public static RRGetOutputPropertyReplyEnvelope create(int serverIndex, int index, long sequenceNumber, int format, RawATOM typeAtom, int bytesAfter, int dataLength, Serializable data) {
        RawRRGetOutputPropertyReply reply = new RawRRGetOutputPropertyReply(index, sequenceNumber, format, typeAtom, bytesAfter, dataLength, data);
        return new RRGetOutputPropertyReplyEnvelope(reply, serverIndex);
    }

    /**
     * Writes the type atom, bytesAfter and dataLength, then 12 pad bytes, then the list in the
     * element width that format names. The bytes written must match what getSize counted, because
     * the instance writeBody reserves exactly getSize() - 8 bytes.
     */
    public static void writeBody(RawRRGetOutputPropertyReply response, XByteBuffer buffer) {
        buffer.putCARD32asInt(response.typeAtom.value);
        buffer.putCARD32asInt(response.bytesAfter);
        buffer.putCARD32asInt(response.dataLength);
        buffer.putPAD8(12);
        if (response.data != null) {
            switch (response.format) {
                case 0:
                    buffer.putLISTofCARD32asInt((int[]) (response.data));
                    break;
                case 8:
                    buffer.putLISTofCARD8asByte((byte[]) (response.data), true);
                    break;
                case 16:
                    buffer.putLISTofCARD16asShort((short[]) (response.data), true);
                    break;
                case 32:
                    buffer.putLISTofCARD32asInt((int[]) (response.data));
                    break;
            }
        }
    }

    /**
     * The format comes from the header's detail byte, read unsigned. The fixed fields are then
     * read in the same order writeBody writes them.
     */
    public static RRGetOutputPropertyReplyEnvelope readBody(int serverIndex, int index, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
        final int format = (detail & 0xFF);
        RawATOM typeAtom = new RawATOM(buffer.getCARD32asInt());
        int bytesAfter = buffer.getCARD32asInt();
        int dataLength = buffer.getCARD32asInt();
        buffer.skipPAD8(12);
        Serializable data = null;
        // Each case checks dataLength against the reply length before allocating, so a bad count
        // throws IllegalArgumentException before any array is made or any list byte is read. A
        // format outside 0, 8, 16 and 32 reads no list and leaves data null.
        switch (format) {
            case 0: {
                checkDataLength(dataLength, 4, length);
                int[] temp = new int[dataLength];
                buffer.getLISTofCARD32asInt(temp);
                data = temp;
            }
            break;
            case 8: {
                checkDataLength(dataLength, 1, length);
                byte[] temp = new byte[dataLength];
                buffer.getLISTofCARD8asByte(temp, true);
                data = temp;
            }
            break;
            case 16: {
                checkDataLength(dataLength, 2, length);
                short[] temp = new short[dataLength];
                buffer.getLISTofCARD16asShort(temp, true);
                data = temp;
            }
            break;
            case 32: {
                checkDataLength(dataLength, 4, length);
                int[] temp = new int[dataLength];
                buffer.getLISTofCARD32asInt(temp);
                data = temp;
            }
            break;
        }
        RawRRGetOutputPropertyReply reply = new RawRRGetOutputPropertyReply(index, sequenceNumber, format, typeAtom, bytesAfter, dataLength, data);
        return new RRGetOutputPropertyReplyEnvelope (reply,serverIndex);
    }

    /**
     * length is the reply length in 4-byte units, taken unsigned, and both sides are computed in
     * long so neither overflows. For example, length 2 allows 8 bytes, so format 16 with
     * dataLength 5 needs 10 bytes and throws. A negative dataLength always throws.
     */
    private static void checkDataLength(int dataLength, int unitSize, int length) {
        if (dataLength < 0 || (long) dataLength * unitSize > (length & 0xFFFFFFFFL) * 4L) {
            throw new IllegalArgumentException("RRGetOutputProperty reply data length " + dataLength + " exceeds reply length " + length);
        }
    }

    /**
     * Reads the fields in exactly the order encode writes them, with the same cache names,
     * defaults and bit widths. The caches in clientCache.responseCache hold state that both ends
     * must update in step. The index and sequence number come from clientCache and the request
     * queue entry rather than from the stream.
     */
    public static RRGetOutputPropertyReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        final int format = buffer.decodeCARD8asInt(clientCache.responseCache.getByteCache("RawRRGetOutputPropertyReply.format", (byte) 8), 8);
        int atomValue = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawRRGetOutputPropertyReply.typeAtom.value", 0, 7), 32, 7);
        RawATOM typeAtom = new RawATOM((atomValue));
        final int bytesAfter  = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawRRGetOutputPropertyReply.bytesAfter", 0, 9), 32, 9);
        final int dataLength = buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawRRGetOutputPropertyReply.dataLength", 0, 9), 32, 9);
        Serializable data = null;
        switch (format) {
            case 0:
                data = buffer.decodeLISTofCARD32asInt(dataLength);
                break;
            case 8:
                // Byte data goes through getPropertyTextCompressor, which encode also uses, so
                // both ends must pass the same lists through it in the same order.
                data = buffer.decodeLISTofCARD8asByte(dataLength, clientCache.responseCache.getPropertyTextCompressor);
                break;
            case 16:
                data = buffer.decodeLISTofCARD16asShort(dataLength);
                break;
            case 32:
                data = buffer.decodeLISTofCARD32asInt(dataLength);
                break;
        }
        RawRRGetOutputPropertyReply reply = new RawRRGetOutputPropertyReply(clientCache.index ,requestCache.sequenceNumber, format, typeAtom, bytesAfter, dataLength, data);
        return new RRGetOutputPropertyReplyEnvelope (reply,serverIndex);
    }

    /**
     * Mirrors decode: format, type atom, bytesAfter and dataLength first, then the list in the
     * format's width. When data is null, no list bytes are encoded.
     */
    public static void encode(RawRRGetOutputPropertyReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        int format = response.format;
        buffer.encodeCARD8asInt(format, clientCache.responseCache.getByteCache("RawRRGetOutputPropertyReply.format", (byte) 8), 8);
        buffer.encodeCARD32asInt(response.typeAtom.value, clientCache.responseCache.getIntCache("RawRRGetOutputPropertyReply.typeAtom.value", 0, 7), 32, 7);
        buffer.encodeCARD32asInt(response.bytesAfter, clientCache.responseCache.getIntCache("RawRRGetOutputPropertyReply.bytesAfter", 0, 9), 32, 9);
        buffer.encodeCARD32asInt(response.dataLength, clientCache.responseCache.getIntCache("RawRRGetOutputPropertyReply.dataLength", 0, 9), 32, 9);
        if (response.data != null) {
            switch (format) {
                case 0:
                    buffer.encodeLISTofCARD32asInt((int[]) (response.data));
                    break;
                case 8:
                    buffer.encodeLISTofCARD8asByte((byte[]) (response.data), clientCache.responseCache.getPropertyTextCompressor);
                    break;
                case 16:
                    buffer.encodeLISTofCARD16asShort((short[]) (response.data));
                    break;
                case 32:
                    buffer.encodeLISTofCARD32asInt((int[]) (response.data));
                    break;
            }
        }
    }

   @Override
   public void writeBody(OutputBuffer<XByteBuffer> outb) {
      // The 8 bytes subtracted from getSize are not written here. What remains is the 24 fixed
      // body bytes plus the list bytes that getSize added.
      final XByteBuffer buffer = outb.need(getSize() - 8);
      writeBody(response, buffer);
   }

    @Override
   public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
      encode(response, requestCache, clientCache, buffer);
   }
   
   public RRGetOutputPropertyReplyEnvelope(RawRRGetOutputPropertyReply response, int serverIndex) {
      super(response, serverIndex);
   }

   @Override
   public int getSize() {
      return getSize(response);
   }

   /**
    * Registers this envelope under the RANDR major opcode and the RRGetOutputProperty minor
    * opcode. Its readBody passes the reply length on so that checkDataLength can bound the list.
    */
   public static final IReplyFactory<RawRRGetOutputPropertyReply> factory = new IReplyFactory<RawRRGetOutputPropertyReply>() {

      @Override
      public OpCode getMajorOpCode() {
         return OpCode.RANDR;
      }

      @Override
      public Enum getMinorOpCode() {
         return RandROpCode.RRGetOutputProperty;
      }

      @Override
      public RRGetOutputPropertyReplyEnvelope create(int serverIndex, RawRRGetOutputPropertyReply reply) {
         return new RRGetOutputPropertyReplyEnvelope(reply, serverIndex);
      }

      @Override
      public RRGetOutputPropertyReplyEnvelope readBody(int serverIndex,int index, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
         return RRGetOutputPropertyReplyEnvelope.readBody(serverIndex,index, detail, sequenceNumber, length, buffer);
      }

      @Override
      public RRGetOutputPropertyReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
         return RRGetOutputPropertyReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
      }
   };

}
