/*
 * Moves the body of a render command made of one 32-bit mask between raw X wire bytes and the
 * compressed stream. Both read paths build a RawGLrop_PushAttrib with the X_GLrop_PushAttrib
 * opcode and the length the caller passes, and both write paths emit only the mask.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PushAttrib;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_PushAttrib.class)
public final class GLrop_PushAttribFactory implements IRenderCmdFactory<RawGLrop_PushAttrib> {

    /**
     * Stateless shared instance; nothing is kept between calls.
     */
    public static final GLrop_PushAttribFactory instance = new GLrop_PushAttribFactory();

    @Override
    @SuppressWarnings("unchecked")
    public RawGLrop_PushAttrib readBody(int length, XByteBuffer buffer) {
        // The mask is read as a signed INT32, so a mask with its top bit set arrives as a negative
        // int; writeBody puts it back with putINT32, the same type used here.
        final int mask = buffer.getINT32();
        return new RawGLrop_PushAttrib(GLXRenderOpcode.X_GLrop_PushAttrib, length, mask);
    }

    @Override
    public void writeBody(RawGLrop_PushAttrib command, XByteBuffer buffer) {
        buffer.putINT32(command.mask);
    }

    @Override
    @SuppressWarnings("unchecked")
    public RawGLrop_PushAttrib decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // Must mirror encode, which writes the mask as INT32 and nothing else.
        final int mask = buffer.decodeINT32();
        return new RawGLrop_PushAttrib(GLXRenderOpcode.X_GLrop_PushAttrib, length, mask);
    }

    @Override
    public void encode(RawGLrop_PushAttrib command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeINT32(command.mask);
    }

}
