/*
 * Converts the GLX ActiveStencilFace render command between RawGLrop_ActiveStencilFace and its
 * wire forms. readBody and writeBody use a plain XByteBuffer, and decode and encode use a
 * compressed stream. Each form carries only the face value, and the readers rebuild the command
 * with the X_GLrop_ActiveStencilFace opcode and the length supplied by the caller.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ActiveStencilFace;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ActiveStencilFace.class)
public final class GLrop_ActiveStencilFaceFactory implements IRenderCmdFactory<RawGLrop_ActiveStencilFace> {
    public static final GLrop_ActiveStencilFaceFactory instance = new GLrop_ActiveStencilFaceFactory();

    public RawGLrop_ActiveStencilFace readBody(int length, XByteBuffer buffer) {
        int face = buffer.getCARD32asInt();

        return new RawGLrop_ActiveStencilFace(
            GLXRenderOpcode.X_GLrop_ActiveStencilFace,
            length,
            face
        );
    }

    /**
     * Writes only the face field; the command's opcode and length are not written by this method.
     */
    public void writeBody(RawGLrop_ActiveStencilFace command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.face);
    }

    /**
     * The sequence-number and request caches are ignored; decode reads the same single field that
     * encode writes.
     */
    public RawGLrop_ActiveStencilFace decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int face = buffer.decodeCARD32asInt();

        return new RawGLrop_ActiveStencilFace(
            GLXRenderOpcode.X_GLrop_ActiveStencilFace,
            length,
            face
        );
    }

    public void encode(RawGLrop_ActiveStencilFace command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.face);
    }
}
