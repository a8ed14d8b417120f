/*
 * Converts a Render Triangles request between its object form and two byte forms: the plain wire
 * layout, handled by readBody and writeBody, and a compressed bit stream, handled by decode and
 * encode. getSize and triangleCount connect the request length to the number of triangles, so each
 * reader and its matching writer must handle fields in the same order and with the same widths.
 * The factory object reports the request's opcodes, sends reads and decodes to the static methods
 * here, and rebuilds a request with remapped ids during translation. The instance methods pass the
 * wrapped request to the static versions.
 */
package com.meldavex.rx.xprotocol.envelope.request.render;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPOINTFIXED;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawTRIANGLE;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderTrianglesRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one RawRenderTrianglesRequest so the shared request-envelope machinery can size, write and
 * compress it.
 */
public final class RenderTrianglesRequestEnvelope extends XRequestEnvelope<RawRenderTrianglesRequest> {

  /**
   * Gives the full request size in bytes, counting the four bytes that writeBody does not write.
   */
  public static int getSize(final RawRenderTrianglesRequest request) {
    // Covers 4 bytes ahead of the body plus 20 body bytes: op 1, pad 3, three ids at 4 each, and
    // srcX and srcY at 2 each.
    int size = 24;
    // Each triangle has three points of two 32-bit values, so 24 bytes. For example, 2 triangles
    // give 24 + 48 = 72 bytes.
    size += 24 * request.triangles.length;
    return size;
  }

  /**
   * Builds an envelope from separate field values. The fields go to the request constructor
   * unchanged.
   */
  public static RenderTrianglesRequestEnvelope create(int clientIndex, long sequenceNumber, short op, RawPICTURE src, RawPICTURE dst, RawPICTFORMAT maskFormat, short srcX, short srcY, RawTRIANGLE[] triangles) {
    RawRenderTrianglesRequest request;
    request = new RawRenderTrianglesRequest(clientIndex, sequenceNumber, op, src, dst, maskFormat, srcX, srcY, triangles);
    return new RenderTrianglesRequestEnvelope(request);
  }

  /**
   * Parses the body from the buffer's current position in the order that writeBody produces.
   * length is a count of 4-byte units that includes the 6-unit fixed part, and it determines how
   * many triangles are read.
   */
  public static RenderTrianglesRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final int length, final XByteBuffer buffer) throws ErrorException {
    RawRenderTrianglesRequest request;
    // The op byte is read as an unsigned CARD8 into a short, so its range is 0 to 255.
    short op = buffer.getCARD8();
    // Skips the three pad bytes so that the ids start on a 4-byte boundary. writeBody writes the
    // same three pad bytes.
    buffer.skipPAD8(3);
    int srcId = buffer.getCARD32asInt();
    RawPICTURE src = new RawPICTURE(srcId);
    int dstId = buffer.getCARD32asInt();
    RawPICTURE dst = new RawPICTURE(dstId);
    int maskFormatId = buffer.getCARD32asInt();
    RawPICTFORMAT maskFormat = new RawPICTFORMAT(maskFormatId);
    short srcX = buffer.getINT16();
    short srcY = buffer.getINT16();
    // The array is sized from length alone, so a length under 6 gives an empty array and no
    // triangles are read.
    RawTRIANGLE[] triangles = new RawTRIANGLE[triangleCount(length)];

    // With four or more triangles, all coordinates are read in one bulk get and assembled by hand.
    // Fewer triangles use one getINT32 call per value. Both paths read the same bytes in the same
    // order.
    if (triangles.length >= 4) {

      int x, y;
      int index = 0;
      // Takes exactly 24 bytes per triangle, so the buffer position ends just past the last
      // triangle.
      byte[] bytes = new byte[24 * triangles.length];
      buffer.get(bytes);

      // Byte assembly follows the buffer's own order, so this path yields the same ints that
      // getINT32 would.
      if (buffer.order() == ByteOrder.LITTLE_ENDIAN) { // little endian
        for (int i = 0; i < triangles.length; i++) {
          // Least significant byte first. The bytes 0x34,0x12,0x00,0x00 give 0x1234 = 4660.
          // Masking with 0xff stops sign extension of each byte, and the final shift by 24
          // restores the sign, so four 0xff bytes give -1.
          x = (bytes[index++] & 0xff) | ((bytes[index++] & 0xff) << 8) | ((bytes[index++] & 0xff ) << 16) | ((bytes[index++] & 0xff) << 24);
          RawFIXED x0 = new RawFIXED(x);
          y = (bytes[index++] & 0xff) | ((bytes[index++] & 0xff) << 8) | ((bytes[index++] & 0xff ) << 16) | ((bytes[index++] & 0xff) << 24);
          RawFIXED y0 = new RawFIXED(y);
          RawPOINTFIXED p1 = new RawPOINTFIXED(x0, y0);
          x = (bytes[index++] & 0xff) | ((bytes[index++] & 0xff) << 8) | ((bytes[index++] & 0xff ) << 16) | ((bytes[index++] & 0xff) << 24);
          RawFIXED x1 = new RawFIXED(x);
          y = (bytes[index++] & 0xff) | ((bytes[index++] & 0xff) << 8) | ((bytes[index++] & 0xff ) << 16) | ((bytes[index++] & 0xff) << 24);
          RawFIXED y1 = new RawFIXED(y);
          RawPOINTFIXED p2 = new RawPOINTFIXED(x1, y1);
          x = (bytes[index++] & 0xff) | ((bytes[index++] & 0xff) << 8) | ((bytes[index++] & 0xff ) << 16) | ((bytes[index++] & 0xff) << 24);
          RawFIXED x2 = new RawFIXED(x);
          y = (bytes[index++] & 0xff) | ((bytes[index++] & 0xff) << 8) | ((bytes[index++] & 0xff ) << 16) | ((bytes[index++] & 0xff) << 24);
          RawFIXED y2 = new RawFIXED(y);
          RawPOINTFIXED p3 = new RawPOINTFIXED(x2, y2);
          triangles[i] = new RawTRIANGLE(p1, p2, p3);
        }
      } else { // big endian
        for (int i = 0; i < triangles.length; i++) {
          // Most significant byte first. The same bytes 0x34,0x12,0x00,0x00 here give 0x34120000.
          x = ((bytes[index++] & 0xff) << 24) | ((bytes[index++] & 0xff) << 16) | ((bytes[index++] & 0xff ) << 8) | (bytes[index++] & 0xff);
          RawFIXED x0 = new RawFIXED(x);
          y = ((bytes[index++] & 0xff) << 24) | ((bytes[index++] & 0xff) << 16) | ((bytes[index++] & 0xff ) << 8) | (bytes[index++] & 0xff);
          RawFIXED y0 = new RawFIXED(y);
          RawPOINTFIXED p1 = new RawPOINTFIXED(x0, y0);
          x = ((bytes[index++] & 0xff) << 24) | ((bytes[index++] & 0xff) << 16) | ((bytes[index++] & 0xff ) << 8) | (bytes[index++] & 0xff);
          RawFIXED x1 = new RawFIXED(x);
          y = ((bytes[index++] & 0xff) << 24) | ((bytes[index++] & 0xff) << 16) | ((bytes[index++] & 0xff ) << 8) | (bytes[index++] & 0xff);
          RawFIXED y1 = new RawFIXED(y);
          RawPOINTFIXED p2 = new RawPOINTFIXED(x1, y1);
          x = ((bytes[index++] & 0xff) << 24) | ((bytes[index++] & 0xff) << 16) | ((bytes[index++] & 0xff ) << 8) | (bytes[index++] & 0xff);
          RawFIXED x2 = new RawFIXED(x);
          y = ((bytes[index++] & 0xff) << 24) | ((bytes[index++] & 0xff) << 16) | ((bytes[index++] & 0xff ) << 8) | (bytes[index++] & 0xff);
          RawFIXED y2 = new RawFIXED(y);
          RawPOINTFIXED p3 = new RawPOINTFIXED(x2, y2);
          triangles[i] = new RawTRIANGLE(p1, p2, p3);
        }

      }

    } else {

      // Per-value path for zero to three triangles. Points are read as p1, p2, p3, each as x and
      // then y.
      for (int i = 0; i < triangles.length; i++) {
        int x, y;
        x =  buffer.getINT32();
        RawFIXED x0 = new RawFIXED(x);
        y =  buffer.getINT32();
        RawFIXED y0 = new RawFIXED(y);
        RawPOINTFIXED p1 = new RawPOINTFIXED(x0, y0);
        x = buffer.getINT32();
        RawFIXED x1 = new RawFIXED(x);
        y = buffer.getINT32();
        RawFIXED y1 = new RawFIXED(y);
        RawPOINTFIXED p2 = new RawPOINTFIXED(x1, y1);
        x = buffer.getINT32();
        RawFIXED x2 = new RawFIXED(x);
        y = buffer.getINT32();
        RawFIXED y2 = new RawFIXED(y);
        RawPOINTFIXED p3 = new RawPOINTFIXED(x2, y2);
        triangles[i] = new RawTRIANGLE(p1, p2, p3);
      }

    }

    // The request takes the caller's client index and sequence number, not values from the buffer.
    request = new RawRenderTrianglesRequest(clientIndex, sequenceNumber, op, src, dst, maskFormat, srcX, srcY, triangles);
    return new RenderTrianglesRequestEnvelope(request);
  }

  /**
   * Writes the body in the layout that readBody expects. The 4 bytes that getSize counts ahead of
   * the body are not written here.
   */
  public static void writeBody(final RawRenderTrianglesRequest request, final XByteBuffer buffer) {
    buffer.putCARD8((short)request.op);
    buffer.putPAD8(3);
    buffer.putCARD32asInt(request.src.value);
    buffer.putCARD32asInt(request.dst.value);
    buffer.putCARD32asInt(request.maskFormat.value);
    buffer.putINT16(request.srcX);
    buffer.putINT16(request.srcY);

    // The threshold of four must stay in step with readBody only in byte order, not in path: both
    // paths emit identical bytes, so either side may take either path.
    if (request.triangles.length >= 4) {

      int index = 0;
      // Fills a local array first and hands it to the buffer in one put call, after the loop.
      byte[] bytes = new byte[24 * request.triangles.length];

      if (buffer.order() == ByteOrder.LITTLE_ENDIAN) { // little endian
        for (int i = 0; i < request.triangles.length; i++) {
          // Each cast to byte keeps the low 8 bits of the shifted value, so an arithmetic shift of
          // a negative value still yields the correct byte.
          bytes[index++] =  (byte)(request.triangles[i].p1.x.value);
          bytes[index++] =  (byte)(request.triangles[i].p1.x.value >> 8);
          bytes[index++] =  (byte)(request.triangles[i].p1.x.value >> 16);
          bytes[index++] =  (byte)(request.triangles[i].p1.x.value >> 24);
          bytes[index++] =  (byte)(request.triangles[i].p1.y.value);
          bytes[index++] =  (byte)(request.triangles[i].p1.y.value >> 8);
          bytes[index++] =  (byte)(request.triangles[i].p1.y.value >> 16);
          bytes[index++] =  (byte)(request.triangles[i].p1.y.value >> 24);
          bytes[index++] =  (byte)(request.triangles[i].p2.x.value);
          bytes[index++] =  (byte)(request.triangles[i].p2.x.value >> 8);
          bytes[index++] =  (byte)(request.triangles[i].p2.x.value >> 16);
          bytes[index++] =  (byte)(request.triangles[i].p2.x.value >> 24);
          bytes[index++] =  (byte)(request.triangles[i].p2.y.value);
          bytes[index++] =  (byte)(request.triangles[i].p2.y.value >> 8);
          bytes[index++] =  (byte)(request.triangles[i].p2.y.value >> 16);
          bytes[index++] =  (byte)(request.triangles[i].p2.y.value >> 24);
          bytes[index++] =  (byte)(request.triangles[i].p3.x.value);
          bytes[index++] =  (byte)(request.triangles[i].p3.x.value >> 8);
          bytes[index++] =  (byte)(request.triangles[i].p3.x.value >> 16);
          bytes[index++] =  (byte)(request.triangles[i].p3.x.value >> 24);
          bytes[index++] =  (byte)(request.triangles[i].p3.y.value);
          bytes[index++] =  (byte)(request.triangles[i].p3.y.value >> 8);
          bytes[index++] =  (byte)(request.triangles[i].p3.y.value >> 16);
          bytes[index++] =  (byte)(request.triangles[i].p3.y.value >> 24);
        }
      } else { // big endian
        for (int i = 0; i < request.triangles.length; i++) {
          // Big-endian order writes the top byte first. The value 0x00010000 becomes
          // 0x00,0x01,0x00,0x00.
          bytes[index++] =  (byte)(request.triangles[i].p1.x.value >> 24);
          bytes[index++] =  (byte)(request.triangles[i].p1.x.value >> 16);
          bytes[index++] =  (byte)(request.triangles[i].p1.x.value >> 8);
          bytes[index++] =  (byte)(request.triangles[i].p1.x.value);
          bytes[index++] =  (byte)(request.triangles[i].p1.y.value >> 24);
          bytes[index++] =  (byte)(request.triangles[i].p1.y.value >> 16);
          bytes[index++] =  (byte)(request.triangles[i].p1.y.value >> 8);
          bytes[index++] =  (byte)(request.triangles[i].p1.y.value);
          bytes[index++] =  (byte)(request.triangles[i].p2.x.value >> 24);
          bytes[index++] =  (byte)(request.triangles[i].p2.x.value >> 16);
          bytes[index++] =  (byte)(request.triangles[i].p2.x.value >> 8);
          bytes[index++] =  (byte)(request.triangles[i].p2.x.value);
          bytes[index++] =  (byte)(request.triangles[i].p2.y.value >> 24);
          bytes[index++] =  (byte)(request.triangles[i].p2.y.value >> 16);
          bytes[index++] =  (byte)(request.triangles[i].p2.y.value >> 8);
          bytes[index++] =  (byte)(request.triangles[i].p2.y.value);
          bytes[index++] =  (byte)(request.triangles[i].p3.x.value >> 24);
          bytes[index++] =  (byte)(request.triangles[i].p3.x.value >> 16);
          bytes[index++] =  (byte)(request.triangles[i].p3.x.value >> 8);
          bytes[index++] =  (byte)(request.triangles[i].p3.x.value);
          bytes[index++] =  (byte)(request.triangles[i].p3.y.value >> 24);
          bytes[index++] =  (byte)(request.triangles[i].p3.y.value >> 16);
          bytes[index++] =  (byte)(request.triangles[i].p3.y.value >> 8);
          bytes[index++] =  (byte)(request.triangles[i].p3.y.value);
        }
      }

      // The whole array of 24 times n bytes is written only after every triangle has been laid
      // out.
      buffer.put(bytes);

    } else {

      // Writes values one at a time, in the same point and coordinate order as the bulk path.
      for (int i = 0; i < request.triangles.length; i++) {
        buffer.putINT32(request.triangles[i].p1.x.value);
        buffer.putINT32(request.triangles[i].p1.y.value);
        buffer.putINT32(request.triangles[i].p2.x.value);
        buffer.putINT32(request.triangles[i].p2.y.value);
        buffer.putINT32(request.triangles[i].p3.x.value);
        buffer.putINT32(request.triangles[i].p3.y.value);
        }
    }

  }

  /**
   * Reads a request from the compressed stream. The order of items must match encode exactly:
   * length, op, three flagged ids, srcX, srcY, then six values per triangle.
   */
  public static RenderTrianglesRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, XDecodeBuffer buffer) {
    RawRenderTrianglesRequest request;
    // The decoded length is in 4-byte units, as encode produced it from getSize shifted right by
    // 2, and it alone fixes the triangle count.
    int length = buffer.decodeLength();
    // The op is decoded against the PictOp enum, as encode wrote it.
    short op = buffer.decodeENUMasShort(PictOp.class);
    int srcId;
    // A 1-bit flag selects the id width. A flag of 1 means all 32 bits were stored, and 0 means
    // only the low 29.
    if (buffer.readLowOrderNBits(1) == 1) srcId = buffer.decodeCARD32asInt(32);
    else srcId = buffer.decodeCARD32asInt(29);
    RawPICTURE src = new RawPICTURE(srcId);
    int dstId;
    if (buffer.readLowOrderNBits(1) == 1) dstId = buffer.decodeCARD32asInt(32);
    else dstId = buffer.decodeCARD32asInt(29);
    RawPICTURE dst = new RawPICTURE(dstId);
    int maskFormatId;
    if (buffer.readLowOrderNBits(1) == 1) maskFormatId = buffer.decodeCARD32asInt(32);
    else maskFormatId = buffer.decodeCARD32asInt(29);
    RawPICTFORMAT maskFormat = new RawPICTFORMAT(maskFormatId);
    short srcX = buffer.decodeINT16();
    short srcY = buffer.decodeINT16();
    // Encoding 2 triangles stores a length of 72 >> 2 = 18, and (18 - 6) / 6 gives back 2 here.
    final int count = triangleCount(length);
    // Triangles are collected in a list and turned into an array once the loop ends.
    List<RawTRIANGLE> triangleList = new ArrayList<RawTRIANGLE>();
    for (int i = 0; i < count; i++) {
      int x =  buffer.decodeINT32();
      RawFIXED x0 = new RawFIXED(x);
      int y = buffer.decodeINT32();
      RawFIXED y0 = new RawFIXED(y);
      RawPOINTFIXED p1 = new RawPOINTFIXED(x0, y0);
      x = buffer.decodeINT32();
      RawFIXED x1 = new RawFIXED(x);
      y = buffer.decodeINT32();
      RawFIXED y1 = new RawFIXED(y);
      RawPOINTFIXED p2 = new RawPOINTFIXED(x1, y1);
      x = buffer.decodeINT32();
      RawFIXED x2 = new RawFIXED(x);
      y = buffer.decodeINT32();
      RawFIXED y2 = new RawFIXED(y);
      RawPOINTFIXED p3 = new RawPOINTFIXED(x2, y2);
      triangleList.add(new RawTRIANGLE(p1, p2, p3));
    }
    // The array matches the list in size and order, so triangle i of the encoded request stays
    // triangle i.
    RawTRIANGLE[] triangles = triangleList.toArray(new RawTRIANGLE[triangleList.size()]);
    // The client index comes from clientCache, not from the stream.
    request = new RawRenderTrianglesRequest(clientCache.index, sequenceNumber, op, src, dst, maskFormat, srcX, srcY, triangles);
    return new RenderTrianglesRequestEnvelope(request);
  }

  /**
   * Writes a request to the compressed stream in the exact order that decode reads it.
   */
  public static void encode(final RawRenderTrianglesRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    // Shifting right by 2 turns bytes into 4-byte units. getSize is always a multiple of 4, so
    // nothing is lost.
    final int length = getSize(request)>>2; // 32 bit request length
    buffer.encodeLength(length);
    buffer.encodeENUMasShort((short)request.op, PictOp.class);
    // Any bit set in the top three bits needs the full 32-bit form behind flag 1. For example,
    // 0x20000000 takes the 32-bit form, while 0x00400001 fits in 29 bits behind flag 0.
    if ((request.src.value & 0xe0000000) != 0L) {
      buffer.writeLowOrderNBits(1, 1);
      buffer.encodeCARD32asInt(request.src.value, 32);
    } else {
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(request.src.value, 29);
    }
    if ((request.dst.value & 0xe0000000) != 0L) {
      buffer.writeLowOrderNBits(1, 1);
      buffer.encodeCARD32asInt(request.dst.value, 32);
    } else {
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(request.dst.value, 29);
    }
    if ((request.maskFormat.value & 0xe0000000) != 0L) {
      buffer.writeLowOrderNBits(1, 1);
      buffer.encodeCARD32asInt(request.maskFormat.value, 32);
    } else {
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(request.maskFormat.value, 29);
    }
    // The source offsets go after the three ids, matching decode.
    buffer.encodeINT16(request.srcX);
    buffer.encodeINT16(request.srcY);
    // Stores every triangle. decode gets the count back from the length written above rather than
    // from a separate count field.
    for (int i = 0; i < request.triangles.length; i++) {
      buffer.encodeINT32(request.triangles[i].p1.x.value);
      buffer.encodeINT32(request.triangles[i].p1.y.value);
      buffer.encodeINT32(request.triangles[i].p2.x.value);
      buffer.encodeINT32(request.triangles[i].p2.y.value);
      buffer.encodeINT32(request.triangles[i].p3.x.value);
      buffer.encodeINT32(request.triangles[i].p3.y.value);
    }

  }

  /**
   * Registers this request type by its major and minor opcodes and sends parsing and decoding to
   * the static methods above.
   */
  public static final IRequestFactory<RawRenderTrianglesRequest> factory =
    new IRequestFactory<RawRenderTrianglesRequest>() {

      @Override
      public OpCode getMajorOpCode() {
        // The major opcode is the Render extension, and the minor opcode below picks Triangles
        // within it.
        return OpCode.RENDER;
      }

      @Override
      public Enum getMinorOpCode() {
        return RenderOpCode.Triangles;
      }

      // Requests of this type carry a sequence number.
      @Override
      public boolean hasSequenceNumber() {
        return true;
      }

      @Override
      public boolean isSynchronous() {
        // Reports this request as not synchronous.
        return false;
      }

      @Override
      public RenderTrianglesRequestEnvelope create(RawRenderTrianglesRequest request) {
        return new RenderTrianglesRequestEnvelope(request);
      }

      @Override
      public RenderTrianglesRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final int length, final XByteBuffer buffer) throws ErrorException {
        return RenderTrianglesRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
      }

      @Override
      public RenderTrianglesRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
        return RenderTrianglesRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
      }

      // Builds a new request for another client context. Only the three ids are remapped, while
      // op, srcX, srcY and triangles are carried over.
      @Override
      public RawRenderTrianglesRequest translate(RawRenderTrianglesRequest request, ITranslator translator) {

        // Every id goes through translateXID, maskFormat included.
        int srcId = translator.translateXID(request.src.value);
        RawPICTURE src = new RawPICTURE(srcId);
        int dstId = translator.translateXID(request.dst.value);
        RawPICTURE dst = new RawPICTURE(dstId);
        int maskFormatId = translator.translateXID(request.maskFormat.value);
        RawPICTFORMAT maskFormat = new RawPICTFORMAT(maskFormatId);

        // The client index and sequence number come from the translator, not from the incoming
        // request.
        request = new RawRenderTrianglesRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.op, src, dst, maskFormat, request.srcX, request.srcY, request.triangles);
        return request;
      }

    };

  /**
   * Stores the request in the base class, where the instance methods below read it as request.
   */
  public RenderTrianglesRequestEnvelope(RawRenderTrianglesRequest request) {
    super(request);
  }

  /**
   * Turns a length in 4-byte units into a triangle count: 6 units of fixed fields, then 6 units
   * per triangle.
   */
  private static int triangleCount(final int length) {
    // A length under 6 gives 0, and integer division drops any extra units. For example, a length
    // of 20 gives (20 - 6) / 6 = 2.
    return length < 6 ? 0 : (length - 6) / 6;
  }

  /**
   * Size of the wrapped request, using the static rule above.
   */
  @Override
  public int getSize() {
    return getSize(request);
  }

  /**
   * Reserves room for the body in the output and writes it there.
   */
  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // Subtracts the 4 bytes that getSize counts but writeBody does not write. For 1 triangle, that
    // is 48 - 4 = 44 bytes.
    final int size = getSize(request) - 4;
    final XByteBuffer buffer = output.need(size);
    writeBody(request, buffer);
  }

  /**
   * Compresses the wrapped request using the same caches and buffer it was given.
   */
  @Override
  public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    encode(request, clientCache, requestCache, buffer);
  }

}
