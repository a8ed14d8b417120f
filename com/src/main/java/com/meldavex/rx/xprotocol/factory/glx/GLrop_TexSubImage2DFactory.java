/*
 * Converts one GLX render command between its raw wire layout and a compressed stream form. The
 * command carries pixel store settings, a target, level, x and y offsets, width, height, format,
 * type, a further 32-bit word, and a trailing array of pixel data. readBody and writeBody handle
 * the wire layout, which has two pad bytes after the leading flag bytes; decode and encode handle
 * the compressed form, which has none. In every method the pixel array's Java class comes from the
 * type value, and readers size it from the command length minus 60 fixed bytes. Writers cast the
 * array back to that class, so all four switches must map each type to the same array class.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_TexSubImageHeader;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexSubImage2D;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * All four methods walk the fixed fields in one shared order, so a field added or moved must
 * change in readBody, writeBody, decode and encode together.
 */
@GLXRenderFactory(RawGLrop_TexSubImage2D.class)
final public class GLrop_TexSubImage2DFactory implements IRenderCmdFactory<RawGLrop_TexSubImage2D> {
    /**
     * The class has no fields of its own, so callers can share this single instance across
     * commands.
     */
    final public static GLrop_TexSubImage2DFactory instance = new GLrop_TexSubImage2DFactory();

    /**
     * Returns how many bytes of pixel data follow the fixed part. A length of 76 gives 16, and any
     * length below 60, such as 56, gives 0, so the array sizes built from it never turn negative.
     */
    private static int pixelDataLength(final int length) {
        return length < 60 ? 0 : length - 60;
    }


    // The pixel data follows a fixed part of 60 bytes, render command header included.
    @Override
	public RawGLrop_TexSubImage2D readBody(final int length, final XByteBuffer buffer) {
            // Each get advances the buffer, so these reads must keep the exact wire order;
            // reordering them would shift every later field.
            final byte swapBytes = buffer.getCARD8asByte();
            final byte lsbFirst = buffer.getCARD8asByte();

            // The two pad bytes round the flags up to four bytes before the 32-bit fields;
            // writeBody emits the same two, while decode and encode carry no padding at all.
            buffer.skipPAD8(2);

            // The four pixel store settings are read as signed 32-bit values and grouped into the
            // pixel header below.
            final int rowLength = buffer.getINT32();
            final int skipRows = buffer.getINT32();
            final int skipPixels = buffer.getINT32();
            final int alignment = buffer.getINT32();

            final RawGLX_PixelHeader phdr = new RawGLX_PixelHeader(swapBytes, lsbFirst, rowLength, skipRows, skipPixels, alignment);

            // Target, format and type are unsigned 32-bit values wrapped in RawGLConstant; the
            // type value later decides how the pixel data is read.
            final int targetValue = buffer.getCARD32asInt();
            final RawGLConstant target = new RawGLConstant(targetValue);

            final int level = buffer.getINT32();
            final int xoffset = buffer.getINT32();
            final int yoffset = buffer.getINT32();
            final int width = buffer.getINT32();
            final int height = buffer.getINT32();

            final int formatValue = buffer.getCARD32asInt();
            final RawGLConstant format = new RawGLConstant(formatValue);

            final int typeValue = buffer.getCARD32asInt();
            final RawGLConstant type = new RawGLConstant(typeValue);

            // Kept as read; how much pixel data follows depends only on length and type, never on
            // this word.
            final int nullimage = buffer.getCARD32asInt();

            // The switch below reads hdr.type.value, which holds the same number as typeValue.
            final RawGLX_TexSubImageHeader hdr = new RawGLX_TexSubImageHeader(phdr, target, level, xoffset, yoffset, width, height, format, type, nullimage);

            final Object pixels;
            // For a 76-byte command this is 16 bytes, which the cases turn into 16 bytes, 8 shorts
            // or 4 ints or floats; the shifts round down, so 18 bytes with GL_INT give 4 ints.
            final int dataLength = pixelDataLength(length);

            // Picks the array class from the type: one-byte types give byte[], two-byte and 16-bit
            // packed types short[], GL_FLOAT float[], and the other listed 32-bit types int[].
            switch(hdr.type.value) {
               case 5120: // GL_BYTE
               {
                  final byte[] temp = new byte[dataLength];
                  buffer.getLISTofINT8(temp, true);
                  pixels = temp;
                  break;
                     }
               // GL_BITMAP data is held as plain unsigned bytes, exactly like GL_UNSIGNED_BYTE.
               case 6656: // GL_BITMAP
               case 5121: { // GL_UNSIGNED_BYTE
                  final byte[] temp = new byte[dataLength];
                  buffer.getLISTofCARD8asByte(temp, true);
                  pixels = temp;
                  break;
                     }
               case 5122: { // GL_SHORT
                  // Two bytes per element, so the byte count is halved to get the element count.
                  final short[] temp = new short[dataLength >> 1];
                  buffer.getLISTofINT16(temp, true);
                  pixels = temp;
                  break;
                     }
               case 5123: // GL_UNSIGNED_SHORT
               case 5131: // GL_HALF_FLOAT
               {
                  final short[] temp = new short[dataLength >> 1];
                  buffer.getLISTofCARD16asShort(temp, true);
                  pixels = temp;
                  break;
                  }
               case 5124: { // GL_INT
                  // Four bytes per element, so the byte count is divided by four.
                  final int[] temp = new int[dataLength >> 2];
                  buffer.getLISTofINT32(temp);
                  pixels = temp;
                  break;
                     }
               case 5125: { // GL_UNSIGNED_INT
                  final int[] temp = new int[dataLength >> 2];
                  buffer.getLISTofCARD32asInt(temp);
                  pixels = temp;
                  break;
                     }
               case 5126: { // GL_FLOAT
                  final float[] temp = new float[dataLength >> 2];
                  buffer.getLISTofFLOAT32(temp);
                  pixels = temp;
                  break;
                     }

               // Packed formats are read as whole unsigned units of their storage size; the bit
               // fields inside each unit are not split apart.
               case 32818: // GL_UNSIGNED_BYTE_3_3_2, special: 3 bits + 3 bits + 2 bits
               case 33634: // GL_UNSIGNED_BYTE_2_3_3_REV, special: 2 bits + 3 bits + 3 bits
               {
                  final byte[] temp = new byte[dataLength];
                  buffer.getLISTofCARD8asByte(temp, true);
                  pixels = temp;
                  break;
                     }
               case 33635: // GL_UNSIGNED_SHORT_5_6_5, special: 5 bits + 6 bits + 5 bits
               case 33636: // GL_UNSIGNED_SHORT_5_6_5_REV, special: 5 bits + 6 bits + 5 bits
               case 32819: // GL_UNSIGNED_SHORT_4_4_4_4, special: 4 bits + 4 bits + 4 bits + 4 bits
               case 33637: // GL_UNSIGNED_SHORT_4_4_4_4_REV, special: 4 bits + 4 bits + 4 bits + 4 bits
               case 32820: // GL_UNSIGNED_SHORT_5_5_5_1, special: 5 bits + 5 bits + 5 bits + 1 bit
               case 33638: // GL_UNSIGNED_SHORT_1_5_5_5_REV, special: 1 bit + 5 bits + 5 bits + 5 bits
               {
                  final short[] temp = new short[dataLength >> 1];
                  buffer.getLISTofCARD16asShort(temp, true);
                  pixels = temp;
                  break;
                     }
               // All of these pack into one 32-bit word per pixel, so each is read as an unsigned
               // int.
               case 32821: // GL_UNSIGNED_INT_8_8_8_8, special: 8 bits + 8 bits + 8 bits + 8 bits
               case 33639: // GL_UNSIGNED_INT_8_8_8_8_REV, special: 8 bits + 8 bits + 8 bits + 8 bits
               case 32822: // GL_UNSIGNED_INT_10_10_10_2, special: 10 bits + 10 bits + 10 bits + 2 bits
               case 33640: // GL_UNSIGNED_INT_2_10_10_10_REV, special: 2 bits + 10 bits + 10 bits + 10 bits
               case 35899: // GL_UNSIGNED_INT_10F_11F_11F_REV
               case 35902: // GL_UNSIGNED_INT_5_9_9_9_REV
               {
                  final int[] temp = new int[dataLength >> 2];
                  buffer.getLISTofCARD32asInt(temp);
                  pixels = temp;
                  break;
                     }
               case 34042: // GL_UNSIGNED_INT_24_8
               {
                  final int[] temp = new int[dataLength >> 2];
                  buffer.getLISTofCARD32asInt(temp);
                  pixels = temp;
                  break;
                     }
               // These three values are read as unsigned 32-bit words, the same way as the packed
               // 32-bit types above.
               case 34521:
               case 34522:
               case 34523:
               {
                  final int[] temp = new int[dataLength >> 2];
                  buffer.getLISTofCARD32asInt(temp);
                  pixels = temp;
                  break;
                     }
               case 36269: // GL_FLOAT_32_UNSIGNED_INT_24_8_REV
               {
                  final int[] temp = new int[dataLength >> 2];
                  buffer.getLISTofCARD32asInt(temp);
                  pixels = temp;
                  break;
               }
               // Any other type leaves pixels null and consumes none of the pixel bytes in this
               // method; writeBody and encode then write nothing after the fixed part.
               default:
                  pixels = null;
            }

            // The command keeps the length as given, including the 60 fixed bytes, not the pixel
            // element count.
            return new RawGLrop_TexSubImage2D(GLXRenderOpcode.X_GLrop_TexSubImage2D, length, hdr, pixels);
        }

    /**
     * Writes the same fields in the same order as readBody, including the two pad bytes. The fixed
     * part is written unconditionally, and the pixel array only when it is present.
     */
    @Override
        public void writeBody(final RawGLrop_TexSubImage2D command, final XByteBuffer buffer) {

                buffer.putCARD8asByte(command.hdr.phdr.swapBytes);
                buffer.putCARD8asByte(command.hdr.phdr.lsbFirst);

                buffer.putPAD8(2);

                buffer.putINT32(command.hdr.phdr.rowLength);
                buffer.putINT32(command.hdr.phdr.skipRows);
                buffer.putINT32(command.hdr.phdr.skipPixels);
                buffer.putINT32(command.hdr.phdr.alignment);

                // Only the raw int value inside each RawGLConstant goes out on the wire.
                buffer.putCARD32asInt(command.hdr.target.value);

                buffer.putINT32(command.hdr.level);
                buffer.putINT32(command.hdr.xoffset);
                buffer.putINT32(command.hdr.yoffset);
                buffer.putINT32(command.hdr.width);
                buffer.putINT32(command.hdr.height);

                buffer.putCARD32asInt(command.hdr.format.value);
                buffer.putCARD32asInt(command.hdr.type.value);

                buffer.putCARD32asInt(command.hdr.nullimage);


                // A null array, as readBody leaves for an unrecognised type, writes nothing after
                // the fixed part.
                if(command.pixels != null) {

                    // Each cast assumes the array class readBody assigns to that type, and a
                    // different class throws ClassCastException. A type outside these cases writes
                    // no pixels even when the array is non-null.
                    switch (command.hdr.type.value) {

                        case 5120: // GL_BYTE
                            buffer.putLISTofINT8((byte[]) command.pixels, true);
                            break;
                        case 6656: // GL_BITMAP
                        case 5121: // GL_UNSIGNED_BYTE
                            buffer.putLISTofCARD8asByte((byte[]) command.pixels, true);
                            break;
                        case 5122: // GL_SHORT
                            buffer.putLISTofINT16((short[]) command.pixels, true);
                            break;
                        case 5123: // GL_UNSIGNED_SHORT
                        case 5131: // GL_HALF_FLOAT
                            buffer.putLISTofCARD16asShort((short[]) command.pixels, true);
                            break;
                        case 5124: // GL_INT
                            buffer.putLISTofINT32((int[]) command.pixels);
                            break;
                        case 5125: // GL_UNSIGNED_INT
                            buffer.putLISTofCARD32asInt((int[]) command.pixels);
                            break;
                        case 5126: // GL_FLOAT
                            buffer.putLISTofFLOAT32((float[]) command.pixels);
                            break;

                        case 32818: // GL_UNSIGNED_BYTE_3_3_2, special: 3 bits + 3 bits + 2 bits
                        case 33634: // GL_UNSIGNED_BYTE_2_3_3_REV, special: 2 bits + 3 bits + 3 bits
                            buffer.putLISTofCARD8asByte((byte[]) command.pixels, true);
                            break;
                        case 33635: // GL_UNSIGNED_SHORT_5_6_5, special: 5 bits + 6 bits + 5 bits
                        case 33636: // GL_UNSIGNED_SHORT_5_6_5_REV, special: 5 bits + 6 bits + 5 bits
                        case 32819: // GL_UNSIGNED_SHORT_4_4_4_4, special: 4 bits + 4 bits + 4 bits + 4 bits
                        case 33637: // GL_UNSIGNED_SHORT_4_4_4_4_REV, special: 4 bits + 4 bits + 4 bits + 4 bits
                        case 32820: // GL_UNSIGNED_SHORT_5_5_5_1, special: 5 bits + 5 bits + 5 bits + 1 bit
                        case 33638: // GL_UNSIGNED_SHORT_1_5_5_5_REV, special: 1 bit + 5 bits + 5 bits + 5 bits
                            buffer.putLISTofCARD16asShort((short[]) command.pixels, true);
                            break;
                        case 32821: // GL_UNSIGNED_INT_8_8_8_8, special: 8 bits + 8 bits + 8 bits + 8 bits
                        case 33639: // GL_UNSIGNED_INT_8_8_8_8_REV, special: 8 bits + 8 bits + 8 bits + 8 bits
                        case 32822: // GL_UNSIGNED_INT_10_10_10_2, special: 10 bits + 10 bits + 10 bits + 2 bits
                        case 33640: // GL_UNSIGNED_INT_2_10_10_10_REV, special: 2 bits + 10 bits + 10 bits + 10 bits
                        case 35899: // GL_UNSIGNED_INT_10F_11F_11F_REV
                        case 35902: // GL_UNSIGNED_INT_5_9_9_9_REV
                            buffer.putLISTofCARD32asInt((int[]) command.pixels);
                            break;
                        case 34042: // GL_UNSIGNED_INT_24_8
                            buffer.putLISTofCARD32asInt((int[]) command.pixels);
                            break;
                        case 34521:
                        case 34522:
                        case 34523:
                            buffer.putLISTofCARD32asInt((int[]) command.pixels);
                            break;
                        case 36269: // GL_FLOAT_32_UNSIGNED_INT_24_8_REV
                            buffer.putLISTofCARD32asInt((int[]) command.pixels);
                            break;
                    }
                }
        }

    /**
     * Reads the same fields as readBody, but from the compressed stream and with no pad bytes. The
     * two flags are decoded as XBoolean enumerations, and the list decoders receive element counts
     * derived from the same length-minus-60 rule.
     */
    @Override
    public RawGLrop_TexSubImage2D decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer) {

        final byte swapBytes = buffer.decodeENUMasByte(XBoolean.class);
        final byte lsbFirst = buffer.decodeENUMasByte(XBoolean.class);

        // The pixel store settings follow the flags directly, since this form has no padding.
        final int rowLength = buffer.decodeINT32();
        final int skipRows = buffer.decodeINT32();
        final int skipPixels = buffer.decodeINT32();
        final int alignment = buffer.decodeINT32();

        final RawGLX_PixelHeader phdr = new RawGLX_PixelHeader(swapBytes, lsbFirst, rowLength, skipRows, skipPixels, alignment);

        final int targetValue = buffer.decodeCARD32asInt();
        final RawGLConstant target = new RawGLConstant(targetValue);

        final int level = buffer.decodeINT32();
        final int xoffset = buffer.decodeINT32();
        final int yoffset = buffer.decodeINT32();
        final int width = buffer.decodeINT32();
        final int height = buffer.decodeINT32();

        final int formatValue = buffer.decodeCARD32asInt();
        final RawGLConstant format = new RawGLConstant(formatValue);

        final int typeValue = buffer.decodeCARD32asInt();
        final RawGLConstant type = new RawGLConstant(typeValue);

        final int nullimage = buffer.decodeCARD32asInt();

        final RawGLX_TexSubImageHeader hdr = new RawGLX_TexSubImageHeader(phdr, target, level, xoffset, yoffset, width, height, format, type, nullimage);

        final Object pixels;
        // The byte count matches readBody; each decoder below takes an element count, which is why
        // the shifts by one and two appear.
        final int dataLength = pixelDataLength(length);

        // This switch must yield the same array class per type as readBody, because writeBody and
        // encode cast to those classes.
        switch(hdr.type.value) {
            case 5120: // GL_BYTE
                // One byte per element, so the byte count is used directly; for example 16 bytes
                // decode to 16 values.
                pixels = buffer.decodeLISTofINT8(dataLength);
                break;
            case 6656: // GL_BITMAP
            case 5121: // GL_UNSIGNED_BYTE
                pixels = buffer.decodeLISTofCARD8asByte(dataLength);
                break;
            case 5122: // GL_SHORT
                pixels = buffer.decodeLISTofINT16(dataLength >> 1);
                break;
            case 5123: // GL_UNSIGNED_SHORT
            case 5131: // GL_HALF_FLOAT
                pixels = buffer.decodeLISTofCARD16asShort(dataLength >> 1);
                break;
            case 5124: // GL_INT
                pixels = buffer.decodeLISTofINT32(dataLength >> 2);
                break;
            case 5125: // GL_UNSIGNED_INT
                pixels = buffer.decodeLISTofCARD32asInt(dataLength >> 2);
                break;
            case 5126: // GL_FLOAT
                pixels = buffer.decodeLISTofFLOAT32(dataLength >> 2);
                break;
                
            case 32818: // GL_UNSIGNED_BYTE_3_3_2, special: 3 bits + 3 bits + 2 bits
            case 33634: // GL_UNSIGNED_BYTE_2_3_3_REV, special: 2 bits + 3 bits + 3 bits
                pixels = buffer.decodeLISTofCARD8asByte(dataLength);
                break;
            case 33635: // GL_UNSIGNED_SHORT_5_6_5, special: 5 bits + 6 bits + 5 bits
            case 33636: // GL_UNSIGNED_SHORT_5_6_5_REV, special: 5 bits + 6 bits + 5 bits
            case 32819: // GL_UNSIGNED_SHORT_4_4_4_4, special: 4 bits + 4 bits + 4 bits + 4 bits
            case 33637: // GL_UNSIGNED_SHORT_4_4_4_4_REV, special: 4 bits + 4 bits + 4 bits + 4 bits
            case 32820: // GL_UNSIGNED_SHORT_5_5_5_1, special: 5 bits + 5 bits + 5 bits + 1 bit
            case 33638: // GL_UNSIGNED_SHORT_1_5_5_5_REV, special: 1 bit + 5 bits + 5 bits + 5 bits
                pixels = buffer.decodeLISTofCARD16asShort(dataLength >> 1);
                break;
            case 32821: // GL_UNSIGNED_INT_8_8_8_8, special: 8 bits + 8 bits + 8 bits + 8 bits
            case 33639: // GL_UNSIGNED_INT_8_8_8_8_REV, special: 8 bits + 8 bits + 8 bits + 8 bits
            case 32822: // GL_UNSIGNED_INT_10_10_10_2, special: 10 bits + 10 bits + 10 bits + 2 bits
            case 33640: // GL_UNSIGNED_INT_2_10_10_10_REV, special: 2 bits + 10 bits + 10 bits + 10 bits
            case 35899: // GL_UNSIGNED_INT_10F_11F_11F_REV
            case 35902: // GL_UNSIGNED_INT_5_9_9_9_REV
                pixels = buffer.decodeLISTofCARD32asInt(dataLength >> 2);
                break;
            case 34042: // GL_UNSIGNED_INT_24_8
                pixels = buffer.decodeLISTofCARD32asInt(dataLength >> 2);
                break;
            case 34521:
            case 34522:
            case 34523:
                pixels = buffer.decodeLISTofCARD32asInt(dataLength >> 2);
                break;
            case 36269: // GL_FLOAT_32_UNSIGNED_INT_24_8_REV
                pixels = buffer.decodeLISTofCARD32asInt(dataLength >> 2);
                break;
            // An unrecognised type decodes no pixel data and leaves pixels null.
            default:
                pixels = null;
        }
        return new RawGLrop_TexSubImage2D(GLXRenderOpcode.X_GLrop_TexSubImage2D, length, hdr, pixels);
    }

    /**
     * Writes fields in the order decode reads them, with no pad bytes; a change here needs the
     * same change in decode, or every later field is read from the wrong place.
     */
    @Override
    public void encode(final RawGLrop_TexSubImage2D command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer) {

                // The flags go through the XBoolean enumeration coding, matching the decode calls.
                buffer.encodeENUMasByte(command.hdr.phdr.swapBytes, XBoolean.class);
                buffer.encodeENUMasByte(command.hdr.phdr.lsbFirst, XBoolean.class);

                buffer.encodeINT32(command.hdr.phdr.rowLength);
                buffer.encodeINT32(command.hdr.phdr.skipRows);
                buffer.encodeINT32(command.hdr.phdr.skipPixels);
                buffer.encodeINT32(command.hdr.phdr.alignment);

                buffer.encodeCARD32asInt(command.hdr.target.value);

                buffer.encodeINT32(command.hdr.level);
                buffer.encodeINT32(command.hdr.xoffset);
                buffer.encodeINT32(command.hdr.yoffset);
                buffer.encodeINT32(command.hdr.width);
                buffer.encodeINT32(command.hdr.height);

                buffer.encodeCARD32asInt(command.hdr.format.value);
                buffer.encodeCARD32asInt(command.hdr.type.value);

                buffer.encodeCARD32asInt(command.hdr.nullimage);

                // A null array, from an unrecognised type, sends nothing more; decode reads
                // nothing more for such a type either.
                if(command.pixels != null) {

                    // The list encoders take no count, so the array length decides how many
                    // elements are sent. Decode rebuilds that count from the command length, so
                    // the array must hold exactly (length - 60) bytes' worth of elements, for
                    // example 4 ints when length is 76.
                    switch (command.hdr.type.value) {

                        case 5120: // GL_BYTE
                            buffer.encodeLISTofINT8((byte[]) command.pixels);
                            break;
                        case 6656: // GL_BITMAP
                        case 5121: // GL_UNSIGNED_BYTE
                            buffer.encodeLISTofCARD8asByte((byte[]) command.pixels);
                            break;
                        case 5122: // GL_SHORT
                            buffer.encodeLISTofINT16((short[]) command.pixels);
                            break;
                        case 5123: // GL_UNSIGNED_SHORT
                        case 5131: // GL_HALF_FLOAT
                            buffer.encodeLISTofCARD16asShort((short[]) command.pixels);
                            break;
                        case 5124: // GL_INT
                            buffer.encodeLISTofINT32((int[]) command.pixels);
                            break;
                        case 5125: // GL_UNSIGNED_INT
                            buffer.encodeLISTofCARD32asInt((int[]) command.pixels);
                            break;
                        case 5126: // GL_FLOAT
                            buffer.encodeLISTofFLOAT32((float[]) command.pixels);
                            break;

                        case 32818: // GL_UNSIGNED_BYTE_3_3_2, special: 3 bits + 3 bits + 2 bits
                        case 33634: // GL_UNSIGNED_BYTE_2_3_3_REV, special: 2 bits + 3 bits + 3 bits
                            buffer.encodeLISTofCARD8asByte((byte[]) command.pixels);
                            break;
                        case 33635: // GL_UNSIGNED_SHORT_5_6_5, special: 5 bits + 6 bits + 5 bits
                        case 33636: // GL_UNSIGNED_SHORT_5_6_5_REV, special: 5 bits + 6 bits + 5 bits
                        case 32819: // GL_UNSIGNED_SHORT_4_4_4_4, special: 4 bits + 4 bits + 4 bits + 4 bits
                        case 33637: // GL_UNSIGNED_SHORT_4_4_4_4_REV, special: 4 bits + 4 bits + 4 bits + 4 bits
                        case 32820: // GL_UNSIGNED_SHORT_5_5_5_1, special: 5 bits + 5 bits + 5 bits + 1 bit
                        case 33638: // GL_UNSIGNED_SHORT_1_5_5_5_REV, special: 1 bit + 5 bits + 5 bits + 5 bits
                            buffer.encodeLISTofCARD16asShort((short[]) command.pixels);
                            break;
                        case 32821: // GL_UNSIGNED_INT_8_8_8_8, special: 8 bits + 8 bits + 8 bits + 8 bits
                        case 33639: // GL_UNSIGNED_INT_8_8_8_8_REV, special: 8 bits + 8 bits + 8 bits + 8 bits
                        case 32822: // GL_UNSIGNED_INT_10_10_10_2, special: 10 bits + 10 bits + 10 bits + 2 bits
                        case 33640: // GL_UNSIGNED_INT_2_10_10_10_REV, special: 2 bits + 10 bits + 10 bits + 10 bits
                        case 35899: // GL_UNSIGNED_INT_10F_11F_11F_REV
                        case 35902: // GL_UNSIGNED_INT_5_9_9_9_REV
                            // These 32-bit packed types share one unsigned int encoding, matching
                            // decodeLISTofCARD32asInt in decode.
                            buffer.encodeLISTofCARD32asInt((int[]) command.pixels);
                            break;
                        case 34042: // GL_UNSIGNED_INT_24_8
                            buffer.encodeLISTofCARD32asInt((int[]) command.pixels);
                            break;
                        case 34521:
                        case 34522:
                        case 34523:
                            buffer.encodeLISTofCARD32asInt((int[]) command.pixels);
                            break;
                        case 36269: // GL_FLOAT_32_UNSIGNED_INT_24_8_REV
                            buffer.encodeLISTofCARD32asInt((int[]) command.pixels);
                            break;
                    }
                }
    }
}
