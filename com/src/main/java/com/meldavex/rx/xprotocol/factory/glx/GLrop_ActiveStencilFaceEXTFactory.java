/*
 * Converts the GLX ActiveStencilFaceEXT render command between RawGLrop_ActiveStencilFaceEXT and
 * two wire forms. readBody and writeBody use a plain XByteBuffer, while decode and encode use a
 * compressed stream. The body is a single face value; readers tag the result with
 * X_GLrop_ActiveStencilFaceEXT and pass the caller's length through unchanged.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ActiveStencilFaceEXT;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ActiveStencilFaceEXT.class)
public final class GLrop_ActiveStencilFaceEXTFactory implements IRenderCmdFactory<RawGLrop_ActiveStencilFaceEXT> {
    public static final GLrop_ActiveStencilFaceEXTFactory instance = new GLrop_ActiveStencilFaceEXTFactory();

    /**
     * The length argument is stored as given and is not checked against the single field read
     * here.
     */
    public RawGLrop_ActiveStencilFaceEXT readBody(int length, XByteBuffer buffer) {
        int face = buffer.getCARD32asInt();

        return new RawGLrop_ActiveStencilFaceEXT(
            GLXRenderOpcode.X_GLrop_ActiveStencilFaceEXT,
            length,
            face
        );
    }

    public void writeBody(RawGLrop_ActiveStencilFaceEXT command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.face);
    }

    /**
     * The caches are unused because the one field is decoded directly; decode must stay the
     * inverse of encode.
     */
    public RawGLrop_ActiveStencilFaceEXT decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int face = buffer.decodeCARD32asInt();

        return new RawGLrop_ActiveStencilFaceEXT(
            GLXRenderOpcode.X_GLrop_ActiveStencilFaceEXT,
            length,
            face
        );
    }

    public void encode(RawGLrop_ActiveStencilFaceEXT command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.face);
    }
}
