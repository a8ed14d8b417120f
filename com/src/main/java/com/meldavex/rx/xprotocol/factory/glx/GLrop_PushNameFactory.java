/*
 * Moves the body of a render command made of one CARD32 name between raw X wire bytes and the
 * compressed stream. Both read paths build a RawGLrop_PushName with the X_GLrop_PushName opcode
 * and the length handed in by the caller, and both write paths emit only the name.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PushName;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_PushName.class)
public final class GLrop_PushNameFactory implements IRenderCmdFactory<RawGLrop_PushName> {

    /**
     * Stateless shared instance used for every command of this type.
     */
    public static final GLrop_PushNameFactory instance = new GLrop_PushNameFactory();

    @Override
    @SuppressWarnings("unchecked")
    public RawGLrop_PushName readBody(int length, XByteBuffer buffer) {
        // The name is a CARD32 held in a Java int, so values of 2^31 and above appear negative on
        // this side.
        final int name = buffer.getCARD32asInt();
        return new RawGLrop_PushName(GLXRenderOpcode.X_GLrop_PushName, length, name);
    }

    @Override
    public void writeBody(RawGLrop_PushName command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public RawGLrop_PushName decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // Must mirror encode: one CARD32 field, in the same position.
        final int name = buffer.decodeCARD32asInt();
        return new RawGLrop_PushName(GLXRenderOpcode.X_GLrop_PushName, length, name);
    }

    @Override
    public void encode(RawGLrop_PushName command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.name);
    }

}
