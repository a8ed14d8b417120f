/*
 * Converts the GLX DrawPixels render command between RawGLrop_DrawPixels and the plain and
 * compressed forms. The body starts with a pixel-storage header: two flag bytes, two padding
 * bytes, then row length, skip rows, skip pixels and alignment. Width, height, format and type
 * follow, then the raw pixel bytes. The pixel byte count is never written out; the reading side
 * takes it to be length minus 40.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_DrawPixels;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Protocol encoder/decoder for GLrop_DrawPixels.
 */
@GLXRenderFactory(RawGLrop_DrawPixels.class)
public final class GLrop_DrawPixelsFactory implements IRenderCmdFactory<RawGLrop_DrawPixels>
{
	/** Singleton instance. */
	public static final GLrop_DrawPixelsFactory instance = new GLrop_DrawPixelsFactory();
	
	@Override
	public RawGLrop_DrawPixels readBody(
			final int length,
			final XByteBuffer buffer) {
		byte swapBytes0;
		byte lsbFirst0;
		int rowLength0;
		int skipRows0;
		int skipPixels0;
		int alignment0;
		RawGLX_PixelHeader arg_pixelHdr;
		int arg_width;
		int arg_height;
		int arg_format;
		int arg_type;
		byte[] arg_pixels;

		// read fields
		swapBytes0 = buffer.getCARD8asByte();
		lsbFirst0 = buffer.getCARD8asByte();
		// Skipping the two padding bytes after the flags makes rowLength start 4 bytes into the
		// body. writeBody emits the matching padding with putPAD8, so both sides keep the same
		// offsets.
		buffer.skipPAD8(2);
		rowLength0 = buffer.getINT32();
		skipRows0 = buffer.getINT32();
		skipPixels0 = buffer.getINT32();
		alignment0 = buffer.getINT32();
		arg_pixelHdr = new RawGLX_PixelHeader(swapBytes0, lsbFirst0, rowLength0, skipRows0, skipPixels0, alignment0);
		arg_width = buffer.getINT32();
		arg_height = buffer.getINT32();
		arg_format = buffer.getCARD32asInt();
		arg_type = buffer.getCARD32asInt();
		// The fields read so far take 36 bytes, and 4 more are counted in length but not read
		// here. For length 1064 the pixel array is therefore 1064 - 40 = 1024 bytes. A length
		// below 40 makes the size negative, and the allocation throws.
		arg_pixels = new byte[length - 40];
		buffer.getLISTofINT8(arg_pixels, true);
		

		return new RawGLrop_DrawPixels(
				GLXRenderOpcode.X_GLrop_DrawPixels,
				length,
				arg_pixelHdr,
				arg_width,
				arg_height,
				arg_format,
				arg_type,
				arg_pixels);
	}

	@Override
	public void writeBody(
			final RawGLrop_DrawPixels command,
			final XByteBuffer buffer) {
		// write fields
		buffer.putCARD8asByte(command.pixelHdr.swapBytes); 
		buffer.putCARD8asByte(command.pixelHdr.lsbFirst); 
		buffer.putPAD8(2); 
		buffer.putINT32(command.pixelHdr.rowLength); 
		buffer.putINT32(command.pixelHdr.skipRows); 
		buffer.putINT32(command.pixelHdr.skipPixels); 
		buffer.putINT32(command.pixelHdr.alignment); 
		buffer.putINT32(command.width); 
		buffer.putINT32(command.height); 
		buffer.putCARD32asInt(command.format); 
		buffer.putCARD32asInt(command.type); 
		buffer.putLISTofINT8(command.pixels, true); 
		
	}

	@Override
	public RawGLrop_DrawPixels decode(
			final int length,
			final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache,
			final XDecodeBuffer buffer) {
		byte swapBytes0;
		byte lsbFirst0;
		int rowLength0;
		int skipRows0;
		int skipPixels0;
		int alignment0;
		RawGLX_PixelHeader arg_pixelHdr;
		int arg_width;
		int arg_height;
		int arg_format;
		int arg_type;
		byte[] arg_pixels;

		// read fields
		swapBytes0 = buffer.decodeENUMasByte(XBoolean.class);
		lsbFirst0 = buffer.decodeENUMasByte(XBoolean.class);
		rowLength0 = buffer.decodeINT32();
		skipRows0 = buffer.decodeINT32();
		skipPixels0 = buffer.decodeINT32();
		alignment0 = buffer.decodeINT32();
		arg_pixelHdr = new RawGLX_PixelHeader(swapBytes0, lsbFirst0, rowLength0, skipRows0, skipPixels0, alignment0);
		arg_width = buffer.decodeINT32();
		arg_height = buffer.decodeINT32();
		arg_format = buffer.decodeCARD32asInt();
		arg_type = buffer.decodeCARD32asInt();
		// The pixel count is derived from length exactly as in readBody, because encode writes the
		// pixel bytes without a size.
		arg_pixels = buffer.decodeLISTofINT8(length - 40);
		

		return new RawGLrop_DrawPixels(
				GLXRenderOpcode.X_GLrop_DrawPixels,
				length,
				arg_pixelHdr,
				arg_width,
				arg_height,
				arg_format,
				arg_type,
				arg_pixels);
	}

	/**
	 * The field order must stay as it is, flags first and pixels last, because decode reads the
	 * fields back in that fixed order.
	 */
	@Override
	public void encode(
			final RawGLrop_DrawPixels command,
			final SequenceNumberQueueEntry seqNumCache,
			final RequestCache requestCache,
			final XEncodeBuffer buffer) {
		// write fields
		buffer.encodeENUMasByte(command.pixelHdr.swapBytes, XBoolean.class);
		buffer.encodeENUMasByte(command.pixelHdr.lsbFirst, XBoolean.class);
		buffer.encodeINT32(command.pixelHdr.rowLength); 
		buffer.encodeINT32(command.pixelHdr.skipRows); 
		buffer.encodeINT32(command.pixelHdr.skipPixels); 
		buffer.encodeINT32(command.pixelHdr.alignment); 
		buffer.encodeINT32(command.width); 
		buffer.encodeINT32(command.height); 
		buffer.encodeCARD32asInt(command.format); 
		buffer.encodeCARD32asInt(command.type); 
		buffer.encodeLISTofINT8(command.pixels); 
		
	}
}
