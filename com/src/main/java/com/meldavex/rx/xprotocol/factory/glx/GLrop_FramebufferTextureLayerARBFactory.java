/*
 * Translates the FramebufferTextureLayerARB GLX render command between a
 * RawGLrop_FramebufferTextureLayerARB record and both the plain request body and the compressed
 * stream. Every method handles five fields in the order target, attachment, texture, level, layer.
 * The first three use the CARD32 calls and the last two use the signed INT32 calls.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_FramebufferTextureLayerARB;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_FramebufferTextureLayerARB.class)
public final class GLrop_FramebufferTextureLayerARBFactory implements IRenderCmdFactory<RawGLrop_FramebufferTextureLayerARB>{

    /**
     * The class is fieldless, so one shared instance serves all calls.
     */
    public final static GLrop_FramebufferTextureLayerARBFactory instance = new GLrop_FramebufferTextureLayerARBFactory();

    /**
     * Reads 20 bytes. Level and layer are the last two words and both are signed, so any change to
     * their position must be made in all four methods.
     */
    @Override
    public RawGLrop_FramebufferTextureLayerARB readBody(int length, XByteBuffer buffer) {
        int target = buffer.getCARD32asInt();
        int attachment = buffer.getCARD32asInt();
        int texture = buffer.getCARD32asInt();
        int level = buffer.getINT32();
        int layer = buffer.getINT32();
        return new RawGLrop_FramebufferTextureLayerARB(GLXRenderOpcode.X_GLrop_FramebufferTextureLayerARB,length,target,attachment,texture,level,layer);
    }
    
    /**
     * Mirrors readBody, with the same order and the same CARD32 or INT32 choice for each field.
     */
    @Override
    public void writeBody(RawGLrop_FramebufferTextureLayerARB toWrite, XByteBuffer buffer) {
        buffer.putCARD32asInt(toWrite.target);
        buffer.putCARD32asInt(toWrite.attachment);
        buffer.putCARD32asInt(toWrite.texture);
        buffer.putINT32(toWrite.level);
        buffer.putINT32(toWrite.layer);
    }

    /**
     * Reads from the compressed stream the values encode wrote, in the same sequence. A mismatch
     * would misalign every later field.
     */
    @Override
    public RawGLrop_FramebufferTextureLayerARB decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int target = buffer.decodeCARD32asInt();
        int attachment = buffer.decodeCARD32asInt();
        int texture = buffer.decodeCARD32asInt();
        int level = buffer.decodeINT32();
        int layer = buffer.decodeINT32();
        return new RawGLrop_FramebufferTextureLayerARB(GLXRenderOpcode.X_GLrop_FramebufferTextureLayerARB,length,target,attachment,texture,level,layer);
    }

    /**
     * The order here defines what decode reads back.
     */
    @Override
    public void encode(RawGLrop_FramebufferTextureLayerARB origin, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(origin.target);
        buffer.encodeCARD32asInt(origin.attachment);
        buffer.encodeCARD32asInt(origin.texture);
        buffer.encodeINT32(origin.level);
        buffer.encodeINT32(origin.layer);
    }
}
