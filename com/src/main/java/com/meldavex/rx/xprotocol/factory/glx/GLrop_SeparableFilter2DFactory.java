/*
 * Converts the GLX render command that carries a pixel-store header, six filter parameters and two
 * pixel lists (a row list and a column list) between the raw X byte buffer and the compressor's
 * decode and encode buffers. Neither list is sized from dataLen. Both readBody and decode compute
 * the sizes with GLXImageSize.getSize from format, type, one extent and header fields already
 * read, so every fixed field must come first and in the order shown. The raw path skips or writes
 * two pad bytes after the two flags, and the compressed path leaves them out.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.GLXImageSize;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_SeparableFilter2D;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory( RawGLrop_SeparableFilter2D.class )
public final class GLrop_SeparableFilter2DFactory implements IRenderCmdFactory<RawGLrop_SeparableFilter2D> {

	/**
	 * No state is held, so one shared instance serves all commands of this kind.
	 */
	public static final GLrop_SeparableFilter2DFactory instance = new GLrop_SeparableFilter2DFactory();

	// XRenderCommand
	@Override
	public RawGLrop_SeparableFilter2D readBody( final int dataLen, final XByteBuffer payload ) {

		// GLX_PixelHeader hdr;
		// BOOL		 swapBytes;				/* BYTE */
		// BOOL		 lsbFirst;				/* BYTE */
		// unused,	 align
		// INT32		 rowLength;
		// INT32		 skipRows; 
		// INT32		 skipPixels;
		// INT32		 alignment;
		final byte swapBytes	= payload.getCARD8asByte();
		final byte lsbFirst	= payload.getCARD8asByte();
		// The two flag bytes and these 2 pad bytes fill one 4-byte word. With the four INT32
		// fields that follow, the header totals 20 bytes.
		payload.skipPAD8( 2 );
		final int rowLength	= payload.getINT32();
		final int skipRows		= payload.getINT32();
		final int skipPixels	= payload.getINT32();
		final int alignment	= payload.getINT32();
		// The header is built before the lists are sized because getSize is passed its rowLength,
		// skipRows and alignment.
		final RawGLX_PixelHeader hdr = new RawGLX_PixelHeader( swapBytes, lsbFirst, rowLength, skipRows, skipPixels, alignment );

		// GLenum		 target;				/* CARD32 */
		// GLenum		 internalformat;				/* CARD32 */
		// INT32		 rowwidth;
		// INT32		 colheight;
		// GLenum		 format;				/* CARD32 */
		// GLenum		 type;					/* CARD32 */
		final int target = payload.getCARD32asInt();
		final int internalformat = payload.getCARD32asInt();
		final int rowwidth = payload.getINT32();
		final int colheight = payload.getINT32();
		final int format = payload.getCARD32asInt();
		final int type = payload.getCARD32asInt();

		// rowdata LISTofCARD8 (n*k)
		// coldata LISTofCARD8 (m*k)
		final byte[] row = new byte[GLXImageSize.getSize( format, type, 0, rowwidth, 1, 1, 0, hdr.rowLength, 0, hdr.skipRows, hdr.alignment )];
		// The row array is sized by getSize with rowwidth. The column array below uses the same
		// call with colheight in its place, so both sizes depend on format, type and the header's
		// rowLength, skipRows and alignment.
		payload.getLISTofINT8( row, true );
		final byte[] column = new byte[GLXImageSize.getSize( format, type, 0, colheight, 1, 1, 0, hdr.rowLength, 0, hdr.skipRows, hdr.alignment )];
		payload.getLISTofINT8( column, true );

		return new RawGLrop_SeparableFilter2D(GLXRenderOpcode.X_GLrop_SeparableFilter2D, dataLen,
				hdr, target, internalformat, rowwidth, colheight, format, type, row, column );
	}

	@Override
	public void writeBody( final RawGLrop_SeparableFilter2D command, final XByteBuffer payload ) {
		payload.putCARD8asByte( command.hdr.swapBytes );
		payload.putCARD8asByte( command.hdr.lsbFirst );
		// Writes the 2 pad bytes that readBody skips, so the header stays 20 bytes in the raw
		// stream.
		payload.putPAD8( 2 );
		payload.putINT32(command.hdr.rowLength);
		payload.putINT32(command.hdr.skipRows);
		payload.putINT32(command.hdr.skipPixels);
		payload.putINT32(command.hdr.alignment);
		payload.putCARD32asInt( command.target );
		payload.putCARD32asInt( command.internalformat );
		payload.putINT32(command.rowwidth);
		payload.putINT32(command.colheight);
		payload.putCARD32asInt( command.format );
		payload.putCARD32asInt( command.type );
		// The lists are written at their own array lengths, which match the computed sizes when
		// the command came from readBody or decode.
		payload.putLISTofINT8( command.row, true );
		payload.putLISTofINT8( command.column, true );
	}

	// XRenderCommandFactory
	@Override
	public RawGLrop_SeparableFilter2D decode( final int dataLen, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer decoder ) {

		// GLX_PixelHeader hdr;
		// BOOL		 swapBytes;				/* BYTE */
		// BOOL		 lsbFirst;				/* BYTE */
		// unused,	 align
		// INT32		 rowLength;
		// INT32		 skipRows; 
		// INT32		 skipPixels;
		// INT32		 alignment;
		final byte swapBytes	= decoder.decodeENUMasByte( XBoolean.class );
		// Both flags are decoded as XBoolean values to match encodeENUMasByte in encode. The 2 pad
		// bytes are not in the compressed stream.
		final byte lsbFirst	= decoder.decodeENUMasByte( XBoolean.class );
		// unused 2 bytes
		final int rowLength	= decoder.decodeINT32();
		final int skipRows		= decoder.decodeINT32();
		final int skipPixels	= decoder.decodeINT32();
		final int alignment	= decoder.decodeINT32();
		final RawGLX_PixelHeader hdr = new RawGLX_PixelHeader( swapBytes, lsbFirst, rowLength, skipRows, skipPixels, alignment );

		// GLenum		 target;				/* CARD32 */
		// GLenum		 internalformat;				/* CARD32 */
		// INT32		 rowwidth;
		// INT32		 colheight;
		// GLenum		 format;				/* CARD32 */
		// GLenum		 type;					/* CARD32 */
		final int target = decoder.decodeCARD32asInt();
		final int internalformat = decoder.decodeCARD32asInt();
		final int rowwidth = decoder.decodeINT32();
		final int colheight = decoder.decodeINT32();
		final int format = decoder.decodeCARD32asInt();
		final int type = decoder.decodeCARD32asInt();

		// rowdata LISTofCARD8 (n*k)
		// coldata LISTofCARD8 (m*k)
		final byte[] row = decoder.decodeLISTofINT8( GLXImageSize.getSize( format, type, 0, rowwidth, 1, 1, 0, hdr.rowLength, 0, hdr.skipRows, hdr.alignment ) );
		// Each list's size is known here only from fields decoded earlier, so encode must write
		// the same fields, in this same order, before the lists.
		final byte[] column = decoder.decodeLISTofINT8( GLXImageSize.getSize( format, type, 0, colheight, 1, 1, 0, hdr.rowLength, 0, hdr.skipRows, hdr.alignment ) );

		return new RawGLrop_SeparableFilter2D(GLXRenderOpcode.X_GLrop_SeparableFilter2D, dataLen,
				hdr, target, internalformat, rowwidth, colheight, format, type, row, column );
	}

	@Override
	public void encode( final RawGLrop_SeparableFilter2D command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer encoder ) {
		encoder.encodeENUMasByte( command.hdr.swapBytes, XBoolean.class );
		// Encoding the flags as XBoolean enum values must match decodeENUMasByte with the same
		// class in decode.
		encoder.encodeENUMasByte( command.hdr.lsbFirst, XBoolean.class );
		// unused 2 bytes
		encoder.encodeINT32(command.hdr.rowLength);
		encoder.encodeINT32(command.hdr.skipRows);
		encoder.encodeINT32(command.hdr.skipPixels);
		encoder.encodeINT32(command.hdr.alignment);
		encoder.encodeCARD32asInt( command.target );
		encoder.encodeCARD32asInt( command.internalformat );
		encoder.encodeINT32(command.rowwidth);
		encoder.encodeINT32(command.colheight);
		encoder.encodeCARD32asInt( command.format );
		encoder.encodeCARD32asInt( command.type );
		// Decode recomputes these list sizes from format, type, rowwidth, colheight and the
		// header, so the arrays must have the sizes those fields give.
		encoder.encodeLISTofINT8( command.row );
		encoder.encodeLISTofINT8( command.column );
	}
}
