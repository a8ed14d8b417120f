/*
 * Converts the 2x2 float matrix uniform render command between its object form and two byte forms:
 * the padded wire layout through readBody and writeBody, and the compressed stream through decode
 * and encode. Both readers check the matrix count against the request length before sizing the
 * float array, and each writer must keep the field order its reader expects.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_UniformMatrix2fv;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * The GLrop_UniformMatrix2fvFactory class reads and writes X RENDER GLX commands on the wire and to objects.
 */
@GLXRenderFactory(RawGLrop_UniformMatrix2fv.class)
public final class GLrop_UniformMatrix2fvFactory implements IRenderCmdFactory< RawGLrop_UniformMatrix2fv>
{

	/**
	 * A single shared instance; the class holds no fields, so any caller can reuse it.
	 */
	public static final GLrop_UniformMatrix2fvFactory instance = new GLrop_UniformMatrix2fvFactory();

	private static int checkCount(int count, int length, int matrixSize)
	{
		// A count passes only if that many matrices of matrixSize four-byte floats fit in length;
		// length 40 with matrixSize 4 allows 40 / 16 = 2. The bound also keeps count * matrixSize
		// at most length / 4, so the array size cannot overflow or go negative.
		if (count < 0 || count > length / (4 * matrixSize))
			throw new IllegalArgumentException("count " + count + " exceeds request length " + length);
		return count;
	}


	@Override
    public RawGLrop_UniformMatrix2fv readBody(int length, XByteBuffer buf)
	{
		int location = buf.getINT32();
		int count = checkCount(buf.getCARD32asInt(), length, 2 * 2);
		byte transpose = buf.getCARD8asByte();
		// Three pad bytes after the one-byte transpose flag put the float list on a four-byte
		// boundary.
		buf.skipPAD8(3);
		float[] value = new float[count * 2 * 2] ;
		buf.getLISTofFLOAT32(value);

		return new RawGLrop_UniformMatrix2fv(GLXRenderOpcode.X_GLrop_UniformMatrix2fvARB, length, location, count, transpose, value);
	}

	@Override
    public void writeBody(RawGLrop_UniformMatrix2fv m, XByteBuffer buf)
	{
		buf.putINT32(m.location);
		buf.putCARD32asInt(m.count);
		buf.putCARD8asByte(m.transpose);
		buf.putPAD8(3);
		// The whole array is written, so its length must equal count * 4 for readBody to read the
		// same floats back.
		buf.putLISTofFLOAT32(m.value);
	}

	@Override
    public RawGLrop_UniformMatrix2fv decode(int length, SequenceNumberQueueEntry sCache, RequestCache cache, XDecodeBuffer buf)
	{
		int location = buf.decodeINT32();
		int count = checkCount(buf.decodeCARD32asInt(), length, 2 * 2);
		// The compressed form codes transpose as an XBoolean enum value and carries no pad bytes.
		byte transpose = buf.decodeENUMasByte(XBoolean.class);
		float[] value = buf.decodeLISTofFLOAT32(count * 2 * 2);

		return new RawGLrop_UniformMatrix2fv(GLXRenderOpcode.X_GLrop_UniformMatrix2fvARB, length, location, count, transpose, value);
	}

	@Override
    public void encode(RawGLrop_UniformMatrix2fv m, SequenceNumberQueueEntry sCache, RequestCache cache, XEncodeBuffer buf)
	{
		buf.encodeINT32(m.location);
		buf.encodeCARD32asInt(m.count);
		buf.encodeENUMasByte(m.transpose, XBoolean.class);
		buf.encodeLISTofFLOAT32(m.value);
	}

}
