/*
 * Moves the body of a render command made of one CARD32 mask between raw X wire bytes and the
 * compressed stream. Both read paths wrap the mask, the X_GLrop_PushClientAttrib opcode and the
 * caller's length in a RawGLrop_PushClientAttrib. Both write paths emit only the mask.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PushClientAttrib;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_PushClientAttrib.class)
public final class GLrop_PushClientAttribFactory implements IRenderCmdFactory<RawGLrop_PushClientAttrib> {

    /**
     * Holds no state, so this one instance serves every command of this type.
     */
    public static final GLrop_PushClientAttribFactory instance = new GLrop_PushClientAttribFactory();

    @Override
    @SuppressWarnings("unchecked")
    public RawGLrop_PushClientAttrib readBody(int length, XByteBuffer buffer) {
        // The mask is unsigned on the wire but held in a Java int, so a value such as 0x80000000
        // shows up as a negative number, and any code comparing masks must allow for that.
        final int mask = buffer.getCARD32asInt();
        return new RawGLrop_PushClientAttrib(GLXRenderOpcode.X_GLrop_PushClientAttrib, length, mask);
    }

    @Override
    public void writeBody(RawGLrop_PushClientAttrib command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.mask);
    }

    @Override
    @SuppressWarnings("unchecked")
    public RawGLrop_PushClientAttrib decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // Must mirror encode, which writes this one CARD32 field and nothing more.
        final int mask = buffer.decodeCARD32asInt();
        return new RawGLrop_PushClientAttrib(GLXRenderOpcode.X_GLrop_PushClientAttrib, length, mask);
    }

    @Override
    public void encode(RawGLrop_PushClientAttrib command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.mask);
    }

}
