/*
 * Translates the PolygonStipple render command between wire bytes and a RawGLrop_PolygonStipple
 * made of a RawGLX_PixelHeader and a raw mask array. The raw path reads two flag bytes, skips two
 * pad bytes, then reads four INT32 pixel-store values; the mask takes whatever length remains. The
 * compressed path encodes the two flags as XBoolean enum values and sends no pad bytes at all.
 * Every path sizes the mask only through maskSize, so all of them agree on how many bytes belong
 * to the command.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PixelHeader;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PolygonStipple;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Codec for PolygonStipple. The body is a pixel-store header, then the stipple mask, whose byte
 * count is whatever the command length leaves after its 24-byte fixed part.
 */
@GLXRenderFactory(RawGLrop_PolygonStipple.class)
public final class GLrop_PolygonStippleFactory implements IRenderCmdFactory<RawGLrop_PolygonStipple> {
	/**
	 * Shared instance; the class keeps no state, so one object serves every stipple command.
	 */
	public static final GLrop_PolygonStippleFactory instance = new GLrop_PolygonStippleFactory();

	/**
	 * Length 152 gives the usual 128-byte mask. Anything below 24 throws.
	 */
	private static int maskSize(final int length) {
		// Without this check a short length would produce a negative array size. At exactly 24 the
		// mask is empty rather than an error.
		if (length < 24) {
			throw new IllegalArgumentException("PolygonStipple command length too short: " + length);
		}
		// The pixel header read below is 1 + 1 + 2 + 4×4 = 20 bytes, so this subtraction covers
		// those 20 bytes and four more.
		return length - 24;
	}

	@Override
	public RawGLrop_PolygonStipple readBody(final int length, final XByteBuffer buffer) {
		final byte swapBytes = buffer.getCARD8asByte();
		final byte lsbFirst = buffer.getCARD8asByte();
		// The two pad bytes keep the four INT32 fields that follow on a four-byte boundary, and
		// writeBody puts them back.
		buffer.skipPAD8(2);
		final int rowLength = buffer.getINT32();
		final int skipRows = buffer.getINT32();
		final int skipPixels = buffer.getINT32();
		final int alignment = buffer.getINT32();
		// The header fields are gathered in read order before the mask is read, because the mask
		// starts right after them.
		final RawGLX_PixelHeader hdr = new RawGLX_PixelHeader(swapBytes, lsbFirst, rowLength, skipRows, skipPixels, alignment);

		// The mask size is derived from length alone; the header's rowLength and alignment play no
		// part in it.
		final byte[] mask = new byte[maskSize(length)];
		// The true flag is matched in writeBody, so both raw sides treat trailing padding alike.
		buffer.getLISTofINT8(mask, true);
		return new RawGLrop_PolygonStipple(GLXRenderOpcode.X_GLrop_PolygonStipple, length, hdr, mask);
	}

	@Override
	public void writeBody(final RawGLrop_PolygonStipple command, final XByteBuffer buffer) {
		// Header fields are written in the order readBody reads them, including the two pad bytes.
		buffer.putCARD8asByte(command.hdr.swapBytes);
		buffer.putCARD8asByte(command.hdr.lsbFirst);
		buffer.putPAD8(2);
		buffer.putINT32(command.hdr.rowLength);
		buffer.putINT32(command.hdr.skipRows);
		buffer.putINT32(command.hdr.skipPixels);
		buffer.putINT32(command.hdr.alignment);
		buffer.putLISTofINT8(command.mask, true);
	}

	@Override
	public RawGLrop_PolygonStipple decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
		// Both flags go through the XBoolean enum coding here, the same class encode uses. The
		// compressed form has no pad step between them and the INT32s.
		final byte swapBytes = buffer.decodeENUMasByte(XBoolean.class);
		final byte lsbFirst = buffer.decodeENUMasByte(XBoolean.class);
		final int rowLength = buffer.decodeINT32();
		final int skipRows = buffer.decodeINT32();
		final int skipPixels = buffer.decodeINT32();
		final int alignment = buffer.decodeINT32();
		final RawGLX_PixelHeader hdr = new RawGLX_PixelHeader(swapBytes, lsbFirst, rowLength, skipRows, skipPixels, alignment);

		// The same length-based size as the raw path, so a too-short length throws here too.
		final byte[] mask = buffer.decodeLISTofINT8(maskSize(length));
		return new RawGLrop_PolygonStipple(GLXRenderOpcode.X_GLrop_PolygonStipple, length, hdr, mask);
	}

	@Override
	public void encode(RawGLrop_PolygonStipple command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
		// Flags are encoded as XBoolean values, to match decode's enum reads.
		buffer.encodeENUMasByte(command.hdr.swapBytes, XBoolean.class);
		buffer.encodeENUMasByte(command.hdr.lsbFirst, XBoolean.class);
		buffer.encodeINT32(command.hdr.rowLength);
		buffer.encodeINT32(command.hdr.skipRows);
		buffer.encodeINT32(command.hdr.skipPixels);
		buffer.encodeINT32(command.hdr.alignment);
		// Encodes the whole mask array; decode expects exactly maskSize(length) bytes, so the mask
		// must keep that length.
		buffer.encodeLISTofINT8(command.mask);
	}
}
