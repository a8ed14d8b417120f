/*
 * Translates the GenerateMipmap GLX render command, whose body is a single 32-bit target word,
 * between a RawGLrop_GenerateMipmap record and both the plain request body and the compressed
 * stream.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_GenerateMipmap;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_GenerateMipmap.class)
public final class GLrop_GenerateMipmapFactory implements IRenderCmdFactory<RawGLrop_GenerateMipmap>{

    /**
     * The class is fieldless, so one shared instance is enough.
     */
    public final static GLrop_GenerateMipmapFactory instance = new GLrop_GenerateMipmapFactory();

    /**
     * Reads four bytes. The target stays a plain int rather than a RawGLConstant as in the 3D
     * factory, so callers read it without unwrapping.
     */
    @Override
    public RawGLrop_GenerateMipmap readBody(int length, XByteBuffer buffer) {
        int target = buffer.getCARD32asInt();
        return new RawGLrop_GenerateMipmap(GLXRenderOpcode.X_GLrop_GenerateMipmap,length,target);
    }
    
    @Override
    public void writeBody(RawGLrop_GenerateMipmap toWrite, XByteBuffer buffer) {
        buffer.putCARD32asInt(toWrite.target);
    }

    /**
     * Takes the one CARD32 that encode writes. Each method must keep exactly one call, or the
     * stream misaligns.
     */
    @Override
    public RawGLrop_GenerateMipmap decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int target = buffer.decodeCARD32asInt();
        return new RawGLrop_GenerateMipmap(GLXRenderOpcode.X_GLrop_GenerateMipmap,length,target);
    }

    @Override
    public void encode(RawGLrop_GenerateMipmap origin, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(origin.target);
    }

}
