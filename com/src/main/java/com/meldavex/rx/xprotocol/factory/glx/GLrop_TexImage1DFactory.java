/*
 * Converts the GLX TexImage1D render command between its plain wire form and a compressed stream.
 * readBody and writeBody handle the XByteBuffer form, and decode and encode handle the compressed
 * form. Each pair works in the same order: a pixel-store header, then a texture-image header, then
 * the pixel data. The type value in the image header picks the Java array type and element width
 * of the pixel data, and the command length sets its size. Type values not listed in the switches
 * carry no pixel array.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexImage1D;

/**
 * Ties this factory to RawGLrop_TexImage1D. The class holds no instance fields, so the one shared
 * instance below carries no state between calls.
 */
@GLXRenderFactory(RawGLrop_TexImage1D.class) 
public final class GLrop_TexImage1DFactory implements IRenderCmdFactory<RawGLrop_TexImage1D>{
  public static final GLrop_TexImage1DFactory instance = new GLrop_TexImage1DFactory();
  
  /**
   * Reads the fixed headers field by field into locals and builds the two header objects from
   * them. It then reads the pixel list, whose element type comes from the type field and whose
   * count comes from length.
   */
  @Override public RawGLrop_TexImage1D readBody(int length, XByteBuffer buffer) {
    // swapBytes and lsbFirst take one byte each, and two padding bytes follow them, so the four
    // INT32 pixel-store fields start four bytes into the body.
    final byte           pixelHdr$swapBytes = buffer.getCARD8asByte();
    
    final byte           pixelHdr$lsbFirst = buffer.getCARD8asByte();
    
    // The two padding bytes are skipped and not stored; writeBody puts them back with putPAD8(2).
    buffer.skipPAD8(2);
    
    final int           pixelHdr$rowLength = (int)buffer.getINT32();
    
    final int           pixelHdr$skipRows = (int)buffer.getINT32();
    
    final int           pixelHdr$skipPixels = (int)buffer.getINT32();
    
    final int           pixelHdr$alignment = (int)buffer.getINT32();
    final com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader pixelHdr = new com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader(
      pixelHdr$swapBytes,
      pixelHdr$lsbFirst,
      pixelHdr$rowLength,
      pixelHdr$skipRows,
      pixelHdr$skipPixels,
      pixelHdr$alignment);

    // target, format and type are read as unsigned 32-bit values and wrapped in RawGLConstant.
    final com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant imgHdr$target = new com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant((int)buffer.getCARD32asInt());
    
    final int           imgHdr$level = (int)buffer.getINT32();
    
    final int           imgHdr$components = (int)buffer.getINT32();
    
    final int           imgHdr$width = (int)buffer.getINT32();
    
    final int           imgHdr$height = (int)buffer.getINT32();
    
    final int           imgHdr$border = (int)buffer.getINT32();
    
    final com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant imgHdr$format = new com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant((int)buffer.getCARD32asInt());
    
    // type has to be read here, before any pixel byte, because the switch below depends on its
    // value.
    final com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant imgHdr$type = new com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant((int)buffer.getCARD32asInt());
    
    final com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_TexImageHeader imgHdr = new com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_TexImageHeader(
      imgHdr$target,
      imgHdr$level,
      imgHdr$components,
      imgHdr$width,
      imgHdr$height,
      imgHdr$border,
      imgHdr$format,
      imgHdr$type);

    // the bytes after the fixed 56-byte part of the command are the pixel data
    final int pixelDataLength = length > 56 ? length - 56 : 0;
    // Example: a length of 72 gives 16 pixel bytes. A length of 56 or less gives 0, so every array
    // below comes out empty instead of having a negative size.
    final java.lang.Object pixels;
    // Each case picks a reader by element width and sign. 8-bit types read pixelDataLength bytes,
    // 16-bit types read pixelDataLength >> 1 shorts, and 32-bit types read pixelDataLength >> 2
    // ints or floats. The shift drops any remainder, so 10 pixel bytes give 5 shorts or 2 ints.
    switch(imgHdr$type.value) {
    // GL_BYTE is the only 8-bit type read with the signed INT8 reader; the other byte types use
    // the CARD8 reader.
    case 5120 /* GL_BYTE */: {
      final byte[] temp = new byte[pixelDataLength];
      buffer.getLISTofINT8(temp,true);
      pixels = temp;
      break;
    }
    // GL_BITMAP falls through to GL_UNSIGNED_BYTE, so bitmap data is read as plain unsigned bytes.
    case 6656 /* GL_BITMAP */:
    case 5121 /* GL_UNSIGNED_BYTE */: {
      final byte[] temp = new byte[pixelDataLength];
      buffer.getLISTofCARD8asByte(temp,true);
      pixels = temp;
      break;
    }
    // Only GL_SHORT uses the signed INT16 reader. Every other 16-bit type, packed or not, uses the
    // CARD16 reader.
    case 5122 /* GL_SHORT */: {
      final short[] temp = new short[pixelDataLength >> 1];
      buffer.getLISTofINT16(temp,true);
      pixels = temp;
      break;
    }
    case 5123 /* GL_UNSIGNED_SHORT */: {
      final short[] temp = new short[pixelDataLength >> 1];
      buffer.getLISTofCARD16asShort(temp,true);
      pixels = temp;
      break;
    }
    // GL_INT is the one 32-bit case read with the signed INT32 reader. The unsigned and packed
    // 32-bit types below use getLISTofCARD32asInt, and neither 32-bit reader takes the extra flag.
    case 5124 /* GL_INT */: {
      final int[] temp = new int[pixelDataLength >> 2];
      buffer.getLISTofINT32(temp);
      pixels = temp;
      break;
    }
    case 5125 /* GL_UNSIGNED_INT */: {
      final int[] temp = new int[pixelDataLength >> 2];
      buffer.getLISTofCARD32asInt(temp);
      pixels = temp;
      break;
    }
    // GL_FLOAT is the only case that produces a float[]; writeBody and encode cast it back to
    // float[].
    case 5126 /* GL_FLOAT */: {
      final float[] temp = new float[pixelDataLength >> 2];
      buffer.getLISTofFLOAT32(temp);
      pixels = temp;
      break;
    }
    // Half floats are kept as raw 16-bit patterns in a short[] and are not converted to float.
    case 5131 /* GL_HALF_FLOAT */: {
      final short[] temp = new short[pixelDataLength >> 1];
      buffer.getLISTofCARD16asShort(temp,true);
      pixels = temp;
      break;
    }
    // Packed 16-bit formats are read the same way as GL_UNSIGNED_SHORT, one short per two pixel
    // bytes.
    case 32819 /* GL_UNSIGNED_SHORT_4_4_4_4 */: {
      final short[] temp = new short[pixelDataLength >> 1];
      buffer.getLISTofCARD16asShort(temp,true);
      pixels = temp;
      break;
    }
    // This packed byte format is read the same way as GL_UNSIGNED_BYTE, one element per pixel
    // byte.
    case 32818 /* GL_UNSIGNED_BYTE_3_3_2 */: {
      final byte[] temp = new byte[pixelDataLength];
      buffer.getLISTofCARD8asByte(temp,true);
      pixels = temp;
      break;
    }
    case 32820 /* GL_UNSIGNED_SHORT_5_5_5_1 */: {
      final short[] temp = new short[pixelDataLength >> 1];
      buffer.getLISTofCARD16asShort(temp,true);
      pixels = temp;
      break;
    }
    // Packed 32-bit formats are read as unsigned 32-bit words, one int per four pixel bytes.
    case 32821 /* GL_UNSIGNED_INT_8_8_8_8 */: {
      final int[] temp = new int[pixelDataLength >> 2];
      buffer.getLISTofCARD32asInt(temp);
      pixels = temp;
      break;
    }
    case 32822 /* GL_UNSIGNED_INT_10_10_10_2 */: {
      final int[] temp = new int[pixelDataLength >> 2];
      buffer.getLISTofCARD32asInt(temp);
      pixels = temp;
      break;
    }
    case 33634 /* GL_UNSIGNED_BYTE_2_3_3_REV */: {
      final byte[] temp = new byte[pixelDataLength];
      buffer.getLISTofCARD8asByte(temp,true);
      pixels = temp;
      break;
    }
    case 33635 /* GL_UNSIGNED_SHORT_5_6_5 */: {
      final short[] temp = new short[pixelDataLength >> 1];
      buffer.getLISTofCARD16asShort(temp,true);
      pixels = temp;
      break;
    }
    case 33636 /* GL_UNSIGNED_SHORT_5_6_5_REV */: {
      final short[] temp = new short[pixelDataLength >> 1];
      buffer.getLISTofCARD16asShort(temp,true);
      pixels = temp;
      break;
    }
    case 33637 /* GL_UNSIGNED_SHORT_4_4_4_4_REV */: {
      final short[] temp = new short[pixelDataLength >> 1];
      buffer.getLISTofCARD16asShort(temp,true);
      pixels = temp;
      break;
    }
    case 33638 /* GL_UNSIGNED_SHORT_1_5_5_5_REV */: {
      final short[] temp = new short[pixelDataLength >> 1];
      buffer.getLISTofCARD16asShort(temp,true);
      pixels = temp;
      break;
    }
    case 33639 /* GL_UNSIGNED_INT_8_8_8_8_REV */: {
      final int[] temp = new int[pixelDataLength >> 2];
      buffer.getLISTofCARD32asInt(temp);
      pixels = temp;
      break;
    }
    case 33640 /* GL_UNSIGNED_INT_2_10_10_10_REV */: {
      final int[] temp = new int[pixelDataLength >> 2];
      buffer.getLISTofCARD32asInt(temp);
      pixels = temp;
      break;
    }
    case 34042 /* GL_UNSIGNED_INT_24_8 */: {
      final int[] temp = new int[pixelDataLength >> 2];
      buffer.getLISTofCARD32asInt(temp);
      pixels = temp;
      break;
    }
    // These three types share one branch and are read as unsigned 32-bit words.
    case 35899 /* GL_UNSIGNED_INT_10F_11F_11F_REV */:
    case 35902 /* GL_UNSIGNED_INT_5_9_9_9_REV */:
    case 36269 /* GL_FLOAT_32_UNSIGNED_INT_24_8_REV */: {
      final int[] temp = new int[pixelDataLength >> 2];
      buffer.getLISTofCARD32asInt(temp);
      pixels = temp;
      break;
    }
    // The numeric type values 34521 to 34523 each read unsigned 32-bit words, the same as the
    // packed 32-bit types.
    case 34521: {
      final int[] temp = new int[pixelDataLength >> 2];
      buffer.getLISTofCARD32asInt(temp);
      pixels = temp;
      break;
    }
    case 34522: {
      final int[] temp = new int[pixelDataLength >> 2];
      buffer.getLISTofCARD32asInt(temp);
      pixels = temp;
      break;
    }
    case 34523: {
      final int[] temp = new int[pixelDataLength >> 2];
      buffer.getLISTofCARD32asInt(temp);
      pixels = temp;
      break;
    }
    // Any type value not listed leaves pixels null and reads no pixel bytes.
    default:
      pixels = null;
    }
    // The opcode is fixed to X_GLrop_TexImage1D, and the length passed in is kept with the
    // command.
    return new RawGLrop_TexImage1D(
      com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode.X_GLrop_TexImage1D,
      length,
      pixelHdr,
      imgHdr,
      pixels);
  }

  /**
   * Writes the fields in exactly the order readBody reads them, so a command read by readBody and
   * written back here has the same layout.
   */
  @Override public void writeBody(RawGLrop_TexImage1D command, XByteBuffer buffer) {
    buffer.putCARD8asByte(command.pixelHdr.swapBytes);
    buffer.putCARD8asByte(command.pixelHdr.lsbFirst);
    // Two padding bytes are written here because readBody skipped two; the command object keeps no
    // padding value.
    buffer.putPAD8(2);
    buffer.putINT32(command.pixelHdr.rowLength);
    buffer.putINT32(command.pixelHdr.skipRows);
    buffer.putINT32(command.pixelHdr.skipPixels);
    buffer.putINT32(command.pixelHdr.alignment);
    buffer.putCARD32asInt(command.imgHdr.target.value);
    buffer.putINT32(command.imgHdr.level);
    buffer.putINT32(command.imgHdr.components);
    buffer.putINT32(command.imgHdr.width);
    buffer.putINT32(command.imgHdr.height);
    buffer.putINT32(command.imgHdr.border);
    buffer.putCARD32asInt(command.imgHdr.format.value);
    // type is written before the pixels, and its value also selects how the pixels are written
    // below.
    buffer.putCARD32asInt(command.imgHdr.type.value);
    // A null pixel array, as readBody makes for unlisted types, writes nothing. The switch has no
    // default, so an unlisted type writes no pixels even when pixels is non-null. Otherwise the
    // element count written comes from the array, not from length.
    if (null != command.pixels) switch(command.imgHdr.type.value) {
    case 5120 /* GL_BYTE */: {
      // Each cast must match the array type readBody chose for the same type value; a mismatched
      // array makes the cast throw ClassCastException.
      buffer.putLISTofINT8((byte[])command.pixels, true);
      break;
    }
    case 6656 /* GL_BITMAP */:
    case 5121 /* GL_UNSIGNED_BYTE */: {
      buffer.putLISTofCARD8asByte((byte[])command.pixels, true);
      break;
    }
    case 5122 /* GL_SHORT */: {
      buffer.putLISTofINT16((short[])command.pixels, true);
      break;
    }
    case 5123 /* GL_UNSIGNED_SHORT */: {
      buffer.putLISTofCARD16asShort((short[])command.pixels, true);
      break;
    }
    case 5124 /* GL_INT */: {
      buffer.putLISTofINT32((int[])command.pixels);
      break;
    }
    case 5125 /* GL_UNSIGNED_INT */: {
      buffer.putLISTofCARD32asInt((int[])command.pixels);
      break;
    }
    case 5126 /* GL_FLOAT */: {
      // The float[] from the GL_FLOAT branch goes out through the FLOAT32 writer.
      buffer.putLISTofFLOAT32((float[])command.pixels);
      break;
    }
    case 5131 /* GL_HALF_FLOAT */: {
      // Half-float data goes out as the same raw 16-bit shorts it was read as.
      buffer.putLISTofCARD16asShort((short[])command.pixels, true);
      break;
    }
    case 32819 /* GL_UNSIGNED_SHORT_4_4_4_4 */: {
      buffer.putLISTofCARD16asShort((short[])command.pixels, true);
      break;
    }
    case 32818 /* GL_UNSIGNED_BYTE_3_3_2 */: {
      buffer.putLISTofCARD8asByte((byte[])command.pixels, true);
      break;
    }
    case 32820 /* GL_UNSIGNED_SHORT_5_5_5_1 */: {
      buffer.putLISTofCARD16asShort((short[])command.pixels, true);
      break;
    }
    case 32821 /* GL_UNSIGNED_INT_8_8_8_8 */: {
      buffer.putLISTofCARD32asInt((int[])command.pixels);
      break;
    }
    case 32822 /* GL_UNSIGNED_INT_10_10_10_2 */: {
      buffer.putLISTofCARD32asInt((int[])command.pixels);
      break;
    }
    case 33634 /* GL_UNSIGNED_BYTE_2_3_3_REV */: {
      buffer.putLISTofCARD8asByte((byte[])command.pixels, true);
      break;
    }
    case 33635 /* GL_UNSIGNED_SHORT_5_6_5 */: {
      buffer.putLISTofCARD16asShort((short[])command.pixels, true);
      break;
    }
    case 33636 /* GL_UNSIGNED_SHORT_5_6_5_REV */: {
      buffer.putLISTofCARD16asShort((short[])command.pixels, true);
      break;
    }
    case 33637 /* GL_UNSIGNED_SHORT_4_4_4_4_REV */: {
      buffer.putLISTofCARD16asShort((short[])command.pixels, true);
      break;
    }
    case 33638 /* GL_UNSIGNED_SHORT_1_5_5_5_REV */: {
      buffer.putLISTofCARD16asShort((short[])command.pixels, true);
      break;
    }
    case 33639 /* GL_UNSIGNED_INT_8_8_8_8_REV */: {
      buffer.putLISTofCARD32asInt((int[])command.pixels);
      break;
    }
    case 33640 /* GL_UNSIGNED_INT_2_10_10_10_REV */: {
      buffer.putLISTofCARD32asInt((int[])command.pixels);
      break;
    }
    case 34042 /* GL_UNSIGNED_INT_24_8 */: {
      buffer.putLISTofCARD32asInt((int[])command.pixels);
      break;
    }
    case 35899 /* GL_UNSIGNED_INT_10F_11F_11F_REV */:
    case 35902 /* GL_UNSIGNED_INT_5_9_9_9_REV */:
    case 36269 /* GL_FLOAT_32_UNSIGNED_INT_24_8_REV */: {
      buffer.putLISTofCARD32asInt((int[])command.pixels);
      break;
    }
    // The cases 34521 to 34523 mirror readBody and write unsigned 32-bit words.
    case 34521: {
      buffer.putLISTofCARD32asInt((int[])command.pixels);
      break;
    }
    case 34522: {
      buffer.putLISTofCARD32asInt((int[])command.pixels);
      break;
    }
    case 34523: {
      buffer.putLISTofCARD32asInt((int[])command.pixels);
      break;
    }
    }
  }

  /**
   * Mirrors encode field by field. It reads no padding, because encode writes none, and it derives
   * the pixel count from length the same way readBody does.
   */
  @Override public RawGLrop_TexImage1D decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
    // The two flag bytes are decoded as XBoolean enum values, to match encode's encodeENUMasByte
    // calls with the same class.
    final byte           pixelHdr$swapBytes = buffer.decodeENUMasByte(com.meldavex.rx.xserver.dix.structures.XBoolean.class);
    
    final byte           pixelHdr$lsbFirst = buffer.decodeENUMasByte(com.meldavex.rx.xserver.dix.structures.XBoolean.class);
    
    final int           pixelHdr$rowLength = (int)buffer.decodeINT32();
    
    final int           pixelHdr$skipRows = (int)buffer.decodeINT32();
    
    final int           pixelHdr$skipPixels = (int)buffer.decodeINT32();
    
    final int           pixelHdr$alignment = (int)buffer.decodeINT32();
    final com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader pixelHdr = new com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader(
      pixelHdr$swapBytes,
      pixelHdr$lsbFirst,
      pixelHdr$rowLength,
      pixelHdr$skipRows,
      pixelHdr$skipPixels,
      pixelHdr$alignment);

    // target, format and type come back as unsigned 32-bit values and are wrapped again as
    // RawGLConstant.
    final com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant imgHdr$target = new com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant((int)buffer.decodeCARD32asInt());
    
    final int           imgHdr$level = (int)buffer.decodeINT32();
    
    final int           imgHdr$components = (int)buffer.decodeINT32();
    
    final int           imgHdr$width = (int)buffer.decodeINT32();
    
    final int           imgHdr$height = (int)buffer.decodeINT32();
    
    final int           imgHdr$border = (int)buffer.decodeINT32();
    
    final com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant imgHdr$format = new com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant((int)buffer.decodeCARD32asInt());
    
    // type must be decoded before the pixels, because the switch below chooses the list decoder
    // and its count from it.
    final com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant imgHdr$type = new com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant((int)buffer.decodeCARD32asInt());
    
    final com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_TexImageHeader imgHdr = new com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_TexImageHeader(
      imgHdr$target,
      imgHdr$level,
      imgHdr$components,
      imgHdr$width,
      imgHdr$height,
      imgHdr$border,
      imgHdr$format,
      imgHdr$type);

    // Element counts come from the length parameter, so decode needs the same length the command
    // was read with. For example, 72 gives 16 bytes, 8 shorts or 4 ints.
    final int pixelDataLength = length > 56 ? length - 56 : 0;
    final java.lang.Object pixels;
    // Each branch passes an element count, not a byte count: pixelDataLength for 8-bit types,
    // pixelDataLength >> 1 for 16-bit types and pixelDataLength >> 2 for 32-bit types, as in
    // readBody.
    switch(imgHdr$type.value) {
    case 5120 /* GL_BYTE */: {
      pixels = (byte[])buffer.decodeLISTofINT8(
          pixelDataLength    
      );
      break;
    }
    case 6656 /* GL_BITMAP */:
    case 5121 /* GL_UNSIGNED_BYTE */: {
      pixels = (byte[])buffer.decodeLISTofCARD8asByte(
          pixelDataLength    
      );
      break;
    }
    case 5122 /* GL_SHORT */: {
      // GL_SHORT alone uses the signed INT16 decoder, which pairs with encodeLISTofINT16 in
      // encode.
      pixels = (short[])buffer.decodeLISTofINT16(
          pixelDataLength >> 1    
      );
      break;
    }
    case 5123 /* GL_UNSIGNED_SHORT */: {
      pixels = (short[])buffer.decodeLISTofCARD16asShort(
          pixelDataLength >> 1    
      );
      break;
    }
    case 5124 /* GL_INT */: {
      pixels = (int[])buffer.decodeLISTofINT32(
          pixelDataLength >> 2    
      );
      break;
    }
    case 5125 /* GL_UNSIGNED_INT */: {
      pixels = (int[])buffer.decodeLISTofCARD32asInt(
          pixelDataLength >> 2    
      );
      break;
    }
    case 5126 /* GL_FLOAT */: {
      // The FLOAT32 decoder returns the float[] that the float branch of encode and writeBody
      // casts back.
      pixels = (float[])buffer.decodeLISTofFLOAT32(
          pixelDataLength >> 2    
      );
      break;
    }
    case 5131 /* GL_HALF_FLOAT */: {
      // Half floats stay raw 16-bit shorts here too, as in readBody.
      pixels = (short[])buffer.decodeLISTofCARD16asShort(
          pixelDataLength >> 1    
      );
      break;
    }
    case 32819 /* GL_UNSIGNED_SHORT_4_4_4_4 */: {
      pixels = (short[])buffer.decodeLISTofCARD16asShort(
          pixelDataLength >> 1    
      );
      break;
    }
    case 32818 /* GL_UNSIGNED_BYTE_3_3_2 */: {
      pixels = (byte[])buffer.decodeLISTofCARD8asByte(
          pixelDataLength    
      );
      break;
    }
    case 32820 /* GL_UNSIGNED_SHORT_5_5_5_1 */: {
      pixels = (short[])buffer.decodeLISTofCARD16asShort(
          pixelDataLength >> 1    
      );
      break;
    }
    case 32821 /* GL_UNSIGNED_INT_8_8_8_8 */: {
      pixels = (int[])buffer.decodeLISTofCARD32asInt(
          pixelDataLength >> 2    
      );
      break;
    }
    case 32822 /* GL_UNSIGNED_INT_10_10_10_2 */: {
      pixels = (int[])buffer.decodeLISTofCARD32asInt(
          pixelDataLength >> 2    
      );
      break;
    }
    case 33634 /* GL_UNSIGNED_BYTE_2_3_3_REV */: {
      pixels = (byte[])buffer.decodeLISTofCARD8asByte(
          pixelDataLength    
      );
      break;
    }
    case 33635 /* GL_UNSIGNED_SHORT_5_6_5 */: {
      pixels = (short[])buffer.decodeLISTofCARD16asShort(
          pixelDataLength >> 1    
      );
      break;
    }
    case 33636 /* GL_UNSIGNED_SHORT_5_6_5_REV */: {
      pixels = (short[])buffer.decodeLISTofCARD16asShort(
          pixelDataLength >> 1    
      );
      break;
    }
    case 33637 /* GL_UNSIGNED_SHORT_4_4_4_4_REV */: {
      pixels = (short[])buffer.decodeLISTofCARD16asShort(
          pixelDataLength >> 1    
      );
      break;
    }
    case 33638 /* GL_UNSIGNED_SHORT_1_5_5_5_REV */: {
      pixels = (short[])buffer.decodeLISTofCARD16asShort(
          pixelDataLength >> 1    
      );
      break;
    }
    case 33639 /* GL_UNSIGNED_INT_8_8_8_8_REV */: {
      pixels = (int[])buffer.decodeLISTofCARD32asInt(
          pixelDataLength >> 2    
      );
      break;
    }
    case 33640 /* GL_UNSIGNED_INT_2_10_10_10_REV */: {
      pixels = (int[])buffer.decodeLISTofCARD32asInt(
          pixelDataLength >> 2    
      );
      break;
    }
    case 34042 /* GL_UNSIGNED_INT_24_8 */: {
      pixels = (int[])buffer.decodeLISTofCARD32asInt(
          pixelDataLength >> 2    
      );
      break;
    }
    case 35899 /* GL_UNSIGNED_INT_10F_11F_11F_REV */:
    case 35902 /* GL_UNSIGNED_INT_5_9_9_9_REV */:
    case 36269 /* GL_FLOAT_32_UNSIGNED_INT_24_8_REV */: {
      pixels = (int[])buffer.decodeLISTofCARD32asInt(
          pixelDataLength >> 2    
      );
      break;
    }
    case 34521: {
      // The cases 34521 to 34523 decode unsigned 32-bit lists, mirroring encode.
      pixels = (int[])buffer.decodeLISTofCARD32asInt(
          pixelDataLength >> 2    
      );
      break;
    }
    case 34522: {
      pixels = (int[])buffer.decodeLISTofCARD32asInt(
          pixelDataLength >> 2    
      );
      break;
    }
    case 34523: {
      pixels = (int[])buffer.decodeLISTofCARD32asInt(
          pixelDataLength >> 2    
      );
      break;
    }
    // Unlisted types give null pixels, which matches encode, since it writes nothing for them.
    default: 
      pixels = null;
    }
    return new RawGLrop_TexImage1D(
      com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode.X_GLrop_TexImage1D,
      length,
      pixelHdr,
      imgHdr,
      pixels);
  }

  /**
   * Encodes the fields in the order decode reads them, using the typed encoders of XEncodeBuffer.
   */
  @Override public void encode(RawGLrop_TexImage1D command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
    // The flags go through encodeENUMasByte with XBoolean, the counterpart of decodeENUMasByte in
    // decode.
    buffer.encodeENUMasByte(command.pixelHdr.swapBytes,com.meldavex.rx.xserver.dix.structures.XBoolean.class);
    buffer.encodeENUMasByte(command.pixelHdr.lsbFirst,com.meldavex.rx.xserver.dix.structures.XBoolean.class);
    // No padding is encoded between the flags and rowLength, matching decode.
    buffer.encodeINT32(command.pixelHdr.rowLength);
    buffer.encodeINT32(command.pixelHdr.skipRows);
    buffer.encodeINT32(command.pixelHdr.skipPixels);
    buffer.encodeINT32(command.pixelHdr.alignment);
    buffer.encodeCARD32asInt(command.imgHdr.target.value);
    buffer.encodeINT32(command.imgHdr.level);
    buffer.encodeINT32(command.imgHdr.components);
    buffer.encodeINT32(command.imgHdr.width);
    buffer.encodeINT32(command.imgHdr.height);
    buffer.encodeINT32(command.imgHdr.border);
    buffer.encodeCARD32asInt(command.imgHdr.format.value);
    // type goes out before the pixels so that decode can pick its list decoder from it.
    buffer.encodeCARD32asInt(command.imgHdr.type.value);
    // Null pixels, or a type not in the switch, encode no pixel data. Decode then still sizes its
    // list from length for listed types.
    if (null != command.pixels) switch(command.imgHdr.type.value) {
    case 5120 /* GL_BYTE */: {
      // Unlike the writeBody calls, the 8-bit and 16-bit encoders here take no second flag
      // argument.
      buffer.encodeLISTofINT8((byte[])command.pixels);
      break;
    }
    case 6656 /* GL_BITMAP */:
    case 5121 /* GL_UNSIGNED_BYTE */: {
      buffer.encodeLISTofCARD8asByte((byte[])command.pixels);
      break;
    }
    case 5122 /* GL_SHORT */: {
      buffer.encodeLISTofINT16((short[])command.pixels);
      break;
    }
    case 5123 /* GL_UNSIGNED_SHORT */: {
      buffer.encodeLISTofCARD16asShort((short[])command.pixels);
      break;
    }
    case 5124 /* GL_INT */: {
      buffer.encodeLISTofINT32((int[])command.pixels);
      break;
    }
    case 5125 /* GL_UNSIGNED_INT */: {
      buffer.encodeLISTofCARD32asInt((int[])command.pixels);
      break;
    }
    case 5126 /* GL_FLOAT */: {
      // float[] pixels are encoded with the FLOAT32 encoder, matching decodeLISTofFLOAT32.
      buffer.encodeLISTofFLOAT32((float[])command.pixels);
      break;
    }
    case 5131 /* GL_HALF_FLOAT */: {
      // Half floats are encoded as unsigned 16-bit values, like the other 16-bit packed types.
      buffer.encodeLISTofCARD16asShort((short[])command.pixels);
      break;
    }
    case 32819 /* GL_UNSIGNED_SHORT_4_4_4_4 */: {
      buffer.encodeLISTofCARD16asShort((short[])command.pixels);
      break;
    }
    case 32818 /* GL_UNSIGNED_BYTE_3_3_2 */: {
      buffer.encodeLISTofCARD8asByte((byte[])command.pixels);
      break;
    }
    case 32820 /* GL_UNSIGNED_SHORT_5_5_5_1 */: {
      buffer.encodeLISTofCARD16asShort((short[])command.pixels);
      break;
    }
    case 32821 /* GL_UNSIGNED_INT_8_8_8_8 */: {
      buffer.encodeLISTofCARD32asInt((int[])command.pixels);
      break;
    }
    case 32822 /* GL_UNSIGNED_INT_10_10_10_2 */: {
      buffer.encodeLISTofCARD32asInt((int[])command.pixels);
      break;
    }
    case 33634 /* GL_UNSIGNED_BYTE_2_3_3_REV */: {
      buffer.encodeLISTofCARD8asByte((byte[])command.pixels);
      break;
    }
    case 33635 /* GL_UNSIGNED_SHORT_5_6_5 */: {
      buffer.encodeLISTofCARD16asShort((short[])command.pixels);
      break;
    }
    case 33636 /* GL_UNSIGNED_SHORT_5_6_5_REV */: {
      buffer.encodeLISTofCARD16asShort((short[])command.pixels);
      break;
    }
    case 33637 /* GL_UNSIGNED_SHORT_4_4_4_4_REV */: {
      buffer.encodeLISTofCARD16asShort((short[])command.pixels);
      break;
    }
    case 33638 /* GL_UNSIGNED_SHORT_1_5_5_5_REV */: {
      buffer.encodeLISTofCARD16asShort((short[])command.pixels);
      break;
    }
    case 33639 /* GL_UNSIGNED_INT_8_8_8_8_REV */: {
      buffer.encodeLISTofCARD32asInt((int[])command.pixels);
      break;
    }
    case 33640 /* GL_UNSIGNED_INT_2_10_10_10_REV */: {
      buffer.encodeLISTofCARD32asInt((int[])command.pixels);
      break;
    }
    case 34042 /* GL_UNSIGNED_INT_24_8 */: {
      buffer.encodeLISTofCARD32asInt((int[])command.pixels);
      break;
    }
    case 35899 /* GL_UNSIGNED_INT_10F_11F_11F_REV */:
    case 35902 /* GL_UNSIGNED_INT_5_9_9_9_REV */:
    case 36269 /* GL_FLOAT_32_UNSIGNED_INT_24_8_REV */: {
      buffer.encodeLISTofCARD32asInt((int[])command.pixels);
      break;
    }
    // The cases 34521 to 34523 encode unsigned 32-bit lists, the counterpart of decode's branches
    // for these values.
    case 34521: {
      buffer.encodeLISTofCARD32asInt((int[])command.pixels);
      break;
    }
    case 34522: {
      buffer.encodeLISTofCARD32asInt((int[])command.pixels);
      break;
    }
    case 34523: {
      buffer.encodeLISTofCARD32asInt((int[])command.pixels);
      break;
    }
    }
  }
}
