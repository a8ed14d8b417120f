/*
 * Converts the one-dimensional framebuffer-texture render command between its record form and two
 * wire forms. The body is five CARD32 fields: target, attachment and textarget are wrapped in
 * RawGLConstant, while texture and level stay plain ints, 20 bytes in plain form. Readers wrap
 * each raw value and writers unwrap it through .value, so the wrapping changes the record's types
 * but not the bytes. readBody and writeBody use the plain byte buffer, decode and encode the
 * compressor's buffers.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_FramebufferTexture1D;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_FramebufferTexture1D.class)
public final class GLrop_FramebufferTexture1DFactory implements IRenderCmdFactory<RawGLrop_FramebufferTexture1D>
{
    /**
     * Shared instance; the class holds no other fields, so calls share no state.
     */
    public static final GLrop_FramebufferTexture1DFactory instance = new GLrop_FramebufferTexture1DFactory();

    @Override
    public RawGLrop_FramebufferTexture1D readBody(int length, XByteBuffer buffer)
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

        // The five reads above run in a fixed order; since every field is one CARD32, swapping any
        // two would silently trade their values rather than fail.
        return new RawGLrop_FramebufferTexture1D(GLXRenderOpcode.X_GLrop_FramebufferTexture1D, length, target, attachment, textarget, texture, level);
    }

    /**
     * Each wrapped field is unwrapped through .value, so a record built with a null target,
     * attachment or textarget makes this method throw NullPointerException before the body is
     * complete.
     */
    @Override
    public void writeBody(RawGLrop_FramebufferTexture1D command, XByteBuffer buffer)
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
     * decode takes the same five fields in the same order as readBody, wrapping the first three in
     * RawGLConstant again so that decoded records have the same shape as ones read from the plain
     * buffer.
     */
    @Override
    public RawGLrop_FramebufferTexture1D decode(int length, SequenceNumberQueueEntry seqNumCache,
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

        // The opcode is fixed and length passes through unchanged; nothing here checks that length
        // matches the five-field body.
        return new RawGLrop_FramebufferTexture1D(GLXRenderOpcode.X_GLrop_FramebufferTexture1D, length, target, attachment, textarget, texture, level);
    }

    /**
     * encode unwraps the three constants through .value and writes all five fields in the order
     * decode expects; as in writeBody, a null constant in the record causes a NullPointerException
     * here.
     */
    @Override
    public void encode(RawGLrop_FramebufferTexture1D command, SequenceNumberQueueEntry seqNumCache,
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
