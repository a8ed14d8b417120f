/*
 * Converts the body of a GLX render command carrying a 3D texture image between its raw bytes and
 * a RawGLrop_TexImage3D object. readBody and writeBody move the fields through an XByteBuffer,
 * while decode and encode move the same fields through the compressor's XDecodeBuffer and
 * XEncodeBuffer. Each pair handles the fields in one fixed order, so a writer and its matching
 * reader must stay in step field by field. The trailing pixel payload is typed by the type field:
 * its code picks a byte, short, int or float array and the matching list call, and the element
 * count is derived from the command length. pixels is filled only when nullImage is zero;
 * otherwise it stays null and nothing follows nullImage on output.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexImage3D;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * The class keeps no fields besides the shared instance, so each method works only from its
 * arguments and the buffer's current position.
 */
@GLXRenderFactory(RawGLrop_TexImage3D.class)
public final class GLrop_TexImage3DFactory implements IRenderCmdFactory<RawGLrop_TexImage3D>
{
  /**
   * Shared instance; since the factory holds no per-command state, one object can serve every
   * call.
   */
  public final static GLrop_TexImage3DFactory instance = new GLrop_TexImage3DFactory();
  /**
   * Reads the fields in wire order, including the two pad bytes after lsbFirst, so the buffer must
   * already sit at the start of this command's body. length is taken from the caller and is used
   * only to size the pixel payload and to be stored in the result.
   */
  @Override
  public RawGLrop_TexImage3D readBody(int length, XByteBuffer buffer)
  {
    //  swapBytes: BOOL 1
    byte swapBytes = buffer.getCARD8asByte();
    //  lsbFirst: BOOL 1
    byte lsbFirst = buffer.getCARD8asByte();
    // pad0 : PAD 2
    buffer.skipPAD8(2);
    //  rowLength: CARD32 4
    int rowLength = buffer.getCARD32asInt();
    //  imageHeight: CARD32 4
    int imageHeight = buffer.getCARD32asInt();
    //  imageDepth: CARD32 4
    int imageDepth = buffer.getCARD32asInt();
    //  skipRows: CARD32 4
    int skipRows = buffer.getCARD32asInt();
    //  skipImages: CARD32 4
    int skipImages = buffer.getCARD32asInt();
    //  skipVolumes: CARD32 4
    int skipVolumes = buffer.getCARD32asInt();
    //  skipPixels: CARD32 4
    int skipPixels = buffer.getCARD32asInt();
    //  alignment: CARD32 4
    int alignment = buffer.getCARD32asInt();
    //  target: CARD32 4
    int targetValue = buffer.getCARD32asInt();
    // The target code is kept wrapped in RawGLConstant; writeBody and encode put back its value
    // field unchanged.
    RawGLConstant target = new RawGLConstant(targetValue);
    //  level: INT32 4
    int level = buffer.getINT32();
    //  internalformat: CARD32 4
    int internalformat = buffer.getCARD32asInt();
    //  width: INT32 4
    int width = buffer.getINT32();
    //  height: INT32 4
    int height = buffer.getINT32();
    //  depth: INT32 4
    int depth = buffer.getINT32();
    //  size4d: INT32 4
    int size4d = buffer.getINT32();
    //  border: INT32 4
    int border = buffer.getINT32();
    //  format: CARD32 4
    int formatValue = buffer.getCARD32asInt();
    // format is wrapped the same way as target and written back through its value field; it plays
    // no part in choosing the payload layout.
    RawGLConstant format = new RawGLConstant(formatValue);
    //  type: CARD32 4
    int typeValue = buffer.getCARD32asInt();
    // type decides the layout of pixels below, here and in writeBody, decode and encode, so the
    // four switches must list the same codes with the same array types for a read and a later
    // write to agree.
    RawGLConstant type = new RawGLConstant(typeValue);
    //  nullImage: CARD32 4
    int nullImage = buffer.getCARD32asInt();
    //  pixels: LISTofBYTE ?
    Object pixels;
    // The fixed fields above take 80 bytes (4 for the two flags and padding, then 19 four-byte
    // words); subtracting 84 means length counts 4 bytes more than those fields. The length >= 84
    // test keeps the payload size from going negative, which would make the array allocation throw
    // NegativeArraySizeException.
    if (nullImage == 0 && length >= 84){
      switch (type.value){
        // Byte-sized codes take length - 84 elements; for length 100 that is 16 bytes, and for
        // length exactly 84 the array is empty.
        case(0x1400): {
          byte[] temp = new byte[length - 84];
          buffer.getLISTofINT8(temp, true);
          pixels = temp;
          break;
        }
        // 0x1a00 and 0x1401 fall through to one unsigned-byte branch, so both produce the same
        // byte[] layout.
        case(0x1a00):
        case(0x1401): {
          byte[] temp = new byte[length - 84];
          buffer.getLISTofCARD8asByte(temp, true);
          pixels = temp;
          break;
        }
        case(0x1402): {
          // Two-byte codes turn the payload size into a count with >> 1: for length 100, (100 -
          // 84) >> 1 = 8 shorts; an odd leftover byte is dropped from the count.
          short[] temp = new short[(length - 84) >> 1];
          buffer.getLISTofINT16(temp, true);
          pixels = temp;
          break;
        }
        case(0x1403): {
          short[] temp = new short[(length - 84) >> 1];
          buffer.getLISTofCARD16asShort(temp, true);
          pixels = temp;
          break;
        }
        case(0x1404): {
          // Four-byte codes divide by four with >> 2: for length 100, 16 >> 2 = 4 ints; for length
          // 86, 2 >> 2 = 0, so the array is empty.
          int[] temp = new int[(length - 84) >> 2];
          buffer.getLISTofINT32(temp);
          pixels = temp;
          break;
        }
        case(0x1405): {
          int[] temp = new int[(length - 84) >> 2];
          buffer.getLISTofCARD32asInt(temp);
          pixels = temp;
          break;
        }
        case(0x1406): {
          // The only code read as floats; its element count follows the same >> 2 rule as the int
          // cases.
          float[] temp = new float[(length - 84) >> 2];
          buffer.getLISTofFLOAT32(temp);
          pixels = temp;
          break;
        }
        case(0x140b): {
          short[] temp = new short[(length - 84) >> 1];
          buffer.getLISTofCARD16asShort(temp, true);
          pixels = temp;
          break;
        }
        // Read exactly like the 0x1401 branch, as unsigned bytes into a byte[] of length - 84
        // elements.
        case(0x8032): {
          byte[] temp = new byte[length - 84];
          buffer.getLISTofCARD8asByte(temp, true);
          pixels = temp;
          break;
        }
        case(0x8033): {
          short[] temp = new short[(length - 84) >> 1];
          buffer.getLISTofCARD16asShort(temp, true);
          pixels = temp;
          break;
        }
        case(0x8034): {
          short[] temp = new short[(length - 84) >> 1];
          buffer.getLISTofCARD16asShort(temp, true);
          pixels = temp;
          break;
        }
        // Like the other four-byte codes from here on, this one is read as unsigned 32-bit values
        // into an int[].
        case(0x8035): {
          int[] temp = new int[(length - 84) >> 2];
          buffer.getLISTofCARD32asInt(temp);
          pixels = temp;
          break;
        }
        case(0x8036): {
          int[] temp = new int[(length - 84) >> 2];
          buffer.getLISTofCARD32asInt(temp);
          pixels = temp;
          break;
        }
        case(0x8362): {
          byte[] temp = new byte[length - 84];
          buffer.getLISTofCARD8asByte(temp, true);
          pixels = temp;
          break;
        }
        case(0x8363): {
          short[] temp = new short[(length - 84) >> 1];
          buffer.getLISTofCARD16asShort(temp, true);
          pixels = temp;
          break;
        }
        case(0x8364): {
          short[] temp = new short[(length - 84) >> 1];
          buffer.getLISTofCARD16asShort(temp, true);
          pixels = temp;
          break;
        }
        case(0x8365): {
          short[] temp = new short[(length - 84) >> 1];
          buffer.getLISTofCARD16asShort(temp, true);
          pixels = temp;
          break;
        }
        case(0x8366): {
          short[] temp = new short[(length - 84) >> 1];
          buffer.getLISTofCARD16asShort(temp, true);
          pixels = temp;
          break;
        }
        case(0x8367): {
          int[] temp = new int[(length - 84) >> 2];
          buffer.getLISTofCARD32asInt(temp);
          pixels = temp;
          break;
        }
        case(0x8368): {
          int[] temp = new int[(length - 84) >> 2];
          buffer.getLISTofCARD32asInt(temp);
          pixels = temp;
          break;
        }
        case(0x84fa): {
          int[] temp = new int[(length - 84) >> 2];
          buffer.getLISTofCARD32asInt(temp);
          pixels = temp;
          break;
        }
        case(0x86d9): {
          int[] temp = new int[(length - 84) >> 2];
          buffer.getLISTofCARD32asInt(temp);
          pixels = temp;
          break;
        }
        case(0x86da): {
          int[] temp = new int[(length - 84) >> 2];
          buffer.getLISTofCARD32asInt(temp);
          pixels = temp;
          break;
        }
        case(0x86db): {
          int[] temp = new int[(length - 84) >> 2];
          buffer.getLISTofCARD32asInt(temp);
          pixels = temp;
          break;
        }
        // Three codes share one int-array branch through case fall-through.
        case(0x8c3b):
        case(0x8c3e):
        case(0x8dad): {
          int[] temp = new int[(length - 84) >> 2];
          buffer.getLISTofCARD32asInt(temp);
          pixels = temp;
          break;
        }
        // Any type code not listed leaves pixels null, so writeBody and encode later write no
        // payload for this command.
        default: {
          pixels = null;
        }
      }
    }
    else {
      // Reached when nullImage is nonzero or length is under 84; pixels is null in both cases.
      pixels = null;
    }
    
    // The opcode is fixed to X_GLrop_TexImage3D and the incoming length is stored as given, not
    // recomputed from the array size.
    return new RawGLrop_TexImage3D(GLXRenderOpcode.X_GLrop_TexImage3D, length, swapBytes,lsbFirst,rowLength,imageHeight,imageDepth,skipRows,skipImages,skipVolumes,skipPixels,alignment,target,level,internalformat,width,height,depth,size4d,border,format,type,nullImage,pixels);
  }
   
  /**
   * Writes the fields back in the order readBody reads them, including the two pad bytes;
   * command.length is not consulted here, so the payload is whatever array pixels holds.
   */
  @Override
  public void writeBody(RawGLrop_TexImage3D command, XByteBuffer buffer)
  {
    // swapBytes: BYTE ------------------------------------- 1
    buffer.putCARD8asByte(command.swapBytes);
    // lsbFirst: BYTE ------------------------------------- 1
    buffer.putCARD8asByte(command.lsbFirst);
    // padding: ------------------------------------- 2
    buffer.putPAD8(2);
    // rowLength: CARD32 ------------------------------------- 4
    buffer.putCARD32asInt(command.rowLength);
    // imageHeight: CARD32 ------------------------------------- 4
    buffer.putCARD32asInt(command.imageHeight);
    // imageDepth: CARD32 ------------------------------------- 4
    buffer.putCARD32asInt(command.imageDepth);
    // skipRows: CARD32 ------------------------------------- 4
    buffer.putCARD32asInt(command.skipRows);
    // skipImages: CARD32 ------------------------------------- 4
    buffer.putCARD32asInt(command.skipImages);
    // skipVolumes: CARD32 ------------------------------------- 4
    buffer.putCARD32asInt(command.skipVolumes);
    // skipPixels: CARD32 ------------------------------------- 4
    buffer.putCARD32asInt(command.skipPixels);
    // alignment: CARD32 ------------------------------------- 4
    buffer.putCARD32asInt(command.alignment);
    // target: CARD32 ------------------------------------- 4
    buffer.putCARD32asInt(command.target.value);
    // level: INT32 ------------------------------------- 4
    buffer.putINT32(command.level);
    // internalformat: CARD32 ------------------------------------- 4
    buffer.putCARD32asInt(command.internalformat);
    // width: INT32 ------------------------------------- 4
    buffer.putINT32(command.width);
    // height: INT32 ------------------------------------- 4
    buffer.putINT32(command.height);
    // depth: INT32 ------------------------------------- 4
    buffer.putINT32(command.depth);
    // size4d: INT32 ------------------------------------- 4
    buffer.putINT32(command.size4d);
    // border: INT32 ------------------------------------- 4
    buffer.putINT32(command.border);
    // format: CARD32 ------------------------------------- 4
    buffer.putCARD32asInt(command.format.value);
    // type: CARD32 ------------------------------------- 4
    buffer.putCARD32asInt(command.type.value);
    // nullImage: CARD32 ------------------------------------- 4
    buffer.putCARD32asInt(command.nullImage);
    // pixels: LISTofBYTE ------------------------------------- ?
    if (command.nullImage == 0 && command.pixels != null){
      // Each cast must match the array type readBody or decode built for this type code; a
      // mismatch throws ClassCastException. There is no default branch, so an unlisted code writes
      // nothing after nullImage even when pixels is set.
      switch (command.type.value){
        case(0x1400): {
          buffer.putLISTofINT8((byte[])command.pixels, true);
          break;
        }
        // 0x1a00 and 0x1401 fall through to the same unsigned-byte writer, matching readBody.
        case(0x1a00):
        case(0x1401): {
          buffer.putLISTofCARD8asByte((byte[])command.pixels, true);
          break;
        }
        case(0x1402): {
          buffer.putLISTofINT16((short[])command.pixels, true);
          break;
        }
        case(0x1403): {
          buffer.putLISTofCARD16asShort((short[])command.pixels, true);
          break;
        }
        case(0x1404): {
          buffer.putLISTofINT32((int[])command.pixels);
          break;
        }
        case(0x1405): {
          buffer.putLISTofCARD32asInt((int[])command.pixels);
          break;
        }
        // Expects the float[] that readBody and decode build for this code.
        case(0x1406): {
          buffer.putLISTofFLOAT32((float[])command.pixels);
          break;
        }
        case(0x140b): {
          buffer.putLISTofCARD16asShort((short[])command.pixels, true);
          break;
        }
        case(0x8032): {
          buffer.putLISTofCARD8asByte((byte[])command.pixels, true);
          break;
        }
        case(0x8033): {
          buffer.putLISTofCARD16asShort((short[])command.pixels, true);
          break;
        }
        case(0x8034): {
          buffer.putLISTofCARD16asShort((short[])command.pixels, true);
          break;
        }
        case(0x8035): {
          buffer.putLISTofCARD32asInt((int[])command.pixels);
          break;
        }
        case(0x8036): {
          buffer.putLISTofCARD32asInt((int[])command.pixels);
          break;
        }
        case(0x8362): {
          buffer.putLISTofCARD8asByte((byte[])command.pixels, true);
          break;
        }
        case(0x8363): {
          buffer.putLISTofCARD16asShort((short[])command.pixels, true);
          break;
        }
        case(0x8364): {
          buffer.putLISTofCARD16asShort((short[])command.pixels, true);
          break;
        }
        case(0x8365): {
          buffer.putLISTofCARD16asShort((short[])command.pixels, true);
          break;
        }
        case(0x8366): {
          buffer.putLISTofCARD16asShort((short[])command.pixels, true);
          break;
        }
        case(0x8367): {
          buffer.putLISTofCARD32asInt((int[])command.pixels);
          break;
        }
        case(0x8368): {
          buffer.putLISTofCARD32asInt((int[])command.pixels);
          break;
        }
        case(0x84fa): {
          buffer.putLISTofCARD32asInt((int[])command.pixels);
          break;
        }
        case(0x86d9): {
          buffer.putLISTofCARD32asInt((int[])command.pixels);
          break;
        }
        case(0x86da): {
          buffer.putLISTofCARD32asInt((int[])command.pixels);
          break;
        }
        case(0x86db): {
          buffer.putLISTofCARD32asInt((int[])command.pixels);
          break;
        }
        // Three codes fall through to one int-array writer, matching the grouped branch in
        // readBody.
        case(0x8c3b):
        case(0x8c3e):
        case(0x8dad): {
          buffer.putLISTofCARD32asInt((int[])command.pixels);
          break;
        }
      }
    }
    
  }

  /**
   * Mirrors readBody for the compressed stream but reads no pad bytes: the two flags are decoded
   * as XBoolean enum values and the padding does not appear in this stream, so decode must be
   * paired with encode, not with writeBody.
   */
  @Override
  public RawGLrop_TexImage3D decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
  {
    //  swapBytes: BOOL 1
    byte swapBytes = buffer.decodeENUMasByte(XBoolean.class);
    //  lsbFirst: BOOL 1
    byte lsbFirst = buffer.decodeENUMasByte(XBoolean.class);
    //  rowLength: CARD32 4
    int rowLength = buffer.decodeCARD32asInt();
    //  imageHeight: CARD32 4
    int imageHeight = buffer.decodeCARD32asInt();
    //  imageDepth: CARD32 4
    int imageDepth = buffer.decodeCARD32asInt();
    //  skipRows: CARD32 4
    int skipRows = buffer.decodeCARD32asInt();
    //  skipImages: CARD32 4
    int skipImages = buffer.decodeCARD32asInt();
    //  skipVolumes: CARD32 4
    int skipVolumes = buffer.decodeCARD32asInt();
    //  skipPixels: CARD32 4
    int skipPixels = buffer.decodeCARD32asInt();
    //  alignment: CARD32 4
    int alignment = buffer.decodeCARD32asInt();
    //  target: CARD32 4
    int targetValue = buffer.decodeCARD32asInt();
    // target, format and type are wrapped exactly as in readBody, so both paths yield the same
    // object shape.
    RawGLConstant target = new RawGLConstant(targetValue);
    //  level: INT32 4
    int level = buffer.decodeINT32();
    //  internalformat: CARD32 4
    int internalformat = buffer.decodeCARD32asInt();
    //  width: INT32 4
    int width = buffer.decodeINT32();
    //  height: INT32 4
    int height = buffer.decodeINT32();
    //  depth: INT32 4
    int depth = buffer.decodeINT32();
    //  size4d: INT32 4
    int size4d = buffer.decodeINT32();
    //  border: INT32 4
    int border = buffer.decodeINT32();
    //  format: CARD32 4
    int formatValue = buffer.decodeCARD32asInt();
    RawGLConstant format = new RawGLConstant(formatValue);
    //  type: CARD32 4
    int typeValue = buffer.decodeCARD32asInt();
    RawGLConstant type = new RawGLConstant(typeValue);
    //  nullImage: CARD32 4
    int nullImage = buffer.decodeCARD32asInt();
    //  pixels: LISTofBYTE ?
    Object pixels;
    // Same guard and size rule as readBody: for length 84 each list size is 0, and for length
    // below 84 no payload is decoded at all.
    if (nullImage == 0 && length >= 84){
      switch (type.value){
        case(0x1400): {
          // Here the decode call takes an element count and returns the array, instead of filling
          // a preallocated one.
          pixels = buffer.decodeLISTofINT8(length - 84);
          break;
        }
        case(0x1a00):
        case(0x1401): {
          pixels = buffer.decodeLISTofCARD8asByte(length - 84);
          break;
        }
        case(0x1402): {
          // >> 1 here and >> 2 in the wider cases turn the byte count into element counts exactly
          // as in readBody, so both paths give arrays of equal length for the same length value;
          // for length 92, (92 - 84) >> 1 = 4 shorts.
          pixels = buffer.decodeLISTofINT16((length - 84) >> 1);
          break;
        }
        case(0x1403): {
          pixels = buffer.decodeLISTofCARD16asShort((length - 84) >> 1);
          break;
        }
        case(0x1404): {
          pixels = buffer.decodeLISTofINT32((length - 84) >> 2);
          break;
        }
        case(0x1405): {
          pixels = buffer.decodeLISTofCARD32asInt((length - 84) >> 2);
          break;
        }
        case(0x1406): {
          pixels = buffer.decodeLISTofFLOAT32((length - 84) >> 2);
          break;
        }
        case(0x140b): {
          pixels = buffer.decodeLISTofCARD16asShort((length - 84) >> 1);
          break;
        }
        case(0x8032): {
          pixels = buffer.decodeLISTofCARD8asByte(length - 84);
          break;
        }
        case(0x8033): {
          pixels = buffer.decodeLISTofCARD16asShort((length - 84) >> 1);
          break;
        }
        case(0x8034): {
          pixels = buffer.decodeLISTofCARD16asShort((length - 84) >> 1);
          break;
        }
        case(0x8035): {
          pixels = buffer.decodeLISTofCARD32asInt((length - 84) >> 2);
          break;
        }
        case(0x8036): {
          pixels = buffer.decodeLISTofCARD32asInt((length - 84) >> 2);
          break;
        }
        case(0x8362): {
          pixels = buffer.decodeLISTofCARD8asByte(length - 84);
          break;
        }
        case(0x8363): {
          pixels = buffer.decodeLISTofCARD16asShort((length - 84) >> 1);
          break;
        }
        case(0x8364): {
          pixels = buffer.decodeLISTofCARD16asShort((length - 84) >> 1);
          break;
        }
        case(0x8365): {
          pixels = buffer.decodeLISTofCARD16asShort((length - 84) >> 1);
          break;
        }
        case(0x8366): {
          pixels = buffer.decodeLISTofCARD16asShort((length - 84) >> 1);
          break;
        }
        case(0x8367): {
          pixels = buffer.decodeLISTofCARD32asInt((length - 84) >> 2);
          break;
        }
        case(0x8368): {
          pixels = buffer.decodeLISTofCARD32asInt((length - 84) >> 2);
          break;
        }
        case(0x84fa): {
          pixels = buffer.decodeLISTofCARD32asInt((length - 84) >> 2);
          break;
        }
        case(0x86d9): {
          pixels = buffer.decodeLISTofCARD32asInt((length - 84) >> 2);
          break;
        }
        case(0x86da): {
          pixels = buffer.decodeLISTofCARD32asInt((length - 84) >> 2);
          break;
        }
        case(0x86db): {
          pixels = buffer.decodeLISTofCARD32asInt((length - 84) >> 2);
          break;
        }
        case(0x8c3b):
        case(0x8c3e):
        case(0x8dad): {
          pixels = buffer.decodeLISTofCARD32asInt((length - 84) >> 2);
          break;
        }
        // Unlisted type codes leave pixels null, as in readBody.
        default: {
          pixels = null;
        }
      }
    }
    else {
      pixels = null;
    }
    
    // Built with the same opcode and argument order as in readBody, so objects from either path
    // can go to writeBody or encode alike.
    return new RawGLrop_TexImage3D(GLXRenderOpcode.X_GLrop_TexImage3D, length, swapBytes,lsbFirst,rowLength,imageHeight,imageDepth,skipRows,skipImages,skipVolumes,skipPixels,alignment,target,level,internalformat,width,height,depth,size4d,border,format,type,nullImage,pixels);
  }

  /**
   * Encodes the fields in the order decode reads them, with no padding and the flags as XBoolean
   * enums; decode derives its element counts from its length argument, not from anything encoded
   * in this method.
   */
  @Override
  public void encode(RawGLrop_TexImage3D command,
      SequenceNumberQueueEntry seqNumCache, RequestCache requestCache,
      XEncodeBuffer buffer)
  {
    // swapBytes: BOOL ---------------------------------------------------------------- 1
    buffer.encodeENUMasByte(command.swapBytes, XBoolean.class);
    // lsbFirst: BOOL ---------------------------------------------------------------- 1
    buffer.encodeENUMasByte(command.lsbFirst, XBoolean.class);
    // rowLength: CARD32 ---------------------------------------------------------------- 4
    buffer.encodeCARD32asInt(command.rowLength);
    // imageHeight: CARD32 ---------------------------------------------------------------- 4
    buffer.encodeCARD32asInt(command.imageHeight);
    // imageDepth: CARD32 ---------------------------------------------------------------- 4
    buffer.encodeCARD32asInt(command.imageDepth);
    // skipRows: CARD32 ---------------------------------------------------------------- 4
    buffer.encodeCARD32asInt(command.skipRows);
    // skipImages: CARD32 ---------------------------------------------------------------- 4
    buffer.encodeCARD32asInt(command.skipImages);
    // skipVolumes: CARD32 ---------------------------------------------------------------- 4
    buffer.encodeCARD32asInt(command.skipVolumes);
    // skipPixels: CARD32 ---------------------------------------------------------------- 4
    buffer.encodeCARD32asInt(command.skipPixels);
    // alignment: CARD32 ---------------------------------------------------------------- 4
    buffer.encodeCARD32asInt(command.alignment);
    // target: CARD32 ---------------------------------------------------------------- 4
    buffer.encodeCARD32asInt(command.target.value);
    // level: INT32 ---------------------------------------------------------------- 4
    buffer.encodeINT32(command.level);
    // internalformat: CARD32 ---------------------------------------------------------------- 4
    buffer.encodeCARD32asInt(command.internalformat);
    // width: INT32 ---------------------------------------------------------------- 4
    buffer.encodeINT32(command.width);
    // height: INT32 ---------------------------------------------------------------- 4
    buffer.encodeINT32(command.height);
    // depth: INT32 ---------------------------------------------------------------- 4
    buffer.encodeINT32(command.depth);
    // size4d: INT32 ---------------------------------------------------------------- 4
    buffer.encodeINT32(command.size4d);
    // border: INT32 ---------------------------------------------------------------- 4
    buffer.encodeINT32(command.border);
    // format: CARD32 ---------------------------------------------------------------- 4
    buffer.encodeCARD32asInt(command.format.value);
    // type: CARD32 ---------------------------------------------------------------- 4
    buffer.encodeCARD32asInt(command.type.value);
    // nullImage: CARD32 ---------------------------------------------------------------- 4
    buffer.encodeCARD32asInt(command.nullImage);
    // pixels: LISTofBYTE ---------------------------------------------------------------- ?
    if (command.nullImage == 0 && command.pixels != null){
      // The casts carry the same rule as in writeBody: pixels must hold the array type decode
      // would build for this code, and an unlisted code encodes nothing after nullImage.
      switch (command.type.value){
        case(0x1400): {
          buffer.encodeLISTofINT8((byte[])command.pixels);
          break;
        }
        // 0x1a00 and 0x1401 share the unsigned-byte encoder, as they share the decoder.
        case(0x1a00):
        case(0x1401): {
          buffer.encodeLISTofCARD8asByte((byte[])command.pixels);
          break;
        }
        case(0x1402): {
          buffer.encodeLISTofINT16((short[])command.pixels);
          break;
        }
        case(0x1403): {
          buffer.encodeLISTofCARD16asShort((short[])command.pixels);
          break;
        }
        case(0x1404): {
          buffer.encodeLISTofINT32((int[])command.pixels);
          break;
        }
        case(0x1405): {
          buffer.encodeLISTofCARD32asInt((int[])command.pixels);
          break;
        }
        case(0x1406): {
          buffer.encodeLISTofFLOAT32((float[])command.pixels);
          break;
        }
        case(0x140b): {
          buffer.encodeLISTofCARD16asShort((short[])command.pixels);
          break;
        }
        case(0x8032): {
          buffer.encodeLISTofCARD8asByte((byte[])command.pixels);
          break;
        }
        case(0x8033): {
          buffer.encodeLISTofCARD16asShort((short[])command.pixels);
          break;
        }
        case(0x8034): {
          buffer.encodeLISTofCARD16asShort((short[])command.pixels);
          break;
        }
        case(0x8035): {
          buffer.encodeLISTofCARD32asInt((int[])command.pixels);
          break;
        }
        case(0x8036): {
          buffer.encodeLISTofCARD32asInt((int[])command.pixels);
          break;
        }
        case(0x8362): {
          buffer.encodeLISTofCARD8asByte((byte[])command.pixels);
          break;
        }
        case(0x8363): {
          buffer.encodeLISTofCARD16asShort((short[])command.pixels);
          break;
        }
        case(0x8364): {
          buffer.encodeLISTofCARD16asShort((short[])command.pixels);
          break;
        }
        case(0x8365): {
          buffer.encodeLISTofCARD16asShort((short[])command.pixels);
          break;
        }
        case(0x8366): {
          buffer.encodeLISTofCARD16asShort((short[])command.pixels);
          break;
        }
        case(0x8367): {
          buffer.encodeLISTofCARD32asInt((int[])command.pixels);
          break;
        }
        case(0x8368): {
          buffer.encodeLISTofCARD32asInt((int[])command.pixels);
          break;
        }
        case(0x84fa): {
          buffer.encodeLISTofCARD32asInt((int[])command.pixels);
          break;
        }
        case(0x86d9): {
          buffer.encodeLISTofCARD32asInt((int[])command.pixels);
          break;
        }
        case(0x86da): {
          buffer.encodeLISTofCARD32asInt((int[])command.pixels);
          break;
        }
        case(0x86db): {
          buffer.encodeLISTofCARD32asInt((int[])command.pixels);
          break;
        }
        // Three codes fall through to one int-array encoder, matching the grouped branch in
        // decode.
        case(0x8c3b):
        case(0x8c3e):
        case(0x8dad): {
          buffer.encodeLISTofCARD32asInt((int[])command.pixels);
          break;
        }
      }
    }
    
  }

}
