/*
 * Converts the FramebufferTexture3D GLX render command between a RawGLrop_FramebufferTexture3D
 * record and two byte forms: the plain request body on an XByteBuffer (readBody, writeBody) and
 * the compressed stream (decode, encode). Both pairs handle the same six 32-bit fields in one
 * fixed order (target, attachment, textarget, texture, level, zoffset), so what one method of a
 * pair writes the other consumes exactly.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_FramebufferTexture3D;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * The annotation names RawGLrop_FramebufferTexture3D, the same type given as the generic parameter
 * of IRenderCmdFactory.
 */
@GLXRenderFactory(RawGLrop_FramebufferTexture3D.class)
public final class GLrop_FramebufferTexture3DFactory implements IRenderCmdFactory<RawGLrop_FramebufferTexture3D>{

    /**
     * The class has no fields, so this one object can serve every request.
     */
    public final static GLrop_FramebufferTexture3DFactory instance = new GLrop_FramebufferTexture3DFactory();

    /**
     * Consumes six CARD32 words, 24 bytes of body, in wire order. Target, attachment and textarget
     * are wrapped in RawGLConstant right after each read, while texture, level and zoffset stay
     * plain ints.
     */
    @Override
    public RawGLrop_FramebufferTexture3D readBody(int length, XByteBuffer buffer) {
        int target = buffer.getCARD32asInt();
        RawGLConstant target_refined = new RawGLConstant(target);
        int attachment = buffer.getCARD32asInt();
        RawGLConstant attachment_refined = new RawGLConstant(attachment);
        int textarget = buffer.getCARD32asInt();
        RawGLConstant textarget_refined = new RawGLConstant(textarget);
        int texture = buffer.getCARD32asInt();
        int level = buffer.getCARD32asInt();
        int zoffset = buffer.getCARD32asInt();
        // The opcode is fixed, and the length argument is stored as given rather than recomputed
        // from the bytes read.
        return new RawGLrop_FramebufferTexture3D(GLXRenderOpcode.X_GLrop_FramebufferTexture3D,length,target_refined,attachment_refined,textarget_refined,texture,level,zoffset);
    }
    
    /**
     * Writes the fields in readBody's exact order and unwraps the three constants through their
     * value field. Reordering here alone would swap fields on the next read.
     */
    @Override
    public void writeBody(RawGLrop_FramebufferTexture3D toWrite, XByteBuffer buffer) {
        buffer.putCARD32asInt(toWrite.target.value);
        buffer.putCARD32asInt(toWrite.attachment.value);
        buffer.putCARD32asInt(toWrite.textarget.value);
        buffer.putCARD32asInt(toWrite.texture);
        buffer.putCARD32asInt(toWrite.level);
        buffer.putCARD32asInt(toWrite.zoffset);
    }

    /**
     * Uses readBody's field order but takes each word from the compressed stream, so it must match
     * encode call for call.
     */
    @Override
    public RawGLrop_FramebufferTexture3D decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int target = buffer.decodeCARD32asInt();
        RawGLConstant target_refined = new RawGLConstant(target);
        int attachment = buffer.decodeCARD32asInt();
        RawGLConstant attachment_refined = new RawGLConstant(attachment);
        int textarget = buffer.decodeCARD32asInt();
        RawGLConstant textarget_refined = new RawGLConstant(textarget);
        int texture = buffer.decodeCARD32asInt();
        int level = buffer.decodeCARD32asInt();
        int zoffset = buffer.decodeCARD32asInt();
        return new RawGLrop_FramebufferTexture3D(GLXRenderOpcode.X_GLrop_FramebufferTexture3D,length,target_refined,attachment_refined,textarget_refined,texture,level,zoffset);
    }

    /**
     * Emits the six values in the order decode expects. An extra or missing call would shift every
     * later field in the stream.
     */
    @Override
    public void encode(RawGLrop_FramebufferTexture3D origin, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(origin.target.value);
        buffer.encodeCARD32asInt(origin.attachment.value);
        buffer.encodeCARD32asInt(origin.textarget.value);
        buffer.encodeCARD32asInt(origin.texture);
        buffer.encodeCARD32asInt(origin.level);
        buffer.encodeCARD32asInt(origin.zoffset);
    }

}
