/*
 * Converts the body of a render command whose only field is a CARD32 mode, between raw X wire
 * bytes and the compressed stream. Both read paths build a RawGLrop_ProvokingVertexEXT tagged with
 * the X_GLrop_ProvokingVertexEXT opcode. readBody and writeBody cover the plain four-byte form,
 * and decode and encode cover the compressed one. The caller supplies the length, and it is kept
 * as given.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ProvokingVertexEXT;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ProvokingVertexEXT.class)
public final class GLrop_ProvokingVertexARBFactory implements IRenderCmdFactory<RawGLrop_ProvokingVertexEXT> {

    /**
     * Stateless, so this single shared instance handles every command of this type.
     */
    public static final GLrop_ProvokingVertexARBFactory instance = new GLrop_ProvokingVertexARBFactory();

    @Override
    @SuppressWarnings("unchecked")
    public RawGLrop_ProvokingVertexEXT readBody(int length, XByteBuffer buffer) {
        // The mode is the whole body, so the buffer advances exactly four bytes here.
        final int mode = buffer.getCARD32asInt();
        return new RawGLrop_ProvokingVertexEXT(GLXRenderOpcode.X_GLrop_ProvokingVertexEXT, length, mode);
    }

    @Override
    public void writeBody(RawGLrop_ProvokingVertexEXT command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.mode);
    }

    @Override
    @SuppressWarnings("unchecked")
    public RawGLrop_ProvokingVertexEXT decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        final int mode = buffer.decodeCARD32asInt();
        return new RawGLrop_ProvokingVertexEXT(GLXRenderOpcode.X_GLrop_ProvokingVertexEXT, length, mode);
    }

    @Override
    public void encode(RawGLrop_ProvokingVertexEXT command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.mode);
    }

}
