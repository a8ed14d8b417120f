/*
 * Translates the FramebufferTextureFaceARB GLX render command between a
 * RawGLrop_FramebufferTextureFaceARB record and both the plain request body and the compressed
 * stream. Every method walks the same five fields in order: target, attachment, texture, level,
 * face. Level is the signed INT32 field, and face, which comes after it, goes back to CARD32.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_FramebufferTextureFaceARB;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_FramebufferTextureFaceARB.class)
public final class GLrop_FramebufferTextureFaceARBFactory implements IRenderCmdFactory<RawGLrop_FramebufferTextureFaceARB>{

    /**
     * The class is fieldless, so one shared instance is enough.
     */
    public final static GLrop_FramebufferTextureFaceARBFactory instance = new GLrop_FramebufferTextureFaceARBFactory();

    /**
     * Reads 20 bytes as five 32-bit words. The returned record carries the
     * FramebufferTextureFaceEXT render opcode constant together with the length passed in.
     */
    @Override
    public RawGLrop_FramebufferTextureFaceARB readBody(int length, XByteBuffer buffer) {
        int target = buffer.getCARD32asInt();
        int attachment = buffer.getCARD32asInt();
        int texture = buffer.getCARD32asInt();
        int level = buffer.getINT32();
        int face = buffer.getCARD32asInt();
        return new RawGLrop_FramebufferTextureFaceARB(GLXRenderOpcode.X_GLrop_FramebufferTextureFaceEXT,length,target,attachment,texture,level,face);
    }
    
    /**
     * Writes in readBody's order, with face kept last.
     */
    @Override
    public void writeBody(RawGLrop_FramebufferTextureFaceARB toWrite, XByteBuffer buffer) {
        buffer.putCARD32asInt(toWrite.target);
        buffer.putCARD32asInt(toWrite.attachment);
        buffer.putCARD32asInt(toWrite.texture);
        buffer.putINT32(toWrite.level);
        buffer.putCARD32asInt(toWrite.face);
    }

    /**
     * Compressed-stream counterpart of readBody. The five decode calls must line up with the five
     * encode calls below.
     */
    @Override
    public RawGLrop_FramebufferTextureFaceARB decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int target = buffer.decodeCARD32asInt();
        int attachment = buffer.decodeCARD32asInt();
        int texture = buffer.decodeCARD32asInt();
        int level = buffer.decodeINT32();
        int face = buffer.decodeCARD32asInt();
        return new RawGLrop_FramebufferTextureFaceARB(GLXRenderOpcode.X_GLrop_FramebufferTextureFaceEXT,length,target,attachment,texture,level,face);
    }

    /**
     * Emits level through encodeINT32 and the other fields through encodeCARD32asInt, matching
     * decode position by position.
     */
    @Override
    public void encode(RawGLrop_FramebufferTextureFaceARB origin, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(origin.target);
        buffer.encodeCARD32asInt(origin.attachment);
        buffer.encodeCARD32asInt(origin.texture);
        buffer.encodeINT32(origin.level);
        buffer.encodeCARD32asInt(origin.face);
    }
}
