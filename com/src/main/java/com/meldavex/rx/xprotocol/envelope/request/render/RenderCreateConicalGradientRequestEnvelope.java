/*
 * Converts a RENDER CreateConicalGradient request between its in-memory form and three other
 * forms. readBody and writeBody handle the X wire body, and decode and encode handle a compressed
 * stream through XDecodeBuffer and XEncodeBuffer. The factory's translate makes a copy whose
 * picture ID, client index and sequence number come from an ITranslator. The shared factory
 * reports the opcodes and routes parsing and decoding to the static methods, while the instance
 * methods pass the wrapped request to those same statics. Every form keeps one field order:
 * picture, center x and y, angle, stop count, the stops, then the colors.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawCOLOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPOINTFIXED;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderCreateConicalGradientRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a single request, and getSize, writeBody and encode all work from it, so the envelope
 * keeps no other state.
 */
public final class RenderCreateConicalGradientRequestEnvelope extends
    XRequestEnvelope<RawRenderCreateConicalGradientRequest> {

  /**
   * Shared by all instances and stateless; it marks the request as carrying a sequence number and
   * as not synchronous, and forwards parsing and decoding to the static readBody and decode below.
   */
  public static final IRequestFactory<RawRenderCreateConicalGradientRequest> factory =
      new IRequestFactory<RawRenderCreateConicalGradientRequest>() {

        @Override
        public OpCode getMajorOpCode() {
          return OpCode.RENDER;
        }

        @Override
        public Enum getMinorOpCode() {
          return RenderOpCode.CreateConicalGradient;
        }

        @Override
        public boolean hasSequenceNumber() {
          return true;
        }

        @Override
        public boolean isSynchronous() {
          return false;
        }

        @Override
        public RenderCreateConicalGradientRequestEnvelope create(
            RawRenderCreateConicalGradientRequest request) {
          return new RenderCreateConicalGradientRequestEnvelope(request);
        }

        @Override
        public RenderCreateConicalGradientRequestEnvelope readBody(final int clientIndex,
            final long sequenceNumber, final byte detail, final int length,
            XByteBuffer buffer) throws ErrorException {
          // The detail byte is not used; length is passed on so readBody can bound the stop and
          // color arrays.
          return RenderCreateConicalGradientRequestEnvelope.readBody(clientIndex, sequenceNumber,
              length, buffer);
        }

        @Override
        public RenderCreateConicalGradientRequestEnvelope decode(final long sequenceNumber,
            final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache,
            final XDecodeBuffer buffer) {
          return RenderCreateConicalGradientRequestEnvelope.decode(sequenceNumber, requestCache,
              clientCache, buffer);
        }

        @Override
        public RawRenderCreateConicalGradientRequest translate(
            RawRenderCreateConicalGradientRequest request, ITranslator translator) {
          // Only the picture ID is remapped through the translator; center, angle, nStops and the
          // same stop and color array references are reused, while client index and sequence
          // number come from the translator.
          final int pidValue = translator.translateXID(request.pid.value);
          final RawPICTURE pid = new RawPICTURE(pidValue);
          return new RawRenderCreateConicalGradientRequest(translator.getClientIndex(),
              translator.getSequenceNumber(), pid, request.center, request.angle, request.nStops,
              request.stops, request.colors);
        }

      };

  /**
   * Counts 24 bytes of fixed fields plus 4 bytes per stop and 8 per color, using the array lengths
   * rather than nStops; for example 3 stops and 3 colors give 24 + 12 + 24 = 60.
   */
  public static int getSize(RawRenderCreateConicalGradientRequest request) {
    int size = 24;
    size += 4 * request.stops.length;
    size += 8 * request.colors.length;
    return size;
  }

  public static RenderCreateConicalGradientRequestEnvelope create(final int clientIndex,
      final long sequenceNumber, final RawPICTURE pid, final RawPOINTFIXED center,
      final RawFIXED angle, final int nStops, final RawFIXED[] stops, final RawCOLOR[] colors) {
    RawRenderCreateConicalGradientRequest request =
        new RawRenderCreateConicalGradientRequest(clientIndex, sequenceNumber, pid, center, angle,
            nStops, stops, colors);
    return new RenderCreateConicalGradientRequestEnvelope(request);
  }

  public static RenderCreateConicalGradientRequestEnvelope readBody(final int clientIndex,
      final long sequenceNumber, final int length, XByteBuffer buffer) throws ErrorException {
    final int pidValue = buffer.getCARD32asInt();
    final RawPICTURE pid = new RawPICTURE(pidValue);
    final int xValue = buffer.getINT32();
    final RawFIXED x = new RawFIXED(xValue);
    final int yValue = buffer.getINT32();
    final RawFIXED y = new RawFIXED(yValue);
    final RawPOINTFIXED center = new RawPOINTFIXED(x, y);
    final int angleValue = buffer.getINT32();
    final RawFIXED angle = new RawFIXED(angleValue);
    final int nStops = buffer.getCARD32asInt();
    // nStops is masked to an unsigned value, so 0xFFFFFFFF counts as 4294967295 rather than -1,
    // and is then clamped to length + 1, so the allocation stays bounded by the request length
    // even when the count is larger.
    final RawFIXED[] stops = new RawFIXED[(int) Math.min(0x0ffffffffL & nStops, 1L + length)];
    // With 21 or more stops, all 4 * n bytes are taken in one get and assembled here; fewer stops
    // are read one INT32 at a time in the branch below.
    if (stops.length >= 21) {
      int index = 0;
      final byte[] bytes = new byte[4 * stops.length];
      buffer.get(bytes);
      // Bytes are combined according to the buffer's byte order: in little-endian order the bytes
      // 01 00 00 00 give 1, in big-endian order they give 0x01000000.
      if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
        for (int i = 0; i < stops.length; ++i) {
          // @formatter:off
          final int stopValue = (bytes[index++] & 0xff) |
                                (bytes[index++] & 0xff) << 8 |
                                (bytes[index++] & 0xff) << 16 |
                                (bytes[index++] & 0xff) << 24;
          // @formatter:on
          stops[i] = new RawFIXED(stopValue);
        }
      } else {
        for (int i = 0; i < stops.length; ++i) {
          // @formatter:off
          final int stopValue = (bytes[index++] & 0xff) << 24 |
                                (bytes[index++] & 0xff) << 16 |
                                (bytes[index++] & 0xff) << 8 |
                                (bytes[index++] & 0xff);
          // @formatter:on
          stops[i] = new RawFIXED(stopValue);
        }
      }
    } else {
      for (int i = 0; i < stops.length; ++i) {
        final int stopValue = buffer.getINT32();
        stops[i] = new RawFIXED(stopValue);
      }
    }
    // Colors are bounded the same way but by 1 + length / 2; with length 10 and nStops 100, stops
    // get min(100, 11) = 11 entries and colors min(100, 6) = 6.
    final RawCOLOR[] colors = new RawCOLOR[(int) Math.min(0x0ffffffffL & nStops, 1 + length / 2)];
    // From 6 colors upward the 8 * n bytes are fetched at once and red, green, blue and alpha are
    // each built from two bytes in the buffer's order; below that, four CARD16 reads are made per
    // color.
    if (colors.length >= 6) {
      int index = 0;
      final byte[] bytes = new byte[8 * colors.length];
      buffer.get(bytes);
      if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
        for (int i = 0; i < colors.length; ++i) {
          // @formatter:off
          final int red = (bytes[index++] & 0xff) |
                          (bytes[index++] & 0xff) << 8;
          // @formatter:on
          // @formatter:off
          final int green = (bytes[index++] & 0xff) |
                            (bytes[index++] & 0xff) << 8;
          // @formatter:on
          // @formatter:off
          final int blue = (bytes[index++] & 0xff) |
                           (bytes[index++] & 0xff) << 8;
          // @formatter:on
          // @formatter:off
          final int alpha = (bytes[index++] & 0xff) |
                            (bytes[index++] & 0xff) << 8;
          // @formatter:on
          colors[i] = new RawCOLOR(red, green, blue, alpha);
        }
      } else {
        for (int i = 0; i < colors.length; ++i) {
          // @formatter:off
          final int red = (bytes[index++] & 0xff) << 8 |
                          (bytes[index++] & 0xff);
          // @formatter:on
          // @formatter:off
          final int green = (bytes[index++] & 0xff) << 8 |
                            (bytes[index++] & 0xff);
          // @formatter:on
          // @formatter:off
          final int blue = (bytes[index++] & 0xff) << 8 |
                           (bytes[index++] & 0xff);
          // @formatter:on
          // @formatter:off
          final int alpha = (bytes[index++] & 0xff) << 8 |
                            (bytes[index++] & 0xff);
          // @formatter:on
          colors[i] = new RawCOLOR(red, green, blue, alpha);
        }
      }
    } else {
      for (int i = 0; i < colors.length; ++i) {
        final int red = buffer.getCARD16();
        final int green = buffer.getCARD16();
        final int blue = buffer.getCARD16();
        final int alpha = buffer.getCARD16();
        colors[i] = new RawCOLOR(red, green, blue, alpha);
      }
    }
    // The request keeps nStops as read, even when the arrays were clamped shorter than it.
    RawRenderCreateConicalGradientRequest request =
        new RawRenderCreateConicalGradientRequest(clientIndex, sequenceNumber, pid, center, angle,
            nStops, stops, colors);
    return new RenderCreateConicalGradientRequestEnvelope(request);
  }

  /**
   * Writes fields in the order readBody reads them; nStops is written as stored but the stops and
   * colors written are the full arrays, so the count and the arrays must be kept in step by
   * whoever builds the request.
   */
  public static void writeBody(RawRenderCreateConicalGradientRequest request, XByteBuffer buffer) {
    buffer.putCARD32asInt(request.pid.value);
    buffer.putINT32(request.center.x.value);
    buffer.putINT32(request.center.y.value);
    buffer.putINT32(request.angle.value);
    buffer.putCARD32asInt(request.nStops);
    // Same 21-stop threshold as readBody: large arrays are packed into one byte array in the
    // buffer's order and written with a single put, small ones value by value.
    if (request.stops.length >= 21) {
      int index = 0;
      final byte[] bytes = new byte[4 * request.stops.length];
      if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
        for (int i = 0; i < request.stops.length; ++i) {
          bytes[index++] = (byte) (request.stops[i].value);
          bytes[index++] = (byte) (request.stops[i].value >> 8);
          bytes[index++] = (byte) (request.stops[i].value >> 16);
          bytes[index++] = (byte) (request.stops[i].value >> 24);
        }
      } else {
        for (int i = 0; i < request.stops.length; ++i) {
          bytes[index++] = (byte) (request.stops[i].value >> 24);
          bytes[index++] = (byte) (request.stops[i].value >> 16);
          bytes[index++] = (byte) (request.stops[i].value >> 8);
          bytes[index++] = (byte) (request.stops[i].value);
        }
      }
      buffer.put(bytes);
    } else {
      for (int i = 0; i < request.stops.length; ++i) {
        buffer.putINT32(request.stops[i].value);
      }
    }
    // Colors switch to the bulk path at 6 entries, matching readBody; each channel is written as
    // two bytes, low byte first when the buffer is little-endian.
    if (request.colors.length >= 6) {
      int index = 0;
      final byte[] bytes = new byte[8 * request.colors.length];
      if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
        for (int i = 0; i < request.colors.length; ++i) {
          bytes[index++] = (byte) (request.colors[i].red);
          bytes[index++] = (byte) (request.colors[i].red >> 8);
          bytes[index++] = (byte) (request.colors[i].green);
          bytes[index++] = (byte) (request.colors[i].green >> 8);
          bytes[index++] = (byte) (request.colors[i].blue);
          bytes[index++] = (byte) (request.colors[i].blue >> 8);
          bytes[index++] = (byte) (request.colors[i].alpha);
          bytes[index++] = (byte) (request.colors[i].alpha >> 8);
        }
      } else {
        for (int i = 0; i < request.colors.length; ++i) {
          bytes[index++] = (byte) (request.colors[i].red >> 8);
          bytes[index++] = (byte) (request.colors[i].red);
          bytes[index++] = (byte) (request.colors[i].green >> 8);
          bytes[index++] = (byte) (request.colors[i].green);
          bytes[index++] = (byte) (request.colors[i].blue >> 8);
          bytes[index++] = (byte) (request.colors[i].blue);
          bytes[index++] = (byte) (request.colors[i].alpha >> 8);
          bytes[index++] = (byte) (request.colors[i].alpha);
        }
      }
      buffer.put(bytes);
    } else {
      for (int i = 0; i < request.colors.length; ++i) {
        buffer.putCARD16(request.colors[i].red);
        buffer.putCARD16(request.colors[i].green);
        buffer.putCARD16(request.colors[i].blue);
        buffer.putCARD16(request.colors[i].alpha);
      }
    }
  }

  /**
   * Reads the compressed form in the order encode writes it; the client index comes from
   * clientCache and requestCache is not consulted.
   */
  public static RenderCreateConicalGradientRequestEnvelope decode(final long sequenceNumber,
      final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache,
      final XDecodeBuffer buffer) {
    // A 1-bit flag tells how wide the picture ID was encoded: 1 means all 32 bits, 0 means only
    // the low 29 bits.
    final int pidValue =
        buffer.readLowOrderNBits(1) == 0x01 ? buffer.decodeCARD32asInt(32) : buffer
            .decodeCARD32asInt(29);
    final RawPICTURE pid = new RawPICTURE(pidValue);
    final int xValue = buffer.decodeINT32();
    final RawFIXED x = new RawFIXED(xValue);
    final int yValue = buffer.decodeINT32();
    final RawFIXED y = new RawFIXED(yValue);
    final RawPOINTFIXED center = new RawPOINTFIXED(x, y);
    final int angleValue = buffer.decodeINT32();
    final RawFIXED angle = new RawFIXED(angleValue);
    final int nStops = buffer.decodeCARD32asInt();
    // The count is treated as unsigned and, unlike in readBody, is not clamped, so every stop it
    // announces is read from the stream.
    final long stopCount = 0x0ffffffffL & nStops;
    final List<RawFIXED> stopList = new ArrayList<RawFIXED>();
    for (long i = 0; i < stopCount; ++i) {
      final int stopValue = buffer.decodeINT32();
      stopList.add(new RawFIXED(stopValue));
    }
    final RawFIXED[] stops = stopList.toArray(new RawFIXED[stopList.size()]);
    // As many colors are read as stops, so the stream stays aligned only if encode wrote exactly
    // nStops stops followed by nStops colors.
    final RawCOLOR[] colors = new RawCOLOR[stops.length];
    for (int i = 0; i < colors.length; ++i) {
      final int red = buffer.decodeCARD16();
      final int green = buffer.decodeCARD16();
      final int blue = buffer.decodeCARD16();
      final int alpha = buffer.decodeCARD16();
      colors[i] = new RawCOLOR(red, green, blue, alpha);
    }
    RawRenderCreateConicalGradientRequest request =
        new RawRenderCreateConicalGradientRequest(clientCache.index, sequenceNumber, pid, center,
            angle, nStops, stops, colors);
    return new RenderCreateConicalGradientRequestEnvelope(request);
  }

  /**
   * Writes the fields in decode's order and uses no cache; the stops and colors written are the
   * full arrays, while decode reads nStops of each.
   */
  public static void encode(RawRenderCreateConicalGradientRequest request,
      final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
      XEncodeBuffer buffer) {
    // The 29-bit form is used when the top three bits of the ID are clear: 0x00400001 is sent as
    // flag 0 plus 29 bits, and 0x20000001 as flag 1 plus 32 bits.
    if ((request.pid.value & 0xe0000000) != 0) {
      buffer.writeLowOrderNBits(0x01, 1);
      buffer.encodeCARD32asInt(request.pid.value, 32);
    } else {
      buffer.writeLowOrderNBits(0x00, 1);
      buffer.encodeCARD32asInt(request.pid.value, 29);
    }
    buffer.encodeINT32(request.center.x.value);
    buffer.encodeINT32(request.center.y.value);
    buffer.encodeINT32(request.angle.value);
    buffer.encodeCARD32asInt(request.nStops);
    for (int i = 0; i < request.stops.length; ++i) {
      buffer.encodeINT32(request.stops[i].value);
    }
    for (int i = 0; i < request.colors.length; ++i) {
      buffer.encodeCARD16(request.colors[i].red);
      buffer.encodeCARD16(request.colors[i].green);
      buffer.encodeCARD16(request.colors[i].blue);
      buffer.encodeCARD16(request.colors[i].alpha);
    }
  }

  public RenderCreateConicalGradientRequestEnvelope(RawRenderCreateConicalGradientRequest request) {
    super(request);
  }

  @Override
  public int getSize() {
    return getSize(request);
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // The body is the full size minus 4 bytes; for 2 stops and 2 colors getSize gives 48, so 44
    // bytes are requested before writing.
    final int size = getSize(request) - 4;
    XByteBuffer buffer = output.need(size);
    writeBody(request, buffer);
  }

  @Override
  public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
      XEncodeBuffer buffer) {
    encode(request, clientCache, requestCache, buffer);
  }

}
