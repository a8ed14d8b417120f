/*
 * Reads and writes a render command whose body is one CARD32 mode, both in plain X wire form
 * through XByteBuffer and in compressed form through XDecodeBuffer and XEncodeBuffer. Each read
 * builds a RawGLrop_ProvokingVertexEXT with the X_GLrop_ProvokingVertexEXT opcode and the caller's
 * length. Each write emits only the mode, because these methods never write the opcode or the
 * length.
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
public final class GLrop_ProvokingVertexEXTFactory implements IRenderCmdFactory<RawGLrop_ProvokingVertexEXT> {

    /**
     * Holds no fields, so one instance is shared by every caller.
     */
    public static final GLrop_ProvokingVertexEXTFactory instance = new GLrop_ProvokingVertexEXTFactory();

    @Override
    @SuppressWarnings("unchecked")
    public RawGLrop_ProvokingVertexEXT readBody(int length, XByteBuffer buffer) {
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
        // This must consume exactly what encode writes for the mode; if the two drift apart, the
        // compressed stream falls out of step for all later fields.
        final int mode = buffer.decodeCARD32asInt();
        return new RawGLrop_ProvokingVertexEXT(GLXRenderOpcode.X_GLrop_ProvokingVertexEXT, length, mode);
    }

    @Override
    public void encode(RawGLrop_ProvokingVertexEXT command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.mode);
    }

}
