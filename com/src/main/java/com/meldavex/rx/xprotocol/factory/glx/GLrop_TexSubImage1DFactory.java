/*
 * Converts the GLX render command that updates part of a one-dimensional texture between its raw
 * wire form and a compressed stream, in both directions. readBody and writeBody read and write the
 * byte layout on an XByteBuffer, while decode and encode handle the same fields through the
 * compressor's XDecodeBuffer and XEncodeBuffer. All four methods process the header fields in one
 * fixed order and then branch on the header's type value to pick the element width and signedness
 * of the pixel list. The array kind that readBody or decode puts into the command is therefore the
 * one that writeBody or encode later casts back. The class holds no per-call state, and a single
 * static instance is provided.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexSubImage1D;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * No instance fields are kept, so every method works only from its arguments and the shared
 * instance below carries nothing from one call to the next.
 */
@GLXRenderFactory(RawGLrop_TexSubImage1D.class)
public final class GLrop_TexSubImage1DFactory implements IRenderCmdFactory<RawGLrop_TexSubImage1D> {
    public static final GLrop_TexSubImage1DFactory instance = new GLrop_TexSubImage1DFactory();

    /**
     * Reading starts at the pixel-storage bytes, so the render header must already be consumed.
     * Here length is the command's total byte count, and the pixel list is sized from it rather
     * than from width or height. The header fields below take 56 bytes; with the render header
     * they make up the 60 that is subtracted.
     */
    @Override
    public RawGLrop_TexSubImage1D readBody(int length, XByteBuffer buffer) {
        // read/write 1 bytes primitive for "hdr.phdr.swapBytes"
        byte var_hdr_phdr_swapBytes=buffer.getCARD8asByte();
        // read/write 1 bytes primitive for "hdr.phdr.lsbFirst"
        byte var_hdr_phdr_lsbFirst=buffer.getCARD8asByte();
        // read/write 2 bytes PAD
        buffer.skipPAD8(2);
        // read/write 4 bytes primitive for "hdr.phdr.rowLength"
        int var_hdr_phdr_rowLength=buffer.getINT32();
        // read/write 4 bytes primitive for "hdr.phdr.skipRows"
        int var_hdr_phdr_skipRows=buffer.getINT32();
        // read/write 4 bytes primitive for "hdr.phdr.skipPixels"
        int var_hdr_phdr_skipPixels=buffer.getINT32();
        // read/write 4 bytes primitive for "hdr.phdr.alignment"
        int var_hdr_phdr_alignment=buffer.getINT32();
        // On the wire the six pixel-storage fields fill 20 bytes: two single bytes, two pad bytes,
        // then four 32-bit integers. The pad is skipped without being kept, and writeBody writes
        // it back as padding.
        RawGLX_PixelHeader var_hdr_phdr=new RawGLX_PixelHeader(var_hdr_phdr_swapBytes, var_hdr_phdr_lsbFirst, var_hdr_phdr_rowLength, var_hdr_phdr_skipRows, var_hdr_phdr_skipPixels, var_hdr_phdr_alignment);
        // read/write 4 bytes primitive for "hdr.target"
        int var_hdr_target=buffer.getCARD32asInt();
        // Target, format and type are read as unsigned 32-bit values and wrapped in RawGLConstant.
        // writeBody and encode unwrap them again through the value field.
        RawGLConstant var_hdr_target_const=new RawGLConstant(var_hdr_target);
        // read/write 4 bytes primitive for "hdr.level"
        int var_hdr_level=buffer.getINT32();
        // read/write 4 bytes primitive for "hdr.xoffset"
        int var_hdr_xoffset=buffer.getINT32();
        // read/write 4 bytes primitive for "hdr.yoffset"
        int var_hdr_yoffset=buffer.getINT32();
        // read/write 4 bytes primitive for "hdr.width"
        int var_hdr_width=buffer.getINT32();
        // read/write 4 bytes primitive for "hdr.height"
        int var_hdr_height=buffer.getINT32();
        // read/write 4 bytes primitive for "hdr.format"
        int var_hdr_format=buffer.getCARD32asInt();
        RawGLConstant var_hdr_format_const=new RawGLConstant(var_hdr_format);
        // read/write 4 bytes primitive for "hdr.type"
        int var_hdr_type=buffer.getCARD32asInt();
        RawGLConstant var_hdr_type_const=new RawGLConstant(var_hdr_type);
        // read/write 4 bytes primitive for "hdr.nullimage"
        int var_hdr_nullimage=buffer.getCARD32asInt();
        // The image header is complete after 56 bytes: the 20-byte pixel header plus nine 32-bit
        // fields. Its type value decides how the rest of the body is read.
        RawGLX_TexSubImageHeader var_hdr=new RawGLX_TexSubImageHeader(var_hdr_phdr, var_hdr_target_const, var_hdr_level, var_hdr_xoffset, var_hdr_yoffset, var_hdr_width, var_hdr_height, var_hdr_format_const, var_hdr_type_const, var_hdr_nullimage);
        // pixel data follows the 60 bytes of render header and image header;
        // the GL pixel type decides the element width
        Object var_pixels=null;
        // A length under 60 leaves no room for pixels, so the command is returned with pixels
        // null. This guard also keeps length-60 from going negative, which would make the array
        // allocations below throw NegativeArraySizeException. At exactly 60, each listed branch
        // allocates an empty array.
        if(length<60) {
            return new RawGLrop_TexSubImage1D(GLXRenderOpcode.X_GLrop_TexSubImage1D, length, var_hdr, var_pixels);
        }
        // Java binds subtraction tighter than shift, so length-60 >> 1 means (length-60) halved.
        // Example: length 76 with type 5123 leaves 16 payload bytes, which gives an 8-element
        // short array. Leftover bytes that do not fill a whole element are dropped by the shift:
        // 17 payload bytes with a 2-byte type still give 8 shorts.
        switch(var_hdr.type.value) {
        // Signed 8-bit elements take one array slot per payload byte.
        case 5120: {
            byte[] var_pixels_bytes=new byte[length-60];
            buffer.getLISTofINT8(var_pixels_bytes, true);
            var_pixels=var_pixels_bytes;
            break;
        }
        // These two type values share the unsigned 8-bit path and produce the same byte[] that
        // writeBody later casts for them.
        case 6656:
        case 5121: {
            byte[] var_pixels_bytes=new byte[length-60];
            buffer.getLISTofCARD8asByte(var_pixels_bytes, true);
            var_pixels=var_pixels_bytes;
            break;
        }
        // Signed 16-bit elements use two payload bytes per slot, so the count is the payload
        // halved.
        case 5122: {
            short[] var_pixels_shorts=new short[length-60 >> 1];
            buffer.getLISTofINT16(var_pixels_shorts, true);
            var_pixels=var_pixels_shorts;
            break;
        }
        // Unsigned 16-bit values are also held in a short[], so values above 32767 appear negative
        // in Java.
        case 5123: {
            short[] var_pixels_shorts=new short[length-60 >> 1];
            buffer.getLISTofCARD16asShort(var_pixels_shorts, true);
            var_pixels=var_pixels_shorts;
            break;
        }
        // The 32-bit list readers take no extra boolean argument, unlike the 8- and 16-bit readers
        // above.
        case 5124: {
            int[] var_pixels_ints=new int[length-60 >> 2];
            buffer.getLISTofINT32(var_pixels_ints);
            var_pixels=var_pixels_ints;
            break;
        }
        case 5125: {
            int[] var_pixels_ints=new int[length-60 >> 2];
            buffer.getLISTofCARD32asInt(var_pixels_ints);
            var_pixels=var_pixels_ints;
            break;
        }
        // Float elements use four bytes each and are the only branch that produces a float[].
        case 5126: {
            float[] var_pixels_floats=new float[length-60 >> 2];
            buffer.getLISTofFLOAT32(var_pixels_floats);
            var_pixels=var_pixels_floats;
            break;
        }
        // From this branch on, every listed type uses an unsigned reader of 8, 16 or 32 bits. The
        // count divisor must match that width, or the array size and the bytes consumed would
        // disagree.
        case 5131: {
            short[] var_pixels_shorts=new short[length-60 >> 1];
            buffer.getLISTofCARD16asShort(var_pixels_shorts, true);
            var_pixels=var_pixels_shorts;
            break;
        }
        // This type takes one unsigned byte per element, like 5121.
        case 32818: {
            byte[] var_pixels_bytes=new byte[length-60];
            buffer.getLISTofCARD8asByte(var_pixels_bytes, true);
            var_pixels=var_pixels_bytes;
            break;
        }
        case 32819: {
            short[] var_pixels_shorts=new short[length-60 >> 1];
            buffer.getLISTofCARD16asShort(var_pixels_shorts, true);
            var_pixels=var_pixels_shorts;
            break;
        }
        case 32820: {
            short[] var_pixels_shorts=new short[length-60 >> 1];
            buffer.getLISTofCARD16asShort(var_pixels_shorts, true);
            var_pixels=var_pixels_shorts;
            break;
        }
        // This and the next branch read 32-bit unsigned elements, so the payload is divided by
        // four.
        case 32821: {
            int[] var_pixels_ints=new int[length-60 >> 2];
            buffer.getLISTofCARD32asInt(var_pixels_ints);
            var_pixels=var_pixels_ints;
            break;
        }
        case 32822: {
            int[] var_pixels_ints=new int[length-60 >> 2];
            buffer.getLISTofCARD32asInt(var_pixels_ints);
            var_pixels=var_pixels_ints;
            break;
        }
        // Another single-byte type, handled the same way as 5121 and 32818.
        case 33634: {
            byte[] var_pixels_bytes=new byte[length-60];
            buffer.getLISTofCARD8asByte(var_pixels_bytes, true);
            var_pixels=var_pixels_bytes;
            break;
        }
        case 33635: {
            short[] var_pixels_shorts=new short[length-60 >> 1];
            buffer.getLISTofCARD16asShort(var_pixels_shorts, true);
            var_pixels=var_pixels_shorts;
            break;
        }
        case 33636: {
            short[] var_pixels_shorts=new short[length-60 >> 1];
            buffer.getLISTofCARD16asShort(var_pixels_shorts, true);
            var_pixels=var_pixels_shorts;
            break;
        }
        case 33637: {
            short[] var_pixels_shorts=new short[length-60 >> 1];
            buffer.getLISTofCARD16asShort(var_pixels_shorts, true);
            var_pixels=var_pixels_shorts;
            break;
        }
        case 33638: {
            short[] var_pixels_shorts=new short[length-60 >> 1];
            buffer.getLISTofCARD16asShort(var_pixels_shorts, true);
            var_pixels=var_pixels_shorts;
            break;
        }
        case 33639: {
            int[] var_pixels_ints=new int[length-60 >> 2];
            buffer.getLISTofCARD32asInt(var_pixels_ints);
            var_pixels=var_pixels_ints;
            break;
        }
        case 33640: {
            int[] var_pixels_ints=new int[length-60 >> 2];
            buffer.getLISTofCARD32asInt(var_pixels_ints);
            var_pixels=var_pixels_ints;
            break;
        }
        // Each 32-bit branch from here to the end builds an int[] with (length-60)/4 slots.
        // Example: length 100 gives 10 ints.
        case 34042: {
            int[] var_pixels_ints=new int[length-60 >> 2];
            buffer.getLISTofCARD32asInt(var_pixels_ints);
            var_pixels=var_pixels_ints;
            break;
        }
        case 34521: {
            int[] var_pixels_ints=new int[length-60 >> 2];
            buffer.getLISTofCARD32asInt(var_pixels_ints);
            var_pixels=var_pixels_ints;
            break;
        }
        case 34522: {
            int[] var_pixels_ints=new int[length-60 >> 2];
            buffer.getLISTofCARD32asInt(var_pixels_ints);
            var_pixels=var_pixels_ints;
            break;
        }
        case 34523: {
            int[] var_pixels_ints=new int[length-60 >> 2];
            buffer.getLISTofCARD32asInt(var_pixels_ints);
            var_pixels=var_pixels_ints;
            break;
        }
        // Three type values share the unsigned 32-bit path.
        case 35899:
        case 35902:
        case 36269: {
            int[] var_pixels_ints=new int[length-60 >> 2];
            buffer.getLISTofCARD32asInt(var_pixels_ints);
            var_pixels=var_pixels_ints;
            break;
        }
        // Any type value not listed leaves pixels null and reads no payload bytes. writeBody and
        // encode then emit only the header for this command.
        default:
            break;
        }
        // The command keeps the length as given, not a size recomputed from the pixel array.
        return new RawGLrop_TexSubImage1D(GLXRenderOpcode.X_GLrop_TexSubImage1D, length, var_hdr, var_pixels);
    }

    /**
     * Writes the same fields in the same order as readBody, including the two pad bytes, so the
     * header layout is reproduced byte for byte. The cast in each branch requires pixels to be the
     * array kind that readBody creates for that type; any other kind throws ClassCastException.
     */
    @Override
    public void writeBody(RawGLrop_TexSubImage1D rawCmd, XByteBuffer buffer) {
        // write 1 bytes primitive for "hdr.phdr.swapBytes"
        buffer.putCARD8asByte(rawCmd.hdr.phdr.swapBytes);
        // write 1 bytes primitive for "hdr.phdr.lsbFirst"
        buffer.putCARD8asByte(rawCmd.hdr.phdr.lsbFirst);
        // write 2 bytes PAD
        buffer.putPAD8(2);
        // write 4 bytes primitive for "hdr.phdr.rowLength"
        buffer.putINT32(rawCmd.hdr.phdr.rowLength);
        // write 4 bytes primitive for "hdr.phdr.skipRows"
        buffer.putINT32(rawCmd.hdr.phdr.skipRows);
        // write 4 bytes primitive for "hdr.phdr.skipPixels"
        buffer.putINT32(rawCmd.hdr.phdr.skipPixels);
        // write 4 bytes primitive for "hdr.phdr.alignment"
        buffer.putINT32(rawCmd.hdr.phdr.alignment);
        // write 4 bytes primitive for "hdr.target"
        buffer.putCARD32asInt(rawCmd.hdr.target.value);
        // write 4 bytes primitive for "hdr.level"
        buffer.putINT32(rawCmd.hdr.level);
        // write 4 bytes primitive for "hdr.xoffset"
        buffer.putINT32(rawCmd.hdr.xoffset);
        // write 4 bytes primitive for "hdr.yoffset"
        buffer.putINT32(rawCmd.hdr.yoffset);
        // write 4 bytes primitive for "hdr.width"
        buffer.putINT32(rawCmd.hdr.width);
        // write 4 bytes primitive for "hdr.height"
        buffer.putINT32(rawCmd.hdr.height);
        // write 4 bytes primitive for "hdr.format"
        buffer.putCARD32asInt(rawCmd.hdr.format.value);
        // write 4 bytes primitive for "hdr.type"
        buffer.putCARD32asInt(rawCmd.hdr.type.value);
        // write 4 bytes primitive for "hdr.nullimage"
        buffer.putCARD32asInt(rawCmd.hdr.nullimage);
        // pixels is null when the length was under 60 or the type was unlisted, and in that case
        // nothing follows the header.
        if(rawCmd.pixels!=null) {
        // The type value must be the same one that chose the array kind when the command was
        // built. Changing hdr.type without replacing pixels breaks the casts below.
        switch(rawCmd.hdr.type.value) {
        case 5120:
            buffer.putLISTofINT8((byte[])rawCmd.pixels, true);
            break;
        // Both type values expect a byte[], mirroring the shared read branch.
        case 6656:
        case 5121:
            buffer.putLISTofCARD8asByte((byte[])rawCmd.pixels, true);
            break;
        case 5122:
            buffer.putLISTofINT16((short[])rawCmd.pixels, true);
            break;
        case 5123:
            buffer.putLISTofCARD16asShort((short[])rawCmd.pixels, true);
            break;
        case 5124:
            // The 32-bit and float writers take no boolean argument, matching their readers.
            buffer.putLISTofINT32((int[])rawCmd.pixels);
            break;
        case 5125:
            buffer.putLISTofCARD32asInt((int[])rawCmd.pixels);
            break;
        case 5126:
            buffer.putLISTofFLOAT32((float[])rawCmd.pixels);
            break;
        case 5131:
            buffer.putLISTofCARD16asShort((short[])rawCmd.pixels, true);
            break;
        case 32818:
            buffer.putLISTofCARD8asByte((byte[])rawCmd.pixels, true);
            break;
        case 32819:
            buffer.putLISTofCARD16asShort((short[])rawCmd.pixels, true);
            break;
        case 32820:
            buffer.putLISTofCARD16asShort((short[])rawCmd.pixels, true);
            break;
        case 32821:
            buffer.putLISTofCARD32asInt((int[])rawCmd.pixels);
            break;
        case 32822:
            buffer.putLISTofCARD32asInt((int[])rawCmd.pixels);
            break;
        case 33634:
            buffer.putLISTofCARD8asByte((byte[])rawCmd.pixels, true);
            break;
        case 33635:
            buffer.putLISTofCARD16asShort((short[])rawCmd.pixels, true);
            break;
        case 33636:
            buffer.putLISTofCARD16asShort((short[])rawCmd.pixels, true);
            break;
        case 33637:
            buffer.putLISTofCARD16asShort((short[])rawCmd.pixels, true);
            break;
        case 33638:
            buffer.putLISTofCARD16asShort((short[])rawCmd.pixels, true);
            break;
        case 33639:
            buffer.putLISTofCARD32asInt((int[])rawCmd.pixels);
            break;
        case 33640:
            buffer.putLISTofCARD32asInt((int[])rawCmd.pixels);
            break;
        case 34042:
            buffer.putLISTofCARD32asInt((int[])rawCmd.pixels);
            break;
        case 34521:
            buffer.putLISTofCARD32asInt((int[])rawCmd.pixels);
            break;
        case 34522:
            buffer.putLISTofCARD32asInt((int[])rawCmd.pixels);
            break;
        case 34523:
            buffer.putLISTofCARD32asInt((int[])rawCmd.pixels);
            break;
        case 35899:
        case 35902:
        case 36269:
            buffer.putLISTofCARD32asInt((int[])rawCmd.pixels);
            break;
        // An unlisted type writes nothing after the header, even when pixels is not null.
        default:
            break;
        }
        }
    }

    /**
     * Rebuilds the command from the compressed stream, reading fields in exactly the order encode
     * writes them. Reordering either side would shift every later value. Unlike readBody, no pad
     * bytes are read because encode writes none. The two storage bytes come through the enum
     * decoder, with XBoolean as the value class.
     */
    @Override
    public RawGLrop_TexSubImage1D decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache,
            XDecodeBuffer buffer) {
        byte var_hdr_phdr_swapBytes=buffer.decodeENUMasByte(XBoolean.class);
        byte var_hdr_phdr_lsbFirst=buffer.decodeENUMasByte(XBoolean.class);
        int var_hdr_phdr_rowLength=buffer.decodeINT32();
        int var_hdr_phdr_skipRows=buffer.decodeINT32();
        int var_hdr_phdr_skipPixels=buffer.decodeINT32();
        int var_hdr_phdr_alignment=buffer.decodeINT32();
        // The pixel header is built from the same six values as in readBody, so commands from
        // either path have the same shape.
        RawGLX_PixelHeader var_hdr_phdr=new RawGLX_PixelHeader(var_hdr_phdr_swapBytes, var_hdr_phdr_lsbFirst, var_hdr_phdr_rowLength, var_hdr_phdr_skipRows, var_hdr_phdr_skipPixels, var_hdr_phdr_alignment);
        int var_hdr_target=buffer.decodeCARD32asInt();
        RawGLConstant var_hdr_target_const=new RawGLConstant(var_hdr_target);
        int var_hdr_level=buffer.decodeINT32();
        int var_hdr_xoffset=buffer.decodeINT32();
        int var_hdr_yoffset=buffer.decodeINT32();
        int var_hdr_width=buffer.decodeINT32();
        int var_hdr_height=buffer.decodeINT32();
        int var_hdr_format=buffer.decodeCARD32asInt();
        RawGLConstant var_hdr_format_const=new RawGLConstant(var_hdr_format);
        // The type must be decoded before the pixel list, because its value selects the list
        // decoder below.
        int var_hdr_type=buffer.decodeCARD32asInt();
        RawGLConstant var_hdr_type_const=new RawGLConstant(var_hdr_type);
        int var_hdr_nullimage=buffer.decodeCARD32asInt();
        RawGLX_TexSubImageHeader var_hdr=new RawGLX_TexSubImageHeader(var_hdr_phdr, var_hdr_target_const, var_hdr_level, var_hdr_xoffset, var_hdr_yoffset, var_hdr_width, var_hdr_height, var_hdr_format_const, var_hdr_type_const, var_hdr_nullimage);
        // length comes from the caller, not from this stream, and it sizes the pixel list exactly
        // as in readBody.
        Object var_pixels=null;
        // This is the same 60-byte threshold as readBody: a shorter command carries no pixel list,
        // so nothing more is read.
        if(length<60) {
            return new RawGLrop_TexSubImage1D(GLXRenderOpcode.X_GLrop_TexSubImage1D, length, var_hdr, var_pixels);
        }
        // Each branch mirrors the encode branch for the same type in both element width and
        // signedness. Example: length 68 with type 5126 asks for (68-60)>>2 = 2 floats.
        switch(var_hdr.type.value) {
        case 5120:
            // For single-byte types the count is simply the payload size in bytes.
            var_pixels=buffer.decodeLISTofINT8(length-60);
            break;
        case 6656:
        case 5121:
            var_pixels=buffer.decodeLISTofCARD8asByte(length-60);
            break;
        case 5122:
            // For 16-bit types the count is the payload halved; the parentheses are implied
            // because subtraction binds before the shift.
            var_pixels=buffer.decodeLISTofINT16(length-60 >> 1);
            break;
        case 5123:
            var_pixels=buffer.decodeLISTofCARD16asShort(length-60 >> 1);
            break;
        case 5124:
            // For 32-bit and float types the count is the payload divided by four.
            var_pixels=buffer.decodeLISTofINT32(length-60 >> 2);
            break;
        case 5125:
            var_pixels=buffer.decodeLISTofCARD32asInt(length-60 >> 2);
            break;
        case 5126:
            var_pixels=buffer.decodeLISTofFLOAT32(length-60 >> 2);
            break;
        case 5131:
            var_pixels=buffer.decodeLISTofCARD16asShort(length-60 >> 1);
            break;
        case 32818:
            var_pixels=buffer.decodeLISTofCARD8asByte(length-60);
            break;
        case 32819:
            var_pixels=buffer.decodeLISTofCARD16asShort(length-60 >> 1);
            break;
        case 32820:
            var_pixels=buffer.decodeLISTofCARD16asShort(length-60 >> 1);
            break;
        case 32821:
            var_pixels=buffer.decodeLISTofCARD32asInt(length-60 >> 2);
            break;
        case 32822:
            var_pixels=buffer.decodeLISTofCARD32asInt(length-60 >> 2);
            break;
        case 33634:
            var_pixels=buffer.decodeLISTofCARD8asByte(length-60);
            break;
        case 33635:
            var_pixels=buffer.decodeLISTofCARD16asShort(length-60 >> 1);
            break;
        case 33636:
            var_pixels=buffer.decodeLISTofCARD16asShort(length-60 >> 1);
            break;
        case 33637:
            var_pixels=buffer.decodeLISTofCARD16asShort(length-60 >> 1);
            break;
        case 33638:
            var_pixels=buffer.decodeLISTofCARD16asShort(length-60 >> 1);
            break;
        case 33639:
            var_pixels=buffer.decodeLISTofCARD32asInt(length-60 >> 2);
            break;
        case 33640:
            var_pixels=buffer.decodeLISTofCARD32asInt(length-60 >> 2);
            break;
        case 34042:
            var_pixels=buffer.decodeLISTofCARD32asInt(length-60 >> 2);
            break;
        case 34521:
            var_pixels=buffer.decodeLISTofCARD32asInt(length-60 >> 2);
            break;
        case 34522:
            var_pixels=buffer.decodeLISTofCARD32asInt(length-60 >> 2);
            break;
        case 34523:
            var_pixels=buffer.decodeLISTofCARD32asInt(length-60 >> 2);
            break;
        case 35899:
        case 35902:
        case 36269:
            var_pixels=buffer.decodeLISTofCARD32asInt(length-60 >> 2);
            break;
        // Unlisted types decode no pixels, matching encode, which writes none for them.
        default:
            break;
        }
        // The returned command has the same form as one from readBody, so writeBody can also emit
        // it.
        return new RawGLrop_TexSubImage1D(GLXRenderOpcode.X_GLrop_TexSubImage1D, length, var_hdr, var_pixels);
    }

    /**
     * Writes the fields to the compressed stream in the order decode reads them. decode asks for
     * (length-60) divided by the element size elements, so the pixel array passed in should hold
     * that many for both streams to stay aligned.
     */
    @Override
    public void encode(RawGLrop_TexSubImage1D rawCmd, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache,
            XEncodeBuffer buffer) {
        // The storage bytes go through the XBoolean enum encoder, which is the counterpart of
        // decodeENUMasByte in decode.
        buffer.encodeENUMasByte(rawCmd.hdr.phdr.swapBytes, XBoolean.class);
        buffer.encodeENUMasByte(rawCmd.hdr.phdr.lsbFirst, XBoolean.class);
        buffer.encodeINT32(rawCmd.hdr.phdr.rowLength);
        buffer.encodeINT32(rawCmd.hdr.phdr.skipRows);
        buffer.encodeINT32(rawCmd.hdr.phdr.skipPixels);
        buffer.encodeINT32(rawCmd.hdr.phdr.alignment);
        buffer.encodeCARD32asInt(rawCmd.hdr.target.value);
        buffer.encodeINT32(rawCmd.hdr.level);
        buffer.encodeINT32(rawCmd.hdr.xoffset);
        buffer.encodeINT32(rawCmd.hdr.yoffset);
        buffer.encodeINT32(rawCmd.hdr.width);
        buffer.encodeINT32(rawCmd.hdr.height);
        buffer.encodeCARD32asInt(rawCmd.hdr.format.value);
        // The type is written before the pixels because decode needs it to choose the list
        // decoder.
        buffer.encodeCARD32asInt(rawCmd.hdr.type.value);
        buffer.encodeCARD32asInt(rawCmd.hdr.nullimage);
        // Null pixels add nothing further. decode reads nothing further only when length is below
        // 60 or the type is unlisted, so null pixels are consistent only in those cases.
        if(rawCmd.pixels!=null) {
        // Each cast requires the array kind that decode or readBody produces for that type.
        switch(rawCmd.hdr.type.value) {
        case 5120:
            buffer.encodeLISTofINT8((byte[])rawCmd.pixels);
            break;
        case 6656:
        case 5121:
            buffer.encodeLISTofCARD8asByte((byte[])rawCmd.pixels);
            break;
        case 5122:
            buffer.encodeLISTofINT16((short[])rawCmd.pixels);
            break;
        case 5123:
            buffer.encodeLISTofCARD16asShort((short[])rawCmd.pixels);
            break;
        case 5124:
            buffer.encodeLISTofINT32((int[])rawCmd.pixels);
            break;
        case 5125:
            buffer.encodeLISTofCARD32asInt((int[])rawCmd.pixels);
            break;
        case 5126:
            buffer.encodeLISTofFLOAT32((float[])rawCmd.pixels);
            break;
        case 5131:
            buffer.encodeLISTofCARD16asShort((short[])rawCmd.pixels);
            break;
        case 32818:
            buffer.encodeLISTofCARD8asByte((byte[])rawCmd.pixels);
            break;
        case 32819:
            buffer.encodeLISTofCARD16asShort((short[])rawCmd.pixels);
            break;
        case 32820:
            buffer.encodeLISTofCARD16asShort((short[])rawCmd.pixels);
            break;
        case 32821:
            buffer.encodeLISTofCARD32asInt((int[])rawCmd.pixels);
            break;
        case 32822:
            buffer.encodeLISTofCARD32asInt((int[])rawCmd.pixels);
            break;
        case 33634:
            buffer.encodeLISTofCARD8asByte((byte[])rawCmd.pixels);
            break;
        case 33635:
            buffer.encodeLISTofCARD16asShort((short[])rawCmd.pixels);
            break;
        case 33636:
            buffer.encodeLISTofCARD16asShort((short[])rawCmd.pixels);
            break;
        case 33637:
            buffer.encodeLISTofCARD16asShort((short[])rawCmd.pixels);
            break;
        case 33638:
            buffer.encodeLISTofCARD16asShort((short[])rawCmd.pixels);
            break;
        case 33639:
            buffer.encodeLISTofCARD32asInt((int[])rawCmd.pixels);
            break;
        case 33640:
            buffer.encodeLISTofCARD32asInt((int[])rawCmd.pixels);
            break;
        case 34042:
            buffer.encodeLISTofCARD32asInt((int[])rawCmd.pixels);
            break;
        case 34521:
            buffer.encodeLISTofCARD32asInt((int[])rawCmd.pixels);
            break;
        case 34522:
            buffer.encodeLISTofCARD32asInt((int[])rawCmd.pixels);
            break;
        case 34523:
            buffer.encodeLISTofCARD32asInt((int[])rawCmd.pixels);
            break;
        case 35899:
        case 35902:
        case 36269:
            buffer.encodeLISTofCARD32asInt((int[])rawCmd.pixels);
            break;
        // An unlisted type adds nothing to the stream, which matches decode's default branch.
        default:
            break;
        }
        }
    }
    
}
