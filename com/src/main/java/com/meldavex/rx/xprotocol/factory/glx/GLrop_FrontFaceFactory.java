/*
 * Translates the FrontFace GLX render command, whose body is a single 32-bit mode word, between a
 * RawGLrop_FrontFace record and both the plain request body and the compressed stream.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_FrontFace;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_FrontFace.class)
public final class GLrop_FrontFaceFactory implements IRenderCmdFactory<RawGLrop_FrontFace>{

    /**
     * The class is fieldless, so this one instance can be shared.
     */
    public final static GLrop_FrontFaceFactory instance = new GLrop_FrontFaceFactory();

    /**
     * Reads four bytes, the mode as a CARD32, and stores it as a raw int without wrapping it in
     * RawGLConstant.
     */
    @Override
    public RawGLrop_FrontFace readBody(int length, XByteBuffer buffer) {
        int mode = buffer.getCARD32asInt();
        return new RawGLrop_FrontFace(GLXRenderOpcode.X_GLrop_FrontFace,length,mode);
    }
    
    @Override
    public void writeBody(RawGLrop_FrontFace toWrite, XByteBuffer buffer) {
        buffer.putCARD32asInt(toWrite.mode);
    }

    /**
     * Takes the same single field from the compressed stream instead. Encode below must write
     * exactly one CARD32 for this to line up.
     */
    @Override
    public RawGLrop_FrontFace decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int mode = buffer.decodeCARD32asInt();
        return new RawGLrop_FrontFace(GLXRenderOpcode.X_GLrop_FrontFace,length,mode);
    }

    @Override
    public void encode(RawGLrop_FrontFace origin, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(origin.mode);
    }
}
