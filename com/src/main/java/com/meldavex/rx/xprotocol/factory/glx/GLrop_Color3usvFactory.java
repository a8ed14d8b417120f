/*
 * Translates the three-CARD16 color GLX render command between bytes and RawGLrop_Color3usv.
 * readBody and writeBody use the plain XByteBuffer with padding, while decode and encode use the
 * compressed stream without it.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color3usv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Color3usv.class)
public final class GLrop_Color3usvFactory implements IRenderCmdFactory<RawGLrop_Color3usv>
{
	public static final GLrop_Color3usvFactory instance = new GLrop_Color3usvFactory();
	
	public RawGLrop_Color3usv readBody(final int length, final XByteBuffer buffer)
	{
		// Unsigned 16-bit values sit in signed shorts, so 65535 shows as -1. The three of them
		// take 6 bytes, and the 2 pad bytes skipped next bring the body to 8.
		short[] v = new short[3];
		buffer.getLISTofCARD16asShort(v);
		buffer.skipPAD8(2);
		return new RawGLrop_Color3usv(GLXRenderOpcode.X_GLrop_Color3usv, length, v);
	}

	public void writeBody(final RawGLrop_Color3usv command, final XByteBuffer buffer)
	{
		// The 2 pad bytes written here must match the 2 that readBody skips, or the byte layout
		// would shift for whatever follows.
		buffer.putLISTofCARD16asShort(command.v);
		buffer.putPAD8(2);
	}
	
	public RawGLrop_Color3usv decode(final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer)
	{
		// No padding travels in the compressed form, only three values, so command.v must hold
		// three.
		short[] v = buffer.decodeLISTofCARD16asShort(3);
		return new RawGLrop_Color3usv(GLXRenderOpcode.X_GLrop_Color3usv, length, v);
	}
	
	public void encode(final RawGLrop_Color3usv command, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buffer)
	{
		buffer.encodeLISTofCARD16asShort(command.v);
	}
}
