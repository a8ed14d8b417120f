/*
 * Converts a framebuffer-blit render command in both directions, between its raw byte layout and
 * the compressed stream. readBody and writeBody mirror each other over ten 32-bit fields with no
 * padding. decode and encode mirror each other over the same fields in the same order. Both
 * readers build a RawGLrop_BlitFramebuffer tagged with X_GLrop_BlitFramebufferEXT and the caller's
 * length. No state is kept, and entry and requestCache are accepted but never read.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BlitFramebuffer;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_BlitFramebuffer.class)
public final class GLrop_BlitFramebufferFactory implements IRenderCmdFactory<RawGLrop_BlitFramebuffer> {
    /**
     * Shared instance; the class has no fields, so one object can serve every command.
     */
    public static final GLrop_BlitFramebufferFactory instance = new GLrop_BlitFramebufferFactory();

    @SuppressWarnings("unused")
    @Override
    public RawGLrop_BlitFramebuffer readBody(final int length, final XByteBuffer dataBuffer) {
        // The eight coordinates are signed 32-bit values, source corners first and then
        // destination corners, in the order writeBody puts them back.
        final int sx0 = dataBuffer.getINT32();
        final int sy0 = dataBuffer.getINT32();
        final int sx1 = dataBuffer.getINT32();
        final int sy1 = dataBuffer.getINT32();
        final int dx0 = dataBuffer.getINT32();
        final int dy0 = dataBuffer.getINT32();
        final int dx1 = dataBuffer.getINT32();
        final int dy1 = dataBuffer.getINT32();
        // mask and filter are unsigned 32-bit on the wire but held in an int, so a value of 2^31
        // or more shows up negative here, e.g. 0xFFFFFFFF reads as -1.
        final int mask = dataBuffer.getCARD32asInt();
        final int filter = dataBuffer.getCARD32asInt();
        return new RawGLrop_BlitFramebuffer(GLXRenderOpcode.X_GLrop_BlitFramebufferEXT, length, sx0, sy0, sx1, sy1, dx0, dy0, dx1, dy1, mask, filter);
    }

    @SuppressWarnings("unused")
    @Override
    public void writeBody(final RawGLrop_BlitFramebuffer request, final XByteBuffer dataBuffer) {
        // The byte layout has no tags, so this order must match readBody exactly; swapping two
        // puts would silently exchange coordinates for the reader.
        dataBuffer.putINT32(request.sx0);
        dataBuffer.putINT32(request.sy0);
        dataBuffer.putINT32(request.sx1);
        dataBuffer.putINT32(request.sy1);
        dataBuffer.putINT32(request.dx0);
        dataBuffer.putINT32(request.dy0);
        dataBuffer.putINT32(request.dx1);
        dataBuffer.putINT32(request.dy1);
        dataBuffer.putCARD32asInt(request.mask);
        dataBuffer.putCARD32asInt(request.filter);
    }

    @SuppressWarnings("unused")
    @Override
    public RawGLrop_BlitFramebuffer decode(final int length, final SequenceNumberQueueEntry entry, final RequestCache requestCache, final XDecodeBuffer bitputter) {
        // The compressed stream carries the same ten fields with no padding; reading them in any
        // order other than encode's would shift every later value.
        final int sx0 = bitputter.decodeINT32();
        final int sy0 = bitputter.decodeINT32();
        final int sx1 = bitputter.decodeINT32();
        final int sy1 = bitputter.decodeINT32();
        final int dx0 = bitputter.decodeINT32();
        final int dy0 = bitputter.decodeINT32();
        final int dx1 = bitputter.decodeINT32();
        final int dy1 = bitputter.decodeINT32();
        final int mask = bitputter.decodeCARD32asInt();
        final int filter = bitputter.decodeCARD32asInt();
        return new RawGLrop_BlitFramebuffer(GLXRenderOpcode.X_GLrop_BlitFramebufferEXT, length, sx0, sy0, sx1, sy1, dx0, dy0, dx1, dy1, mask, filter);
    }

    @SuppressWarnings("unused")
    @Override
    public void encode(final RawGLrop_BlitFramebuffer request, final SequenceNumberQueueEntry entry, final RequestCache requestCache, final XEncodeBuffer bitputter) {
        // Must stay in step with decode, field for field.
        bitputter.encodeINT32(request.sx0);
        bitputter.encodeINT32(request.sy0);
        bitputter.encodeINT32(request.sx1);
        bitputter.encodeINT32(request.sy1);
        bitputter.encodeINT32(request.dx0);
        bitputter.encodeINT32(request.dy0);
        bitputter.encodeINT32(request.dx1);
        bitputter.encodeINT32(request.dy1);
        bitputter.encodeCARD32asInt(request.mask);
        bitputter.encodeCARD32asInt(request.filter);
    }
}
