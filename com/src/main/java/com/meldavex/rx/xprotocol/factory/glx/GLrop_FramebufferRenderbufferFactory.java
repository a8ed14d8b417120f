/*
 * Converts the framebuffer-renderbuffer render command between its record form and two wire forms.
 * The body is four CARD32 fields, target, attachment, renderbuffertarget and renderbuffer, all
 * kept as plain ints, 16 bytes in plain form. readBody and writeBody use the plain byte buffer,
 * decode and encode the compressor's buffers. Each reader must take the four fields in the same
 * order its matching writer emits them.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_FramebufferRenderbuffer;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_FramebufferRenderbuffer.class)
public final class GLrop_FramebufferRenderbufferFactory implements IRenderCmdFactory<RawGLrop_FramebufferRenderbuffer>
{
    /**
     * Shared instance; the class has no other fields, so one object serves every call.
     */
    public static final GLrop_FramebufferRenderbufferFactory instance = new GLrop_FramebufferRenderbufferFactory();

    @Override
    public RawGLrop_FramebufferRenderbuffer readBody(int length, XByteBuffer buffer)
    {
        // target: CARD32
        final int target = buffer.getCARD32asInt();

        // attachment: CARD32
        final int attachment = buffer.getCARD32asInt();

        // renderbuffertarget: CARD32
        final int renderbuffertarget = buffer.getCARD32asInt();

        // renderbuffer: CARD32
        final int renderbuffer = buffer.getCARD32asInt();

        // All four fields share one size and type, so a reordered read would not fail but would
        // silently move values. For example, reading attachment first would put the target's bits
        // into attachment and the attachment's bits into target.
        return new RawGLrop_FramebufferRenderbuffer(GLXRenderOpcode.X_GLrop_FramebufferRenderbuffer, length, target, attachment, renderbuffertarget, renderbuffer);
    }

    /**
     * writeBody emits the four fields in the same order readBody takes them, four CARD32s or 16
     * bytes, so a record written here reads back field for field.
     */
    @Override
    public void writeBody(RawGLrop_FramebufferRenderbuffer command, XByteBuffer buffer)
    {
        // target: CARD32
        buffer.putCARD32asInt(command.target);

        // attachment: CARD32
        buffer.putCARD32asInt(command.attachment);

        // renderbuffertarget: CARD32
        buffer.putCARD32asInt(command.renderbuffertarget);

        // renderbuffer: CARD32
        buffer.putCARD32asInt(command.renderbuffer);
    }

    @Override
    public RawGLrop_FramebufferRenderbuffer decode(int length, SequenceNumberQueueEntry seqNumCache,
                                                   RequestCache requestCache, XDecodeBuffer buffer)
    {
        // target: CARD32
        final int target = buffer.decodeCARD32asInt();

        // attachment: CARD32
        final int attachment = buffer.decodeCARD32asInt();

        // renderbuffertarget: CARD32
        final int renderbuffertarget = buffer.decodeCARD32asInt();

        // renderbuffer: CARD32
        final int renderbuffer = buffer.decodeCARD32asInt();

        // As in readBody, the opcode is fixed and length is carried into the record unchanged; the
        // four decodes above run in the same order that encode writes.
        return new RawGLrop_FramebufferRenderbuffer(GLXRenderOpcode.X_GLrop_FramebufferRenderbuffer, length, target, attachment, renderbuffertarget, renderbuffer);
    }

    /**
     * encode must keep target, attachment, renderbuffertarget, renderbuffer in this order, since
     * decode on the other side reads them back positionally with no tags.
     */
    @Override
    public void encode(RawGLrop_FramebufferRenderbuffer command, SequenceNumberQueueEntry seqNumCache,
                       RequestCache requestCache, XEncodeBuffer buffer)
    {
        // target: CARD32
        buffer.encodeCARD32asInt(command.target);

        // attachment: CARD32
        buffer.encodeCARD32asInt(command.attachment);

        // renderbuffertarget: CARD32
        buffer.encodeCARD32asInt(command.renderbuffertarget);

        // renderbuffer: CARD32
        buffer.encodeCARD32asInt(command.renderbuffer);
    }
}
