/*
 * Translates the FramebufferTextureEXT GLX render command between a RawGLrop_FramebufferTextureEXT
 * record and both the plain request body (readBody, writeBody) and the compressed stream (decode,
 * encode). All four methods handle target, attachment, texture and level in that order. Level
 * alone goes through the INT32 calls, and the other three go through the CARD32 ones.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_FramebufferTextureEXT;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_FramebufferTextureEXT.class)
public final class GLrop_FramebufferTextureEXTFactory implements IRenderCmdFactory<RawGLrop_FramebufferTextureEXT>{

    /**
     * The class is fieldless, so this single instance can be reused.
     */
    public final static GLrop_FramebufferTextureEXTFactory instance = new GLrop_FramebufferTextureEXTFactory();

    /**
     * Reads 16 bytes: three CARD32 words, then level as a signed INT32. Unlike the 3D factory,
     * nothing is wrapped in RawGLConstant, so all four fields stay raw ints.
     */
    @Override
    public RawGLrop_FramebufferTextureEXT readBody(int length, XByteBuffer buffer) {
        int target = buffer.getCARD32asInt();
        int attachment = buffer.getCARD32asInt();
        int texture = buffer.getCARD32asInt();
        int level = buffer.getINT32();
        return new RawGLrop_FramebufferTextureEXT(GLXRenderOpcode.X_GLrop_FramebufferTextureEXT,length,target,attachment,texture,level);
    }
    
    /**
     * Order and signedness must mirror readBody field by field.
     */
    @Override
    public void writeBody(RawGLrop_FramebufferTextureEXT toWrite, XByteBuffer buffer) {
        buffer.putCARD32asInt(toWrite.target);
        buffer.putCARD32asInt(toWrite.attachment);
        buffer.putCARD32asInt(toWrite.texture);
        buffer.putINT32(toWrite.level);
    }

    /**
     * Mirrors readBody over the compressed stream and must consume exactly what encode produced,
     * in the same order.
     */
    @Override
    public RawGLrop_FramebufferTextureEXT decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int target = buffer.decodeCARD32asInt();
        int attachment = buffer.decodeCARD32asInt();
        int texture = buffer.decodeCARD32asInt();
        int level = buffer.decodeINT32();
        return new RawGLrop_FramebufferTextureEXT(GLXRenderOpcode.X_GLrop_FramebufferTextureEXT,length,target,attachment,texture,level);
    }

    /**
     * Produces target, attachment, texture, then level, which is the order decode reads them.
     */
    @Override
    public void encode(RawGLrop_FramebufferTextureEXT origin, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(origin.target);
        buffer.encodeCARD32asInt(origin.attachment);
        buffer.encodeCARD32asInt(origin.texture);
        buffer.encodeINT32(origin.level);
    }
}
