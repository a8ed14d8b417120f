/*
 * Converts the GLX render command that carries a pixel-store header, five table parameters and a
 * variable-length byte table between its wire body and a RawGLrop_ColorSubTable object. readBody
 * and writeBody handle the raw layout through XByteBuffer, including two padding bytes. decode and
 * encode handle the compressed form, which omits that padding. In both forms the table size is not
 * stored and is derived from length. Each reader must consume fields in the order its writer emits
 * them.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ColorSubTable;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ColorSubTable.class)
public final class GLrop_ColorSubTableFactory implements IRenderCmdFactory<RawGLrop_ColorSubTable> {

   /**
    * Shared instance; the class keeps no fields, so one instance serves every command.
    */
   public static final GLrop_ColorSubTableFactory instance = new GLrop_ColorSubTableFactory();

   @Override
   public RawGLrop_ColorSubTable readBody( final int length, final XByteBuffer buffer ) {
      // The pixel header starts with two one-byte flags. Two pad bytes follow so that the INT32
      // fields after them start at a 4-byte offset.
      final byte swapBytes = buffer.getCARD8asByte();
      final byte lsbFirst = buffer.getCARD8asByte();
      buffer.skipPAD8( 2 );
      final int rowLength = buffer.getINT32();
      final int skipRows = buffer.getINT32();
      final int skipPixels = buffer.getINT32();
      final int alignment = buffer.getINT32();
      // The six pixel-store values are gathered into one RawGLX_PixelHeader, which writeBody and
      // encode later take apart in the same order.
      final RawGLX_PixelHeader pixelHdr = new RawGLX_PixelHeader( swapBytes, lsbFirst, rowLength, skipRows, skipPixels, alignment );
      final int target = buffer.getCARD32asInt();
      final int start = buffer.getINT32();
      final int count = buffer.getINT32();
      final int format = buffer.getCARD32asInt();
      final int type = buffer.getCARD32asInt();
      // The fields read above take 40 bytes, and subtracting 44 leaves 4 more, which fits a length
      // that also counts the 4-byte render command header. For example, length 60 gives a 16-byte
      // table. A length below 44 gives a negative size, and the allocation throws
      // NegativeArraySizeException.
      byte[] table = new byte[length - 44];
      buffer.getLISTofINT8( table, true );
      return new RawGLrop_ColorSubTable( GLXRenderOpcode.X_GLrop_ColorSubTable, length, pixelHdr, target, start, count, format, type, table );
	}//End of readBody
   
   @Override
   public void writeBody( RawGLrop_ColorSubTable command, XByteBuffer buffer ) {
      buffer.putCARD8asByte( command.pixelHdr.swapBytes );
      buffer.putCARD8asByte( command.pixelHdr.lsbFirst );
      // The pad bytes must be written here because readBody skips them. Without them, every later
      // field would be read two bytes early.
      buffer.putPAD8( 2 );
      buffer.putINT32( command.pixelHdr.rowLength );
      buffer.putINT32( command.pixelHdr.skipRows );
      buffer.putINT32( command.pixelHdr.skipPixels );
      buffer.putINT32( command.pixelHdr.alignment );
      buffer.putCARD32asInt( command.target );
      buffer.putINT32( command.start );
      buffer.putINT32( command.count );
      buffer.putCARD32asInt( command.format );
      buffer.putCARD32asInt( command.type );
      // The table is written at its own array length. To keep the body consistent with the
      // command's length, that array must hold exactly length - 44 bytes.
      buffer.putLISTofINT8( command.table, true );
   }

   @Override
   public RawGLrop_ColorSubTable decode( final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer ) {
      // Unlike readBody, decode skips no padding, because encode never writes any. The two flags
      // are carried as XBoolean enumeration values.
      final byte swapBytes = buffer.decodeENUMasByte( XBoolean.class );
      final byte lsbFirst = buffer.decodeENUMasByte( XBoolean.class );
      final int rowLength = buffer.decodeINT32();
      final int skipRows = buffer.decodeINT32();
      final int skipPixels = buffer.decodeINT32();
      final int alignment = buffer.decodeINT32();
      final RawGLX_PixelHeader pixelHdr = new RawGLX_PixelHeader( swapBytes, lsbFirst, rowLength, skipRows, skipPixels, alignment );
      final int target = buffer.decodeCARD32asInt();
      final int start = buffer.decodeINT32();
      final int count = buffer.decodeINT32();
      final int format = buffer.decodeCARD32asInt();
      final int type = buffer.decodeCARD32asInt();
      // The table size is computed from length in the same way as in readBody, so the compressor
      // never sends it.
      byte[] table = buffer.decodeLISTofINT8( length - 44 );
      return new RawGLrop_ColorSubTable( GLXRenderOpcode.X_GLrop_ColorSubTable, length, pixelHdr, target, start, count, format, type, table );
   }

   @Override
   public void encode( RawGLrop_ColorSubTable command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer ) {
      buffer.encodeENUMasByte( command.pixelHdr.swapBytes, XBoolean.class );
      buffer.encodeENUMasByte( command.pixelHdr.lsbFirst, XBoolean.class );
      buffer.encodeINT32( command.pixelHdr.rowLength );
      buffer.encodeINT32( command.pixelHdr.skipRows );
      buffer.encodeINT32( command.pixelHdr.skipPixels );
      buffer.encodeINT32( command.pixelHdr.alignment );
      buffer.encodeCARD32asInt( command.target );
      buffer.encodeINT32( command.start );
      buffer.encodeINT32( command.count );
      buffer.encodeCARD32asInt( command.format );
      buffer.encodeCARD32asInt( command.type );
      // Only the table bytes are sent, with no count. decode rebuilds the count from length, so
      // command.table must be length - 44 bytes long.
      buffer.encodeLISTofINT8( command.table );
   }
}
