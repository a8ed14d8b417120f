/*
 * Converts one color-table GLX render command between its raw X byte layout and a compressed
 * stream, and builds RawGLrop_ColorTable objects. readBody and writeBody work on the plain byte
 * buffer, and decode and encode work on the compressed buffers. Each pair must visit the fields in
 * the same order, because every value is read from the position where it was written. All four
 * methods walk a pixel-storage header, then five scalar parameters, then the raw table bytes. The
 * table's byte count comes only from the request length, through tableLength.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ColorTable;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * The annotation ties this factory to RawGLrop_ColorTable. The class keeps no per-request fields,
 * so the single shared instance can serve every request.
 */
@GLXRenderFactory(RawGLrop_ColorTable.class)
public final class GLrop_ColorTableFactory implements IRenderCmdFactory<RawGLrop_ColorTable> {
	// ================================================================================
	public static final GLrop_ColorTableFactory	instance			= new GLrop_ColorTableFactory();
	
	// ================================================================================
	// --> DECL: public RawGLrop_ColorTable readBody(int length, XByteBuffer buffer)
	/**
	 GLrop_ColorTable:
	 __0 1 CARD8 swapBytes
	 __1 1 CARD8 lsbFirst
	 __2 2 PAD
	 __4 4 INT32 rowLength
	 __8 4 INT32 skipRows
	 __12 4 INT32 skipPixels
	 __16 4 INT32 alignment
	 __20 4 GLenum target (XEnum)
	 __24 4 GLenum internalFormat (XEnum)
	 __28 4 INT32 width
	 __32 4 GLenum format (XEnum)
	 __36 4 GLenum type (XEnum)
	 __40 INT8 table[REQUEST_LENGTH - 44]
	 */
	@Override
	public RawGLrop_ColorTable readBody(final int length, final XByteBuffer buffer) {
		// The two flag bytes are kept as raw bytes here, while decode reads them as XBoolean enum
		// values.
		byte swapBytes_ = buffer.getCARD8asByte();
		byte lsbFirst_ = buffer.getCARD8asByte();
		// Skips the pad bytes at offsets 2 and 3 so that rowLength starts at offset 4; writeBody
		// puts the same two pad bytes back.
		buffer.skipPAD8(2);
		int rowLength = buffer.getINT32();
		int skipRows = buffer.getINT32();
		int skipPixels = buffer.getINT32();
		int alignment_ = buffer.getINT32();
		// The six pixel-storage values are bundled into one header object, which writeBody and
		// encode read back through command.hdr.
		RawGLX_PixelHeader hdr = new RawGLX_PixelHeader(swapBytes_, lsbFirst_, rowLength, skipRows, skipPixels, alignment_);
		
		// GLenum fields are read as unsigned CARD32 into an int, while width and the header counts
		// are signed INT32; the matching put and encode calls use the same kinds.
		int target = buffer.getCARD32asInt();
		int internalFormat = buffer.getCARD32asInt();
		int width = buffer.getINT32();
		int format = buffer.getCARD32asInt();
		int type = buffer.getCARD32asInt();
		// The table size comes from the request length, not from width or format. Subtracting 44
		// turns a length of 300 into a 256-byte table.
		byte[] table = new byte[tableLength(length)];
		buffer.getLISTofINT8(table, true);
		
		// The opcode is always the SGI color-table opcode, and length is carried into the command
		// unchanged.
		return new RawGLrop_ColorTable(GLXRenderOpcode.X_GLrop_ColorTableSGI, length, hdr, target, internalFormat, width, format, type, table);
	}
	
	// <-- DECL: public RawGLrop_ColorTable readBody(int length, XByteBuffer
	
	// ================================================================================
	// --> DECL: public void writeBody(RawGLrop_ColorTable command, XByteBuffer buffer)
	/**
	 Writes the same layout as readBody reads.
	 */
	@Override
	public void writeBody(RawGLrop_ColorTable command, XByteBuffer buffer) {
		// Mirrors readBody field for field. readBody takes length minus 44 bytes as the table, so
		// the array's size and the command's length must agree or a later reader falls out of
		// step.
		buffer.putCARD8asByte(command.hdr.swapBytes);
		buffer.putCARD8asByte(command.hdr.lsbFirst);
		buffer.putPAD8(2);
		
		buffer.putINT32(command.hdr.rowLength);
		buffer.putINT32(command.hdr.skipRows);
		buffer.putINT32(command.hdr.skipPixels);
		buffer.putINT32(command.hdr.alignment);
		
		buffer.putCARD32asInt(command.target);
		buffer.putCARD32asInt(command.internalFormat);
		buffer.putINT32(command.width);
		buffer.putCARD32asInt(command.format);
		buffer.putCARD32asInt(command.type);
		buffer.putLISTofINT8(command.table, true);
	}
	
	// <-- DECL: public void writeBody(RawGLrop_ColorTable command, XByteBuffer
	
	// ================================================================================
	// --> DECL: public RawGLrop_ColorTable decode(int length,
	@Override
	public RawGLrop_ColorTable decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache,
		final XDecodeBuffer buffer) {
		// The compressed form has no pad bytes. Both flags use enum coding with XBoolean, and
		// encode must pass the same class.
		byte swapBytes_ = buffer.decodeENUMasByte(XBoolean.class);
		byte lsbFirst_ = buffer.decodeENUMasByte(XBoolean.class);
		int rowLength = buffer.decodeINT32();
		int skipRows = buffer.decodeINT32();
		int skipPixels = buffer.decodeINT32();
		int alignment_ = buffer.decodeINT32();
		RawGLX_PixelHeader hdr = new RawGLX_PixelHeader(swapBytes_, lsbFirst_, rowLength, skipRows, skipPixels, alignment_);
		
		int target = buffer.decodeCARD32asInt();
		int internalFormat = buffer.decodeCARD32asInt();
		int width = buffer.decodeINT32();
		int format = buffer.decodeCARD32asInt();
		int type = buffer.decodeCARD32asInt();
		// The count again comes from tableLength(length) and not from the stream, so the length
		// given here must equal the one the encoding side had.
		byte[] table = buffer.decodeLISTofINT8(tableLength(length));// minus glxPacketHeader
		
		return new RawGLrop_ColorTable(GLXRenderOpcode.X_GLrop_ColorTableSGI, length, hdr, target, internalFormat, width, format, type, table);
	}
	
	// <-- DECL: public RawGLrop_ColorTable decode(int length,
	
	private static int tableLength(final int length) {
		// Removes the 40 bytes of fixed fields plus 4 more bytes counted in length. A length of 44
		// gives an empty table, and 43 fails.
		int n = length - 40 - 4;
		// A negative count would make new byte[] throw NegativeArraySizeException in readBody, so
		// a short length is reported first as an IllegalArgumentException that names it.
		if (n < 0) {
			throw new IllegalArgumentException("GLrop_ColorTable request length too small: " + length);
		}
		return n;
	}
	
	
	// ================================================================================
	// --> DECL: public void encode(RawGLrop_ColorTable command,
	@Override
	public void encode(final RawGLrop_ColorTable command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache,
		final XEncodeBuffer buffer) {
		// The field order must match decode exactly, since each value is decoded from the position
		// at which it was encoded.
		buffer.encodeENUMasByte(command.hdr.swapBytes, XBoolean.class);
		buffer.encodeENUMasByte(command.hdr.lsbFirst, XBoolean.class);
		buffer.encodeINT32(command.hdr.rowLength);
		buffer.encodeINT32(command.hdr.skipRows);
		buffer.encodeINT32(command.hdr.skipPixels);
		buffer.encodeINT32(command.hdr.alignment);
		buffer.encodeCARD32asInt(command.target);
		buffer.encodeCARD32asInt(command.internalFormat);
		buffer.encodeINT32(command.width);
		buffer.encodeCARD32asInt(command.format);
		buffer.encodeCARD32asInt(command.type);
		// No count is passed here; decode recovers the table size from the request length alone.
		buffer.encodeLISTofINT8(command.table);
	}
	
	// <-- DECL: public void encode(RawGLrop_ColorTable command,
} // class GLrop_ColorTableFactory
