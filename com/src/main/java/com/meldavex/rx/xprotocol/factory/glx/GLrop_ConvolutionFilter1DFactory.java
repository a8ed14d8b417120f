/*
 * Converts the GLX ConvolutionFilter1D render command between wire bytes and a
 * RawGLrop_ConvolutionFilter1D. readBody and writeBody work on the plain buffer, and decode and
 * encode work on the compressed stream. Both pairs keep one field order: two flag bytes, two
 * padding bytes and four ints that form the pixel-store header, then six ints, then the pixel
 * bytes. No pixel count travels with the data, so both readers derive it from the command length
 * through pixelsLength.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ConvolutionFilter1D;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * A factory class with methods to encode/decode glx rendering commands.
 *
 */
@GLXRenderFactory(RawGLrop_ConvolutionFilter1D.class)
public final class GLrop_ConvolutionFilter1DFactory  implements IRenderCmdFactory<RawGLrop_ConvolutionFilter1D> {

	/**
	 * Shared instance; the class has no instance fields, so one object can serve all calls.
	 */
	public static final GLrop_ConvolutionFilter1DFactory instance = new GLrop_ConvolutionFilter1DFactory();

	/**
	 * Reads the fields in offset order. pixelsLength runs only after the 44 fixed bytes have been
	 * consumed, so a bad length throws with the buffer already advanced past them.
	 */
	@Override
	public RawGLrop_ConvolutionFilter1D readBody(int length , XByteBuffer buf) {
		/*0*/ byte swapBytes = buf.getCARD8asByte();
		/*1*/ byte lsbFirst = buf.getCARD8asByte();
		/*2*/ buf.skipPAD8((short)2);
		/*4*/ int rowLength = buf.getINT32();
		/*8*/ int skipRows = buf.getINT32();
		/*12*/ int skipPixels = buf.getINT32();
		/*16*/ int alignment = buf.getINT32();
		// Groups the six pixel-store values into one header object, which writeBody and encode
		// later read back through cmd.hdr.
		com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader hdr = new com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader( swapBytes,  lsbFirst,  rowLength,  skipRows,  skipPixels,  alignment);
		/*20*/ int target = buf.getCARD32asInt();
		/*24*/ int internalFormat = buf.getCARD32asInt();
		/*28*/ int width = buf.getINT32();
		/*32*/ int height = buf.getINT32();
		/*36*/ int format = buf.getCARD32asInt();
		/*40*/ int type = buf.getCARD32asInt();
		/*44*/ byte[] pixels = new byte[pixelsLength(length)];
		buf.getLISTofINT8( pixels,true);

		return new RawGLrop_ConvolutionFilter1D( GLXRenderOpcode.X_GLrop_ConvolutionFilter1D
				, length, hdr, target, internalFormat, width, height, format, type
				, pixels);


	}

	/**
	 * Writes each field in the order readBody reads it, including the two padding bytes, so
	 * readBody can parse this output.
	 */
	@Override
	public void writeBody(RawGLrop_ConvolutionFilter1D cmd,
			XByteBuffer buffer) {
		buffer.putCARD8asByte( cmd.hdr.swapBytes);
		buffer.putCARD8asByte( cmd.hdr.lsbFirst);
		buffer.putPAD8( (short)2);
		buffer.putINT32( cmd.hdr.rowLength);
		buffer.putINT32( cmd.hdr.skipRows);
		buffer.putINT32( cmd.hdr.skipPixels);
		buffer.putINT32( cmd.hdr.alignment);
		buffer.putCARD32asInt( cmd.target);
		buffer.putCARD32asInt( cmd.internalFormat);
		buffer.putINT32( cmd.width);
		buffer.putINT32( cmd.height);
		buffer.putCARD32asInt( cmd.format);
		buffer.putCARD32asInt( cmd.type);
		buffer.putLISTofINT8( cmd.pixels,true);

	}

	/**
	 * The padding is absent from the compressed stream, so nothing is read for those two bytes,
	 * and the two flags come back as XBoolean enum bytes.
	 */
	@Override
	public RawGLrop_ConvolutionFilter1D decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache,
			XDecodeBuffer buf) {
		/*0*/ byte swapBytes = buf.decodeENUMasByte(XBoolean.class);
		/*1*/ byte lsbFirst = buf.decodeENUMasByte(XBoolean.class);
		/*2*/ // SKIPPED 2 BYTES
		/*4*/ int rowLength = buf.decodeINT32();
		/*8*/ int skipRows = buf.decodeINT32();
		/*12*/ int skipPixels = buf.decodeINT32();
		/*16*/ int alignment = buf.decodeINT32();
		com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader hdr = new com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader( swapBytes,  lsbFirst,  rowLength,  skipRows,  skipPixels,  alignment);
		/*20*/ int target = buf.decodeCARD32asInt();
		/*24*/ int internalFormat = buf.decodeCARD32asInt();
		/*28*/ int width = buf.decodeINT32();
		/*32*/ int height = buf.decodeINT32();
		/*36*/ int format = buf.decodeCARD32asInt();
		/*40*/ int type = buf.decodeCARD32asInt();
		/*44*/ byte[] pixels = buf.decodeLISTofINT8( pixelsLength(length));
		return new RawGLrop_ConvolutionFilter1D( GLXRenderOpcode.X_GLrop_ConvolutionFilter1D, length, hdr, target, internalFormat, width, height, format, type, pixels);
	}

	/**
	 * Sends no pixel count, because decode sizes the pixel list from length. A length that
	 * disagrees with pixels.length therefore puts the pixel bytes and later data out of step.
	 */
	@Override
	public void encode(RawGLrop_ConvolutionFilter1D cmd,
			SequenceNumberQueueEntry seqNumCache, RequestCache requestCache,
			XEncodeBuffer buf) {
		buf.encodeENUMasByte( cmd.hdr.swapBytes,XBoolean.class);
		buf.encodeENUMasByte( cmd.hdr.lsbFirst,XBoolean.class);
		buf.encodeINT32( cmd.hdr.rowLength);
		buf.encodeINT32( cmd.hdr.skipRows);
		buf.encodeINT32( cmd.hdr.skipPixels);
		buf.encodeINT32( cmd.hdr.alignment);
		buf.encodeCARD32asInt( cmd.target);
		buf.encodeCARD32asInt( cmd.internalFormat);
		buf.encodeINT32( cmd.width);
		buf.encodeINT32( cmd.height);
		buf.encodeCARD32asInt( cmd.format);
		buf.encodeCARD32asInt( cmd.type);
		buf.encodeLISTofINT8( cmd.pixels);
	}

	/**
	 * The fields read here end at offset 44, yet 48 is subtracted, so length also counts four
	 * bytes ahead of offset 0. Length 60 gives 12 pixel bytes, 48 gives an empty array, and 47
	 * throws IllegalArgumentException.
	 */
	private static int pixelsLength(int length) {
		if (length < 48) {
			throw new IllegalArgumentException("Invalid render command length: " + length);
		}
		return length - 48;
	}
}
