/*
 * Converts one Render CreateRadialGradient request between four forms: the raw request object, the
 * byte layout read from and written to an XByteBuffer, a bit-level compressed stream, and a copy
 * whose picture ID has been remapped for playback. The shared factory routes each path into the
 * static readBody, decode and create methods, and the instance methods call the static writeBody
 * and encode with the wrapped request. Readers and writers must visit the fields in the same
 * order: picture, two fixed-point centers, two radii, the stop count, then all stops, then all
 * colors. getSize drives how much output space writeBody asks for.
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
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderCreateRadialGradientRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Each envelope wraps exactly one request, and every per-instance operation hands that inherited
 * request to the matching static helper.
 */
public final class RenderCreateRadialGradientRequestEnvelope extends XRequestEnvelope<RawRenderCreateRadialGradientRequest> {

    /**
     * Tells the request dispatch layer how to recognise this request, which is Render major opcode
     * plus the CreateRadialGradient minor code, and which static method builds an envelope for
     * each input path.
     */
    static public final IRequestFactory<RawRenderCreateRadialGradientRequest> factory = new IRequestFactory<RawRenderCreateRadialGradientRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.RENDER;
        }

        @Override
        public Enum getMinorOpCode() {
            return RenderOpCode.CreateRadialGradient;
        }

        // The request takes a sequence number but is not synchronous, so no reply is expected for
        // it.
        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public RenderCreateRadialGradientRequestEnvelope create(RawRenderCreateRadialGradientRequest request) {
            return new RenderCreateRadialGradientRequestEnvelope(request);
        }

        @Override
        public RenderCreateRadialGradientRequestEnvelope readBody(
                int clientIndex, long sequenceNumber, byte detail, int length,
                XByteBuffer buffer) throws ErrorException {
            return RenderCreateRadialGradientRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public RenderCreateRadialGradientRequestEnvelope decode(
                long sequenceNumber, SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return RenderCreateRadialGradientRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawRenderCreateRadialGradientRequest translate(
                RawRenderCreateRadialGradientRequest request, ITranslator translator) {
            // Only the picture ID goes through translateXID, and client index and sequence number
            // come from the translator. The remaining field objects, arrays included, are handed
            // unchanged to the new request.
            int pid = translator.translateXID(request.pid.value);
            RawPICTURE newPid = new RawPICTURE(pid);
            return new RawRenderCreateRadialGradientRequest(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    newPid,
                    request.innerCenter,
                    request.outerCenter,
                    request.innerRadius,
                    request.outerRadius,
                    request.nStops,
                    request.stops,
                    request.colors);
        }

    };

    /**
     * The fixed part is 36 bytes: a 4-byte header, 4 for pid, 8 for each of the two centers, and 4
     * each for the two radii and the stop count. Each stop adds 4 bytes and each color adds 8, so
     * 2 stops and 2 colors give 36 + 8 + 16 = 60.
     */
    static public int getSize(RawRenderCreateRadialGradientRequest request) {
        int size = 4   // request header
                 + 4 + 8 + 8 + 4 + 4 + 4  // through numstops
                 + 4 * request.stops.length
                 + 8 * request.colors.length;

        return size;
    }

    static public RenderCreateRadialGradientRequestEnvelope create(
            int clientIndex, long sequenceNumber, RawPICTURE pid,
            RawPOINTFIXED innerCenter, RawPOINTFIXED outerCenter,
            RawFIXED innerRadius, RawFIXED outerRadius, int nStops,
            RawFIXED[] stops, RawCOLOR[] colors) {

        RawRenderCreateRadialGradientRequest request = new RawRenderCreateRadialGradientRequest(
                clientIndex,
                sequenceNumber,
                pid,
                innerCenter,
                outerCenter,
                innerRadius,
                outerRadius,
                nStops,
                stops,
                colors);

        return new RenderCreateRadialGradientRequestEnvelope(request);

    }

    /*
     * Request layout
     * Format Byte Offset Field
     *    L     4         pid
     *    L     8         innerCenter
     *    L     16        outerCenter
     *    L     24        innerRadius
     *    L     28        outerRadius
     *    L     32        numstops
     *        variable    stops
     *        variable    colors
     */
    static public RenderCreateRadialGradientRequestEnvelope readBody(
            int clientIndex, long sequenceNumber, int length, XByteBuffer buffer)
            throws ErrorException {

        // Fields are consumed strictly in wire order, so moving any read would shift every later
        // value.
        int intPid = buffer.getCARD32asInt();
        RawPICTURE pid = new RawPICTURE(intPid);

        int intInnerX = buffer.getINT32();
        RawFIXED innerX = new RawFIXED(intInnerX);
        int intInnerY = buffer.getINT32();
        RawFIXED innerY = new RawFIXED(intInnerY);
        RawPOINTFIXED innerCenter = new RawPOINTFIXED(innerX, innerY);

        int intOuterX = buffer.getINT32();
        RawFIXED outerX = new RawFIXED(intOuterX);
        int intOuterY = buffer.getINT32();
        RawFIXED outerY = new RawFIXED(intOuterY);
        RawPOINTFIXED outerCenter = new RawPOINTFIXED(outerX, outerY);

        int intInnerRadius = buffer.getINT32();
        RawFIXED innerRadius = new RawFIXED(intInnerRadius);
        int intOuterRadius = buffer.getINT32();
        RawFIXED outerRadius = new RawFIXED(intOuterRadius);

        // The count arrives as a signed int, so it is widened with a 32-bit mask to keep its
        // unsigned value. For example, all bits set gives -1 as an int but 4294967295 here.
        int intNStops = buffer.getCARD32asInt();
        long unNStops = 0xFFFFFFFFL & (long) intNStops;

        // The array size is the smaller of the unsigned count and 1 + length, so an oversized
        // count cannot allocate far more elements than the request length allows. With length 10
        // and a count of 4294967295, the array holds 11 stops.
        RawFIXED[] stops;

        // Each FIXED array element takes 4 bytes.
        stops = new RawFIXED[(int) Math.min(unNStops, 1L + length)];

        // For 21 or more stops, the bytes are pulled in one bulk get of stops.length * 4 bytes and
        // then assembled by hand. The assembly follows buffer.order() so that it matches what
        // getINT32 would have produced.
        if (stops.length >= 21) {
            // Use optimized implementation, based on current buffer byte order, if
            // the input buffer contains enough bytes for that to produce
            // improvements.
            int byteOp = 0;
            byte[] byteAr = new byte[stops.length * 4];
            buffer.get(byteAr);
            // In little-endian order the first byte is the lowest. The bytes 01 00 00 00 therefore
            // become 1, and masking each byte with 0xFF stops sign extension from setting the
            // upper bits.
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int ii = 0; ii < stops.length; ii++) {
                    int intVal = (0x000000FF & (int) byteAr[byteOp++])
                            | ((0x000000FF & (int) byteAr[byteOp++]) << 8)
                            | ((0x000000FF & (int) byteAr[byteOp++]) << 16)
                            | ((0x000000FF & (int) byteAr[byteOp++]) << 24);
                    stops[ii] = new RawFIXED(intVal);
                }
            } else {
                // In big-endian order the first byte is the highest, so the bytes 01 00 00 00
                // become 0x01000000.
                for (int ii = 0; ii < stops.length; ii++) {
                    int intVal = ((0x000000FF & (int) byteAr[byteOp++]) << 24)
                            | ((0x000000FF & (int) byteAr[byteOp++]) << 16)
                            | ((0x000000FF & (int) byteAr[byteOp++]) << 8)
                            | (0x000000FF & (int) byteAr[byteOp++]);
                    stops[ii] = new RawFIXED(intVal);
                }
            }
        } else {
            // Reading of value is straightforward and low-overhead.
            for (int ii = 0; ii < stops.length; ii++) {
                int intInput = buffer.getINT32();
                stops[ii] = new RawFIXED(intInput);
            }
        }

        // Colors are capped at 1 + length / 2 elements. Every color has four 16-bit channels read
        // in the order red, green, blue, alpha, and the colors follow directly after the last
        // stop.
        RawCOLOR[] colors;

        // Each COLOR array element takes 8 bytes.
        colors = new RawCOLOR[(int) Math.min(unNStops, 1 + (length/2))];

        // At 6 or more colors, colors.length * 8 bytes are read at once and each channel is built
        // from two bytes according to the buffer's byte order.
        if (colors.length >= 6) {
            // Use optimized implementation, based on current buffer byte order, if
            // the input buffer contains enough bytes for that to produce
            // improvements.
            int byteOp = 0;
            byte[] byteAr = new byte[colors.length * 8];
            buffer.get(byteAr);
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int ii = 0; ii < colors.length; ii++) {
                    // In little-endian order the low byte comes first, so the bytes 34 12 give the
                    // channel value 0x1234.
                    int red = (0x000000FF & (int) byteAr[byteOp++])
                            | ((0x000000FF & (int) byteAr[byteOp++]) << 8);
                    int green = (0x000000FF & (int) byteAr[byteOp++])
                            | ((0x000000FF & (int) byteAr[byteOp++]) << 8);
                    int blue = (0x000000FF & (int) byteAr[byteOp++])
                            | ((0x000000FF & (int) byteAr[byteOp++]) << 8);
                    int alpha = (0x000000FF & (int) byteAr[byteOp++])
                            | ((0x000000FF & (int) byteAr[byteOp++]) << 8);
                    colors[ii] = new RawCOLOR(red, green, blue, alpha);
                }
            } else {
                for (int ii = 0; ii < colors.length; ii++) {
                    // In big-endian order the high byte comes first, so the bytes 12 34 give the
                    // channel value 0x1234.
                    int red = ((0x000000FF & (int) byteAr[byteOp++]) << 8)
                            | (0x000000FF & (int) byteAr[byteOp++]);
                    int green = ((0x000000FF & (int) byteAr[byteOp++]) << 8)
                            | (0x000000FF & (int) byteAr[byteOp++]);
                    int blue = ((0x000000FF & (int) byteAr[byteOp++]) << 8)
                            | (0x000000FF & (int) byteAr[byteOp++]);
                    int alpha = ((0x000000FF & (int) byteAr[byteOp++]) << 8)
                            | (0x000000FF & (int) byteAr[byteOp++]);
                    colors[ii] = new RawCOLOR(red, green, blue, alpha);
                }
            }
        } else {
            // Reading of value is straightforward and low-overhead.
            for (int ii = 0; ii < colors.length; ii++) {
                int red = buffer.getCARD16();
                int green = buffer.getCARD16();
                int blue = buffer.getCARD16();
                int alpha = buffer.getCARD16();
                colors[ii] = new RawCOLOR(red, green, blue, alpha);
            }
        }

        // The request stores the count exactly as read, not the length of either array, so after
        // capping nStops can be larger than stops.length or colors.length.
        RawRenderCreateRadialGradientRequest request = new RawRenderCreateRadialGradientRequest(
                clientIndex,
                sequenceNumber,
                pid,
                innerCenter,
                outerCenter,
                innerRadius,
                outerRadius,
                intNStops,
                stops,
                colors);

        return new RenderCreateRadialGradientRequestEnvelope(request);

    }

    /*
     * Request layout
     * Format Byte Offset Field
     *    L     4         pid
     *    L     8         innerCenter
     *    L     16        outerCenter
     *    L     24        innerRadius
     *    L     28        outerRadius
     *    L     32        numstops
     *        variable    stops
     *        variable    colors
     */
    static public void writeBody(RawRenderCreateRadialGradientRequest request, XByteBuffer buffer) {
        // Writes the same field order that readBody consumes, with the picture and the stop count
        // as CARD32 and the coordinates and radii as INT32.
        buffer.putCARD32asInt(request.pid.value);
        buffer.putINT32(request.innerCenter.x.value);
        buffer.putINT32(request.innerCenter.y.value);
        buffer.putINT32(request.outerCenter.x.value);
        buffer.putINT32(request.outerCenter.y.value);
        buffer.putINT32(request.innerRadius.value);
        buffer.putINT32(request.outerRadius.value);
        // The count field is copied from request.nStops, while the loops below write as many stops
        // and colors as the arrays actually hold. The declared count and the data only agree if
        // the caller keeps them equal.
        buffer.putCARD32asInt(request.nStops);

        // For 21 or more stops, the values are serialised into a local byte array following
        // buffer.order() and emitted with one put. This produces the same bytes as repeated
        // putINT32 calls.
        if (request.stops.length >= 21) {
            // Use optimized implementation, based on current buffer byte order, if
            // there are enough elements for that to produce improvements.
            int byteOp = 0;
            byte[] byteAr = new byte[request.stops.length * 4];
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int ii = 0; ii < request.stops.length; ii++) {
                    // In little-endian order the low byte is written first: a value of 0x01020304
                    // is emitted as 04 03 02 01.
                    byteAr[byteOp++] = (byte) request.stops[ii].value;
                    byteAr[byteOp++] = (byte) (request.stops[ii].value >> 8);
                    byteAr[byteOp++] = (byte) (request.stops[ii].value >> 16);
                    byteAr[byteOp++] = (byte) (request.stops[ii].value >> 24);
                }
            } else {
                for (int ii = 0; ii < request.stops.length; ii++) {
                    byteAr[byteOp++] = (byte) (request.stops[ii].value >> 24);
                    byteAr[byteOp++] = (byte) (request.stops[ii].value >> 16);
                    byteAr[byteOp++] = (byte) (request.stops[ii].value >> 8);
                    byteAr[byteOp++] = (byte) request.stops[ii].value;
                }
            }
            // The single put happens only after the whole array is filled, so the buffer sees all
            // stop bytes together.
            buffer.put(byteAr);
        } else {
            // Writing of value is straightforward and low-overhead.
            for (int ii = 0; ii < request.stops.length; ii++) {
                buffer.putINT32(request.stops[ii].value);
            }
        }

        // At 6 or more colors, each color is packed into 8 bytes in channel order red, green,
        // blue, alpha, and the whole array is written with one put.
        if (request.colors.length >= 6) {
            // Use optimized implementation, based on current buffer byte order, if
            // there are enough elements for that to produce improvements.
            int byteOp = 0;
            byte[] byteAr = new byte[request.colors.length * 8];
            if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int ii = 0; ii < request.colors.length; ii++) {
                    byteAr[byteOp++] = (byte) request.colors[ii].red;
                    byteAr[byteOp++] = (byte) (request.colors[ii].red >> 8);
                    byteAr[byteOp++] = (byte) request.colors[ii].green;
                    byteAr[byteOp++] = (byte) (request.colors[ii].green >> 8);
                    byteAr[byteOp++] = (byte) request.colors[ii].blue;
                    byteAr[byteOp++] = (byte) (request.colors[ii].blue >> 8);
                    byteAr[byteOp++] = (byte) request.colors[ii].alpha;
                    byteAr[byteOp++] = (byte) (request.colors[ii].alpha >> 8);
                }
            } else {
                for (int ii = 0; ii < request.colors.length; ii++) {
                    byteAr[byteOp++] = (byte) (request.colors[ii].red >> 8);
                    byteAr[byteOp++] = (byte) request.colors[ii].red;
                    byteAr[byteOp++] = (byte) (request.colors[ii].green >> 8);
                    byteAr[byteOp++] = (byte) request.colors[ii].green;
                    byteAr[byteOp++] = (byte) (request.colors[ii].blue >> 8);
                    byteAr[byteOp++] = (byte) request.colors[ii].blue;
                    byteAr[byteOp++] = (byte) (request.colors[ii].alpha >> 8);
                    byteAr[byteOp++] = (byte) request.colors[ii].alpha;
                }
            }
            buffer.put(byteAr);
        } else {
            // Writing of value is straightforward and low-overhead.
            for (int ii = 0; ii < request.colors.length; ii++) {
                buffer.putCARD16(request.colors[ii].red);
                buffer.putCARD16(request.colors[ii].green);
                buffer.putCARD16(request.colors[ii].blue);
                buffer.putCARD16(request.colors[ii].alpha);
            }
        }

    }

    static public RenderCreateRadialGradientRequestEnvelope decode(long sequenceNumber,
            SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
            XDecodeBuffer buffer) {

        // A leading one-bit flag picks the width of the picture ID: 1 means 32 bits follow, and 0
        // means 29 bits (3 * 8 + 5). This must mirror the choice made in encode.
        int encodedVal = buffer.readLowOrderNBits(1);
        int intPid = encodedVal == 1 ? buffer.decodeCARD32asInt(32)
                : buffer.decodeCARD32asInt(3 * 8 + 5);
        RawPICTURE pid = new RawPICTURE(intPid);

        int intInnerX = buffer.decodeINT32();
        RawFIXED innerX = new RawFIXED(intInnerX);
        int intInnerY = buffer.decodeINT32();
        RawFIXED innerY = new RawFIXED(intInnerY);
        RawPOINTFIXED innerCenter = new RawPOINTFIXED(innerX, innerY);

        int intOuterX = buffer.decodeINT32();
        RawFIXED outerX = new RawFIXED(intOuterX);
        int intOuterY = buffer.decodeINT32();
        RawFIXED outerY = new RawFIXED(intOuterY);
        RawPOINTFIXED outerCenter = new RawPOINTFIXED(outerX, outerY);

        int intInnerRadius = buffer.decodeINT32();
        RawFIXED innerRadius = new RawFIXED(intInnerRadius);
        int intOuterRadius = buffer.decodeINT32();
        RawFIXED outerRadius = new RawFIXED(intOuterRadius);

        // The decoded count is masked to its unsigned value and then drives both loops below. Each
        // loop therefore reads exactly that many stops and that many colors.
        int nStops = buffer.decodeCARD32asInt();
        long unNStops = 0xFFFFFFFFL & (long) nStops;

        // Arrays grow with the elements actually decoded from the stream.
        List<RawFIXED> stopList = new ArrayList<RawFIXED>();
        // Elements are collected in lists, so no array is sized from the count before the values
        // have actually been decoded.
        for (long ii = 0; ii < unNStops; ii++) {
            int intInput = buffer.decodeINT32();
            stopList.add(new RawFIXED(intInput));
        }
        RawFIXED[] stops = stopList.toArray(new RawFIXED[stopList.size()]);

        List<RawCOLOR> colorList = new ArrayList<RawCOLOR>();
        for (long ii = 0; ii < unNStops; ii++) {
            int red = buffer.decodeCARD16();
            int green = buffer.decodeCARD16();
            int blue = buffer.decodeCARD16();
            int alpha = buffer.decodeCARD16();
            colorList.add(new RawCOLOR(red, green, blue, alpha));
        }
        RawCOLOR[] colors = colorList.toArray(new RawCOLOR[colorList.size()]);

        // The client index comes from the forwarder client state rather than from the stream.
        RawRenderCreateRadialGradientRequest request = new RawRenderCreateRadialGradientRequest(
                clientCache.index,
                sequenceNumber,
                pid,
                innerCenter,
                outerCenter,
                innerRadius,
                outerRadius,
                nStops,
                stops,
                colors);

        return new RenderCreateRadialGradientRequestEnvelope(request);

    }

    static public void encode(RawRenderCreateRadialGradientRequest request,
            ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {

        // When any of the top three bits is set, the flag is 1 and the full 32 bits are sent.
        // Otherwise 29 bits suffice. For example, 0x00400001 uses 29 bits, while 0x20000000 has
        // bit 29 set and uses 32.
        if ((request.pid.value & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.pid.value, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.pid.value, 3 * 8 + 5);
        }

        buffer.encodeINT32(request.innerCenter.x.value);
        buffer.encodeINT32(request.innerCenter.y.value);
        buffer.encodeINT32(request.outerCenter.x.value);
        buffer.encodeINT32(request.outerCenter.y.value);
        buffer.encodeINT32(request.innerRadius.value);
        buffer.encodeINT32(request.outerRadius.value);
        // decode reads nStops stops and then nStops colors, but this method writes the array
        // lengths. Both arrays must therefore hold exactly nStops elements for the two sides to
        // stay in step.
        buffer.encodeCARD32asInt(request.nStops);

        for (int ii = 0; ii < request.stops.length; ii++) {
            buffer.encodeINT32(request.stops[ii].value);
        }

        for (int ii = 0; ii < request.colors.length; ii++) {
            buffer.encodeCARD16(request.colors[ii].red);
            buffer.encodeCARD16(request.colors[ii].green);
            buffer.encodeCARD16(request.colors[ii].blue);
            buffer.encodeCARD16(request.colors[ii].alpha);
        }

    }

    /**
     * Keeps the given request as the envelope's payload for the instance methods below.
     */
    public RenderCreateRadialGradientRequestEnvelope(RawRenderCreateRadialGradientRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Do not count the 32-bit request header.
        int size = getSize(request) - 4;
        // The space requested excludes the 4-byte header, so 2 stops and 2 colors need 60 - 4 = 56
        // bytes, which is exactly what the static writeBody fills.
        XByteBuffer buffer = output.need(size);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
            XEncodeBuffer buffer) {
        // Delegates with the wrapped request. The compressed stream carries no header and no
        // sizes, so it depends only on field order.
        encode(request, clientCache, requestCache, buffer);
    }

}
