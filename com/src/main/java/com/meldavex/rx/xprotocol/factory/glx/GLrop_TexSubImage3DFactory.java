/*
 * Converts the TexSubImage3D render command between a raw byte-buffer form and a compressed
 * encoded form. readBody and writeBody move the header and pixel list through an XByteBuffer with
 * two pad bytes after the flags. decode and encode move the same fields through the compressor's
 * decode and encode buffers, with no pads and with the two flags as XBoolean enum values. In both
 * readers the header's type field picks the pixel array type (byte, short, int or float), and the
 * element count comes from length minus the 92-byte header. The writers switch on the same type to
 * cast the stored array back, and the static instance keeps no state between calls.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexSubImage3D;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Reads, writes, decodes and encodes the TexSubImage3D render command: a fixed header followed by
 * pixel data whose element width follows from the type field. All four methods must keep the same
 * field order and the same type-to-array mapping, or a command read by one will not match what
 * another writes.
 */
@GLXRenderFactory(RawGLrop_TexSubImage3D.class)
public final class GLrop_TexSubImage3DFactory implements IRenderCmdFactory<RawGLrop_TexSubImage3D>{
    
    
    /**
     * Shared instance; the class holds no per-command state, so one object serves every command.
     */
    public static final  GLrop_TexSubImage3DFactory instance = new GLrop_TexSubImage3DFactory();

    /**
     * Rejects any length below the header size. Both readers call it before sizing pixel arrays,
     * so length - 92 is never negative there and a short command cannot cause a
     * NegativeArraySizeException.
     */
    private static void checkHeaderLength(int length) {
        // Any length from 92 up passes, including exactly 92. That leaves zero pixel bytes, so
        // readBody builds zero-length arrays for listed types.
        if (length < 92) {
            // The exception is not caught in this class, so it leaves readBody or decode to the
            // caller.
            throw new IllegalArgumentException("TexSubImage3D length " + length + " is shorter than its 92-byte header");
        }
    }
    
    
    /**
     * Reads the header fields in wire order, then the pixel list. The fields read here take 4 + 21
     * * 4 = 88 bytes; the 92 that length is checked against also counts 4 bytes not read in this
     * method.
     */
    @Override
    public RawGLrop_TexSubImage3D readBody(int length, XByteBuffer buffer) {
        // The buffer must already sit at the first body byte, since every field is read in
        // sequence from the current position.
        byte swapBytes = buffer.getCARD8asByte();
        byte lsbFirst =  buffer.getCARD8asByte();
        // The two pad bytes bring the one-byte flags up to 4 bytes before the CARD32 fields;
        // writeBody writes the same two with putPAD8(2).
        buffer.skipPAD8(2);
        // Nine CARD32 fields from rowLength to target come first, then nine INT32 fields, then
        // three more CARD32. writeBody, decode and encode all keep this order.
        int rowLength = buffer.getCARD32asInt();
        int imageHeight = buffer.getCARD32asInt();
        int imageDepth = buffer.getCARD32asInt();
        int skipRows = buffer.getCARD32asInt();
        int skipImages = buffer.getCARD32asInt();
        int skipVolumes = buffer.getCARD32asInt();
        int skipPixels = buffer.getCARD32asInt();
        int alignment = buffer.getCARD32asInt();
        int target = buffer.getCARD32asInt();
        // level through size4d are read as signed INT32, unlike the CARD32 fields around them;
        // writeBody uses putINT32 for the same nine fields.
        int level = buffer.getINT32();
        int xoffset = buffer.getINT32();
        int yoffset = buffer.getINT32();
        int zoffset = buffer.getINT32();
        int woffset = buffer.getINT32();
        int width = buffer.getINT32();
        int height = buffer.getINT32();
        int depth = buffer.getINT32();
        int size4d = buffer.getINT32();
        // format, type and nullimage close the header. Only type is consulted below; nullimage
        // plays no part in whether or how pixels are read.
        int format = buffer.getCARD32asInt();
        int type = buffer.getCARD32asInt();
        int nullimage =  buffer.getCARD32asInt();
        // the GL pixel type decides the element width of the pixel data after the 92-byte header
        checkHeaderLength(length);
        // Stays null for any type not listed below. No pixel bytes are then read, and writeBody
        // and encode write the header alone.
        Object pixels = null;
        // Each case allocates an array sized from length, stores it in pixels, then fills it from
        // the buffer. Types with the same element width and read call are stacked, as with 0x1A00
        // and 0x1401.
        switch (type) {
            case 0x1400: {
                // Byte-wide types get one element per byte. For example, length 108 gives 16
                // elements.
                byte[] temp = new byte[length-92];
                pixels = temp;
                // The 8- and 16-bit list reads pass true as a second argument, while the 32-bit
                // and float reads take only the array. writeBody passes the same true on the
                // matching puts.
                buffer.getLISTofINT8(temp, true);
            }
            break;
            // 0x1A00 and 0x1401 share a body that uses the CARD8 list read, where 0x1400 above
            // uses the INT8 one. Both give a byte[], so writeBody casts both the same way.
            case 0x1A00:
            case 0x1401:{
                byte[] temp = new byte[length-92];
                pixels = temp;
                buffer.getLISTofCARD8asByte(temp, true);
            }
            break;
            case 0x1402:{
                // 16-bit types halve the byte count. For example, length 108 gives 8 shorts. An
                // odd leftover byte is not read: length 95 gives 1 short.
                short[] temp = new short[(length-92)>>1];
                pixels = temp;
                buffer.getLISTofINT16(temp, true);
            }
            break;
            // 0x1403 gets the same short[] size as 0x1402 but reads through getLISTofCARD16asShort
            // rather than getLISTofINT16.
            case 0x1403:{
                short[] temp = new short[(length-92)>>1];
                pixels = temp;
                buffer.getLISTofCARD16asShort(temp, true);
            }
            break;
            case 0x1404:{
                // 32-bit types quarter the byte count. For example, length 108 gives 4 ints. Up to
                // 3 trailing bytes are not read.
                int[] temp = new int[(length-92)>>2];
                pixels = temp;
                buffer.getLISTofINT32(temp);
            }
            break;
            // 0x1405 differs from 0x1404 only in the read call. Both give an int[] of (length -
            // 92) >> 2 elements; for example, length 100 gives 2.
            case 0x1405:{
                int[] temp = new int[(length-92)>>2];
                pixels =temp;
                buffer.getLISTofCARD32asInt(temp);
            }
            break;
            case 0x1406:{
                // Float data uses 32-bit elements and is sized like the int cases.
                float[] temp = new float[(length-92)>>2];
                pixels = temp;
                buffer.getLISTofFLOAT32(temp);
            }
            break;
            // 0x140B is read as 16-bit values into a short[], so writeBody and encode must cast it
            // to short[] as well.
            case 0x140B:{
                short[] temp = new short[(length-92)>>1];
                pixels = temp;
                buffer.getLISTofCARD16asShort(temp, true);
            }
            break;
            // 0x8032 is byte-wide like 0x1401, so length 108 gives 16 bytes here.
            case 0x8032:{
                byte[] temp = new byte[length-92];
                pixels = temp;
                buffer.getLISTofCARD8asByte(temp, true);
            }
            break;
            // 0x8033 and 0x8034 are separate cases with identical bodies, each giving a short[] of
            // half the pixel byte count.
            case 0x8033:{
                short[] temp = new short[(length-92)>>1];
                pixels = temp;
                buffer.getLISTofCARD16asShort(temp, true);
            }
            break;
            case 0x8034:{
                short[] temp = new short[(length-92)>>1];
                pixels = temp;
                buffer.getLISTofCARD16asShort(temp, true);
            }
            break;
            // 0x8035 and 0x8036 read 32-bit elements. Length 96 gives one int, and length 95 gives
            // none because 3 >> 2 is 0.
            case 0x8035:{
                int[] temp = new int[(length-92)>>2];
                pixels = temp;
                buffer.getLISTofCARD32asInt(temp);
            }
            break;
            case 0x8036:{
                int[] temp = new int[(length-92)>>2];
                pixels = temp;
                buffer.getLISTofCARD32asInt(temp);
            }
            break;
            // 0x8362 is read into a byte[] of length - 92 elements, the same as 0x1401 and 0x8032.
            case 0x8362:{
                byte[] temp = new byte[length-92];
                pixels = temp;
                buffer.getLISTofCARD8asByte(temp, true);
            }
            break;
            // 0x8363 through 0x8366 all yield short[] arrays read with getLISTofCARD16asShort.
            // Each keeps its own case, so editing one leaves the others unchanged.
            case 0x8363: {
                short[] temp = new short[(length-92)>>1];
                pixels = temp;
                buffer.getLISTofCARD16asShort(temp, true);
            }
            break;
            case 0x8364: {
                short[] temp = new short[(length-92)>>1];
                pixels = temp;
                buffer.getLISTofCARD16asShort(temp, true);
            }
            break;
            case 0x8365:{
               short[] temp = new short[(length-92)>>1];
                pixels = temp;
                buffer.getLISTofCARD16asShort(temp, true);
            }
            break;
            case 0x8366:{
                short[] temp = new short[(length-92)>>1];
                pixels =temp;
                buffer.getLISTofCARD16asShort(temp, true);
            }
            break;
            // 0x8367, 0x8368, 0x84FA, 0x86D9 and 0x86DA each read an int[] in the same way as the
            // grouped case below.
            case 0x8367:{
                int[] temp = new int[(length-92)>>2];
                pixels =temp;
                buffer.getLISTofCARD32asInt(temp);
            }
            break;
            case 0x8368:{
                int[] temp = new int[(length-92)>>2];
                pixels = temp;
                buffer.getLISTofCARD32asInt(temp);
            }
            break;
            case 0x84FA:{
                int[] temp = new int[(length-92)>>2];
                pixels = temp;
                buffer.getLISTofCARD32asInt(temp);
            }
            break;
            case 0x86D9:{
                int[] temp = new int[(length-92)>>2];
                pixels = temp;
                buffer.getLISTofCARD32asInt(temp);
            }
            break;
            case 0x86DA:{
                int[] temp = new int[(length-92)>>2];
                pixels = temp;
                buffer.getLISTofCARD32asInt(temp);
            }
            break;
            // These four type values share one body. Any of them gives an int[] of (length - 92)
            // >> 2 CARD32 elements, and writeBody and encode group the same four.
            case 0x8C3B:
            case 0x8C3E:
            case 0x8DAD:
            case 0x86DB:{
                int[] temp = new int[(length-92)>>2];
                pixels = temp;
                buffer.getLISTofCARD32asInt(temp);
            }
            break;
            // Unknown types read nothing past the header.
            default: break;
        }
        
        
        // length is stored as received rather than recomputed from pixels. For a 32-bit type with
        // length 95, the array holds 0 elements, so the 3 leftover bytes count in length but not
        // in pixels.
        return new RawGLrop_TexSubImage3D(
                GLXRenderOpcode.X_GLrop_TexSubImage3D, length, swapBytes, 
                lsbFirst, rowLength, imageHeight, imageDepth, 
                skipRows, skipImages, skipVolumes, skipPixels, 
                alignment, target, level, xoffset, 
                yoffset, zoffset, woffset, width, 
                height, depth, size4d, format, 
                type, nullimage, pixels
                );
    }

    /**
     * Writes the header in the same order as readBody, including the two pad bytes, then the pixel
     * list. The cast in each case must match the array type that readBody and decode create for
     * that type value; a mismatched array throws ClassCastException.
     */
    @Override
    public void writeBody(RawGLrop_TexSubImage3D command, XByteBuffer buffer) {
        // The buffer must sit where the body starts; the 4 bytes that length counts beyond the
        // 88-byte field block are not written by this method.
        buffer.putCARD8asByte(command.swapBytes);
        buffer.putCARD8asByte(command.lsbFirst);
        buffer.putPAD8(2);
        buffer.putCARD32asInt(command.rowLength);
        buffer.putCARD32asInt(command.imageHeight);
        buffer.putCARD32asInt(command.imageDepth);
        buffer.putCARD32asInt(command.skipRows);
        buffer.putCARD32asInt(command.skipImages);
        buffer.putCARD32asInt(command.skipVolumes);
        buffer.putCARD32asInt(command.skipPixels);
        buffer.putCARD32asInt(command.alignment);
        buffer.putCARD32asInt(command.target);
        // putINT32 is used for the nine signed fields from level to size4d, matching getINT32 in
        // readBody.
        buffer.putINT32(command.level);
        buffer.putINT32(command.xoffset);
        buffer.putINT32(command.yoffset);
        buffer.putINT32(command.zoffset);
        buffer.putINT32(command.woffset);
        buffer.putINT32(command.width);
        buffer.putINT32(command.height);
        buffer.putINT32(command.depth);
        buffer.putINT32(command.size4d);
        buffer.putCARD32asInt(command.format);
        // type is written from the command and then reused below to pick the cast. Changing
        // command.type without replacing pixels changes which cast runs.
        buffer.putCARD32asInt(command.type);
        buffer.putCARD32asInt(command.nullimage);
        // A null pixels array, as produced for an unlisted type, writes only the header.
        if(command.pixels!=null){
         // The puts write the array's elements and no count, so the body grows with pixels.length.
         // For example, four ints under 0x1405 add 16 bytes after the header.
         switch (command.type) {
            case 0x1400: 
                // 0x1400 pairs putLISTofINT8 with getLISTofINT8, while the 0x1A00/0x1401 case
                // below uses the CARD8 put, matching readBody's split.
                buffer.putLISTofINT8((byte[])command.pixels, true);
            break;
            case 0x1A00:
            case 0x1401:{
                buffer.putLISTofCARD8asByte((byte[]) command.pixels,true);
            }
            break;
            case 0x1402:{
              buffer.putLISTofINT16((short[])command.pixels,true);
            }
            break;
            case 0x1403:{
                buffer.putLISTofCARD16asShort((short[])command.pixels, true);
            }
            break;
            case 0x1404:{
               buffer.putLISTofINT32((int[]) command.pixels);
            }
            break;
            case 0x1405:{
               buffer.putLISTofCARD32asInt((int[])command.pixels);
            }
            break;
            case 0x1406:{
                buffer.putLISTofFLOAT32((float[])command.pixels);
            }
            break;
            // 0x140B casts to short[], matching the short[] that readBody and decode build for it.
            case 0x140B:{
                buffer.putLISTofCARD16asShort((short[])command.pixels, true);
            }
            break;
            case 0x8032:{
                buffer.putLISTofCARD8asByte((byte[])command.pixels, true);
            }
            break;
            case 0x8033:{
                buffer.putLISTofCARD16asShort((short[])command.pixels, true);
            }
            break;
            case 0x8034:{
                buffer.putLISTofCARD16asShort((short[])command.pixels, true);
            }
            break;
            // Like the 32-bit gets in readBody, every 32-bit put takes only the array, with no
            // second argument.
            case 0x8035:{
                buffer.putLISTofCARD32asInt((int[])command.pixels);
            }
            break;
            case 0x8036:{
               buffer.putLISTofCARD32asInt((int[])command.pixels);
            }
            break;
            case 0x8362:{
                buffer.putLISTofCARD8asByte((byte[])command.pixels, true);
            }
            break;
            // 0x8363 to 0x8366 each cast to short[] and use the CARD16 put, the same way readBody
            // reads them.
            case 0x8363: {
               buffer.putLISTofCARD16asShort((short[])command.pixels, true);
            }
            break;
            case 0x8364: {
               buffer.putLISTofCARD16asShort((short[])command.pixels, true);
            }
            break;
            case 0x8365:{
               buffer.putLISTofCARD16asShort((short[])command.pixels, true);
            }
            break;
            case 0x8366:{
                buffer.putLISTofCARD16asShort((short[])command.pixels, true);
            }
            break;
            case 0x8367:{
                buffer.putLISTofCARD32asInt((int[])command.pixels);
            }
            break;
            case 0x8368:{
                buffer.putLISTofCARD32asInt((int[])command.pixels);
            }
            break;
            case 0x84FA:{
                buffer.putLISTofCARD32asInt((int[])command.pixels);
            }
            break;
            case 0x86D9:{
                buffer.putLISTofCARD32asInt((int[])command.pixels);
            }
            break;
            case 0x86DA:{
                buffer.putLISTofCARD32asInt((int[])command.pixels);
            }
            break;
            // These are the same four grouped type values as in readBody, and each expects an
            // int[].
            case 0x8C3B:
            case 0x8C3E:
            case 0x8DAD:
            case 0x86DB:{
                buffer.putLISTofCARD32asInt((int[])command.pixels);
            }
            break;
            // A non-null array under an unlisted type is ignored here, so only the header is
            // written.
            default: break;
         }
        }
    
    }

    /**
     * Counterpart of encode: fields come back in the order encode wrote them. No pad bytes are
     * decoded because encode writes none. Adding one to either side alone would shift every later
     * field.
     */
    @Override
    public RawGLrop_TexSubImage3D decode(int length, SequenceNumberQueueEntry sequneceCache, RequestCache requestCache, XDecodeBuffer decodeBuffer) {
        // The two flags are decoded as XBoolean enum values rather than raw bytes, matching
        // encodeENUMasByte in encode.
        byte swapBytes = decodeBuffer.decodeENUMasByte(XBoolean.class);
        byte lsbFirst =  decodeBuffer.decodeENUMasByte(XBoolean.class);
        // The same 21 header fields as readBody follow in the same order, each taken one at a time
        // from the decode buffer.
        int rowLength = decodeBuffer.decodeCARD32asInt();
        int imageHeight = decodeBuffer.decodeCARD32asInt();
        int imageDepth = decodeBuffer.decodeCARD32asInt();
        int skipRows = decodeBuffer.decodeCARD32asInt();
        int skipImages = decodeBuffer.decodeCARD32asInt();
        int skipVolumes = decodeBuffer.decodeCARD32asInt();
        int skipPixels = decodeBuffer.decodeCARD32asInt();
        int alignment = decodeBuffer.decodeCARD32asInt();
        int target = decodeBuffer.decodeCARD32asInt();
        // level through size4d decode as INT32, matching the encodeINT32 calls in encode.
        int level = decodeBuffer.decodeINT32();
        int xoffset = decodeBuffer.decodeINT32();
        int yoffset = decodeBuffer.decodeINT32();
        int zoffset = decodeBuffer.decodeINT32();
        int woffset = decodeBuffer.decodeINT32();
        int width = decodeBuffer.decodeINT32();
        int height = decodeBuffer.decodeINT32();
        int depth = decodeBuffer.decodeINT32();
        int size4d = decodeBuffer.decodeINT32();
        int format = decodeBuffer.decodeCARD32asInt();
        // type is decoded before any pixel data, which it needs to be, because it selects the list
        // decoder in the switch below.
        int type =decodeBuffer.decodeCARD32asInt();
        // As in readBody, nullimage is kept on the command but has no effect on choosing or sizing
        // the pixel list.
        int nullimage = decodeBuffer.decodeCARD32asInt();
        // Checked after the header is decoded and before length - 92 sizes any list.
        checkHeaderLength(length);
        Object pixels = null;
        // Each list decoder is given an element count and returns the array that becomes pixels.
        // An unlisted type leaves pixels null, and encode then writes no list, so the two sides
        // stay aligned.
        switch (type) {
            case 0x1400:   
                // Element counts follow the same rule as readBody: the byte count as is, halved
                // for 16-bit types, quartered for 32-bit and float types. For example, length 108
                // gives 16, 8 or 4 elements.
                pixels = decodeBuffer.decodeLISTofINT8(length-92);
            break;
            case 0x1A00:
            case 0x1401:{
                // 0x1A00 and 0x1401 share a CARD8 byte list, matching encodeLISTofCARD8asByte in
                // encode.
                pixels =decodeBuffer.decodeLISTofCARD8asByte(length-92);
            }
            break;
            case 0x1402:{
                // Length 93 gives 0 shorts, since 1 >> 1 is 0, so an empty list is requested here.
                pixels = decodeBuffer.decodeLISTofINT16(((length-92)>>1));
            }
            break;
            case 0x1403:{
                pixels = decodeBuffer.decodeLISTofCARD16asShort(((length-92)>>1));
            }
            break;
            case 0x1404:{
                pixels = decodeBuffer.decodeLISTofINT32(((length-92)>>2));
            }
            break;
            case 0x1405:{
                pixels = decodeBuffer.decodeLISTofCARD32asInt(((length-92)>>2));
            }
            break;
            case 0x1406:{
                // The float list is sized like the 32-bit int lists, at 4 bytes per element.
                pixels = decodeBuffer.decodeLISTofFLOAT32(((length-92)>>2));
            }
            break;
            case 0x140B:{
                // 0x140B decodes as a CARD16 list, the same way readBody reads it.
                pixels = decodeBuffer.decodeLISTofCARD16asShort((length-92)>>1);
            }
            break;
            case 0x8032:{
                // 0x8032 and 0x8362 decode byte lists of length - 92 elements, like 0x1401.
                pixels = decodeBuffer.decodeLISTofCARD8asByte(length-92);
            }
            break;
            case 0x8033:{
                pixels =decodeBuffer.decodeLISTofCARD16asShort(((length-92)>>1));
            }
            break;
            case 0x8034:{
               pixels =decodeBuffer.decodeLISTofCARD16asShort((length-92)>>1);
            }
            break;
            case 0x8035:{
                // 0x8035 and 0x8036 decode int lists; for example, length 100 gives 2 elements.
                pixels = decodeBuffer.decodeLISTofCARD32asInt((length-92)>>2);
            }
            break;
            case 0x8036:{
                pixels = decodeBuffer.decodeLISTofCARD32asInt((length-92)>>2);
            }
            break;
            case 0x8362:{
                pixels = decodeBuffer.decodeLISTofCARD8asByte(length-92);
            }
            break;
            case 0x8363: {
                // 0x8363 to 0x8366 decode CARD16 lists, matching the short[] casts in encode.
                pixels = decodeBuffer.decodeLISTofCARD16asShort((length-92)>>1);
            }
            break;
            case 0x8364: {
                pixels = decodeBuffer.decodeLISTofCARD16asShort((length-92)>>1);
            }
            break;
            case 0x8365:{
               pixels  = decodeBuffer.decodeLISTofCARD16asShort((length-92)>>1);
            }
            break;
            case 0x8366: {
                pixels =decodeBuffer.decodeLISTofCARD16asShort((length-92)>>1);
            }
            break;
            case 0x8367:{
                // Every 32-bit type from 0x8367 on uses decodeLISTofCARD32asInt.
                pixels = decodeBuffer.decodeLISTofCARD32asInt((length-92)>>2);
            }
            break;
            case 0x8368:{
                pixels = decodeBuffer.decodeLISTofCARD32asInt((length-92)>>2);
            }
            break;
            case 0x84FA:{
                pixels =decodeBuffer.decodeLISTofCARD32asInt((length-92)>>2);
            }
            break;
            case 0x86D9:{
                pixels =decodeBuffer.decodeLISTofCARD32asInt((length-92)>>2);
            }
            break;
            case 0x86DA:{
                pixels =decodeBuffer.decodeLISTofCARD32asInt((length-92)>>2);
            }
            break;
            case 0x8C3B:
            case 0x8C3E:
            case 0x8DAD:
            case 0x86DB:{
                // The four grouped types decode as CARD32 lists, like the single 32-bit cases
                // above.
                pixels =decodeBuffer.decodeLISTofCARD32asInt((length-92)>>2);
            }
            break;
            default: break;
         }
        // As in readBody, length is stored as given, so it still counts any leftover bytes that a
        // 16- or 32-bit element count dropped.
        return new RawGLrop_TexSubImage3D(
                GLXRenderOpcode.X_GLrop_TexSubImage3D, length, swapBytes, 
                lsbFirst, rowLength, imageHeight, imageDepth, 
                skipRows, skipImages, skipVolumes, skipPixels, 
                alignment, target, level, xoffset, 
                yoffset, zoffset, woffset, width, 
                height, depth, size4d, format, 
                type, nullimage, pixels
                );
    }

    /**
     * Encodes the fields in the order decode reads them. The pixel list is taken back by decode as
     * (length - 92) elements, shifted by 1 or 2 for wider types, so the array size has to agree
     * with length for later fields to stay in step.
     */
    @Override
    public void encode(RawGLrop_TexSubImage3D command, SequenceNumberQueueEntry sequneceCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) {
        // Each flag is passed with XBoolean.class, so it takes the same enum path that
        // decodeENUMasByte reads back.
        encodeBuffer.encodeENUMasByte(command.swapBytes, XBoolean.class);
        encodeBuffer.encodeENUMasByte(command.lsbFirst, XBoolean.class);
        // No pad is encoded here, because decode expects rowLength straight after the two flags.
        encodeBuffer.encodeCARD32asInt(command.rowLength);
        encodeBuffer.encodeCARD32asInt(command.imageHeight);
        encodeBuffer.encodeCARD32asInt(command.imageDepth);
        encodeBuffer.encodeCARD32asInt(command.skipRows);
        encodeBuffer.encodeCARD32asInt(command.skipImages);
        encodeBuffer.encodeCARD32asInt(command.skipVolumes);
        encodeBuffer.encodeCARD32asInt(command.skipPixels);
        encodeBuffer.encodeCARD32asInt(command.alignment);
        encodeBuffer.encodeCARD32asInt(command.target);
        // The nine fields from level to size4d go through encodeINT32, pairing with decodeINT32 in
        // decode.
        encodeBuffer.encodeINT32(command.level);
        encodeBuffer.encodeINT32(command.xoffset);
        encodeBuffer.encodeINT32(command.yoffset);
        encodeBuffer.encodeINT32(command.zoffset);
        encodeBuffer.encodeINT32(command.woffset);
        encodeBuffer.encodeINT32(command.width);
        encodeBuffer.encodeINT32(command.height);
        encodeBuffer.encodeINT32(command.depth);
        encodeBuffer.encodeINT32(command.size4d);
        encodeBuffer.encodeCARD32asInt(command.format);
        // type is encoded before the list so that decode can read it first and choose the list
        // decoder; the switch below keys on the same field.
        encodeBuffer.encodeCARD32asInt(command.type);
        encodeBuffer.encodeCARD32asInt(command.nullimage);
        // Null pixels, as left by an unlisted type, encode nothing after the header.
        if(command.pixels!=null){
            // Unlike writeBody, none of these list encoders takes a second argument.
            switch (command.type) {
            case 0x1400: 
                 // 0x1400 is the only type encoded through encodeLISTofINT8, matching
                 // decodeLISTofINT8.
                 encodeBuffer.encodeLISTofINT8((byte[])command.pixels);
            break;
            case 0x1A00:
            case 0x1401:{
                  encodeBuffer.encodeLISTofCARD8asByte((byte[]) command.pixels);
            }
            break;
            case 0x1402:{
             // 0x1402 pairs encodeLISTofINT16 with decodeLISTofINT16, while 0x1403 below uses the
             // CARD16 pair.
             encodeBuffer.encodeLISTofINT16((short[])command.pixels);
            }
            break;
            case 0x1403:{
                encodeBuffer.encodeLISTofCARD16asShort((short[])command.pixels);
            }
            break;
            case 0x1404:{
              // 0x1404 uses the INT32 encode and decode pair, while 0x1405 uses the CARD32 pair.
              encodeBuffer.encodeLISTofINT32(((int[])command.pixels));
            }
            break;
            case 0x1405:{
              encodeBuffer.encodeLISTofCARD32asInt(((int[])command.pixels));
            }
            break;
            case 0x1406:{
               // Float data goes through encodeLISTofFLOAT32 and must be a float[].
               encodeBuffer.encodeLISTofFLOAT32(((float[])command.pixels));
            }
            break;
            case 0x140B:{
              encodeBuffer.encodeLISTofCARD16asShort(((short[])command.pixels));
            }
            break;
            case 0x8032:{
              // 0x8032 and 0x8362 encode as CARD8 byte lists, the same as decode expects.
              encodeBuffer.encodeLISTofCARD8asByte((byte[])command.pixels);
            }
            break;
            case 0x8033:{
              encodeBuffer.encodeLISTofCARD16asShort(((short[])command.pixels));
            }
            break;
            case 0x8034:{
              encodeBuffer.encodeLISTofCARD16asShort(((short[])command.pixels));
            }
            break;
            case 0x8035:{
               // From 0x8035 on, every 32-bit type uses encodeLISTofCARD32asInt with an int[].
               encodeBuffer.encodeLISTofCARD32asInt(((int[])command.pixels));
            }
            break;
            case 0x8036:{
              encodeBuffer.encodeLISTofCARD32asInt(((int[])command.pixels));
            }
            break;
            case 0x8362:{
              encodeBuffer.encodeLISTofCARD8asByte((byte[])command.pixels);
            }
            break;
            case 0x8363: {
                // 0x8363 to 0x8366 encode their short[] arrays as CARD16 lists.
                encodeBuffer.encodeLISTofCARD16asShort((short[])command.pixels);
            }
            break;
            case 0x8364: {
               encodeBuffer.encodeLISTofCARD16asShort((short[])command.pixels);
            }
            break;
            case 0x8365: {
               encodeBuffer.encodeLISTofCARD16asShort((short[])command.pixels);
            }
            break;
            case 0x8366: {
                encodeBuffer.encodeLISTofCARD16asShort((short[])command.pixels);
            }
            break;
            case 0x8367: {
              encodeBuffer.encodeLISTofCARD32asInt(((int[])command.pixels));
            }
            break;
            case 0x8368: {
                encodeBuffer.encodeLISTofCARD32asInt(((int[])command.pixels));
            }
            break;
            case 0x84FA: {
            encodeBuffer.encodeLISTofCARD32asInt(((int[])command.pixels));
            }
            break;
            case 0x86D9: {
             encodeBuffer.encodeLISTofCARD32asInt(((int[])command.pixels));
            }
            break;
            case 0x86DA: {
             encodeBuffer.encodeLISTofCARD32asInt(((int[])command.pixels));
            }
            break;
            // These are the same four grouped type values as in decode, and each casts to int[].
            case 0x8C3B:
            case 0x8C3E:
            case 0x8DAD:
            case 0x86DB: {
             encodeBuffer.encodeLISTofCARD32asInt(((int[])command.pixels));
            }
            break;
            // An unlisted type is skipped even with an array present, so encoding ends after
            // nullimage.
            default: break;
            }
        }    
    }
    
}
