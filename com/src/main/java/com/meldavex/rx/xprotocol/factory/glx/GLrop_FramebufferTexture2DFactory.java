/*
 * Converts the two-dimensional framebuffer-texture render command between its record form and two
 * wire forms. The body is five CARD32 fields: target, attachment and textarget wrapped in
 * RawGLConstant, and texture and level as plain ints, 20 bytes in plain form. The layout matches
 * the one-dimensional variant, and only the opcode and record class differ. readBody and writeBody
 * use the plain byte buffer, decode and encode the compressor's buffers, and each reader consumes
 * fields in its writer's order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_FramebufferTexture2D;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_FramebufferTexture2D.class)
public final class GLrop_FramebufferTexture2DFactory implements IRenderCmdFactory<RawGLrop_FramebufferTexture2D>
{
    /**
     * Shared instance; no other fields exist, so one object can serve every call.
     */
    public static final GLrop_FramebufferTexture2DFactory instance = new GLrop_FramebufferTexture2DFactory();

    @Override
    public RawGLrop_FramebufferTexture2D readBody(int length, XByteBuffer buffer)
    {
        // target: CARD32
        final RawGLConstant target = new RawGLConstant(buffer.getCARD32asInt());

        // attachment: CARD32
        final RawGLConstant attachment = new RawGLConstant(buffer.getCARD32asInt());

        // textarget: CARD32
        final RawGLConstant textarget = new RawGLConstant(buffer.getCARD32asInt());

        // texture: CARD32
        final int texture = buffer.getCARD32asInt();

        // level: CARD32
        final int level = buffer.getCARD32asInt();

        // Every field is one CARD32, so the order of the five reads above is the only thing that
        // separates them; a reordering would swap values silently.
        return new RawGLrop_FramebufferTexture2D(GLXRenderOpcode.X_GLrop_FramebufferTexture2D, length, target, attachment, textarget, texture, level);
    }

    /**
     * writeBody unwraps the three constants through .value, so a record with a null target,
     * attachment or textarget throws NullPointerException here, possibly after earlier fields were
     * already written.
     */
    @Override
    public void writeBody(RawGLrop_FramebufferTexture2D command, XByteBuffer buffer)
    {
        // target: CARD32
        buffer.putCARD32asInt(command.target.value);

        // attachment: CARD32
        buffer.putCARD32asInt(command.attachment.value);

        // textarget: CARD32
        buffer.putCARD32asInt(command.textarget.value);

        // texture: CARD32
        buffer.putCARD32asInt(command.texture);

        // level: CARD32
        buffer.putCARD32asInt(command.level);
    }

    /**
     * decode reads the five fields in readBody's order and wraps the first three in RawGLConstant
     * again, so decoded records have the same shape as records read from the plain buffer.
     */
    @Override
    public RawGLrop_FramebufferTexture2D decode(int length, SequenceNumberQueueEntry seqNumCache,
                                                RequestCache requestCache, XDecodeBuffer buffer)
    {
        // target: CARD32
        final RawGLConstant target = new RawGLConstant(buffer.decodeCARD32asInt());

        // attachment: CARD32
        final RawGLConstant attachment = new RawGLConstant(buffer.decodeCARD32asInt());

        // textarget: CARD32
        final RawGLConstant textarget = new RawGLConstant(buffer.decodeCARD32asInt());

        // texture: CARD32
        final int texture = buffer.decodeCARD32asInt();

        // level: CARD32
        final int level = buffer.decodeCARD32asInt();

        // The opcode is fixed to the two-dimensional variant, which is what tells this record
        // apart from the one-dimensional one with the same field layout; length passes through
        // unchanged.
        return new RawGLrop_FramebufferTexture2D(GLXRenderOpcode.X_GLrop_FramebufferTexture2D, length, target, attachment, textarget, texture, level);
    }

    /**
     * encode writes target, attachment, textarget, texture and level in that order, matching
     * decode, and unwraps each constant through .value just as writeBody does.
     */
    @Override
    public void encode(RawGLrop_FramebufferTexture2D command, SequenceNumberQueueEntry seqNumCache,
                       RequestCache requestCache, XEncodeBuffer buffer)
    {
        // target: CARD32
        buffer.encodeCARD32asInt(command.target.value);

        // attachment: CARD32
        buffer.encodeCARD32asInt(command.attachment.value);

        // textarget: CARD32
        buffer.encodeCARD32asInt(command.textarget.value);

        // texture: CARD32
        buffer.encodeCARD32asInt(command.texture);

        // level: CARD32
        buffer.encodeCARD32asInt(command.level);
    }
}
