/*
 * Converts a two-dimensional copy-convolution-filter render command between its body bytes and a
 * RawGLrop_CopyConvolutionFilter2D. The layout is the 1D filter's five fields plus height after
 * width. readBody and writeBody form one mirrored pair over XByteBuffer, and decode and encode
 * form another over the compressor buffers.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CopyConvolutionFilter2D;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_CopyConvolutionFilter2D.class)
public final class GLrop_CopyConvolutionFilter2DFactory implements IRenderCmdFactory<RawGLrop_CopyConvolutionFilter2D> {
    /**
     * Shared instance; the class keeps no state of its own, so one object can serve every command.
     */
    public final static GLrop_CopyConvolutionFilter2DFactory instance = new GLrop_CopyConvolutionFilter2DFactory();

    /**
     * Reads six 32-bit fields, 24 bytes: target at 0 and internalFormat at 4 as CARD32, then
     * signed x, y, width and height at 8, 12, 16 and 20. length is passed into the command
     * unchanged and does not limit the reads.
     */
    @Override
    public RawGLrop_CopyConvolutionFilter2D readBody(int length, XByteBuffer buffer) {
        int target = buffer.getCARD32asInt();
        int internalFormat = buffer.getCARD32asInt();
        int x = buffer.getINT32();
        int y = buffer.getINT32();
        int width = buffer.getINT32();
        int height = buffer.getINT32();

        return new RawGLrop_CopyConvolutionFilter2D(GLXRenderOpcode.X_GLrop_CopyConvolutionFilter2D, length, target, internalFormat, x, y, width, height);
    }

    @Override
    public void writeBody(RawGLrop_CopyConvolutionFilter2D command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.target);
        buffer.putCARD32asInt(command.internalFormat);
        buffer.putINT32(command.x);
        buffer.putINT32(command.y);
        buffer.putINT32(command.width);
        buffer.putINT32(command.height);
    }

    /**
     * Follows encode's order exactly. Because width and height are both INT32, dropping or
     * swapping one would not fail here but would shift or exchange the values that follow.
     */
    @Override
    public RawGLrop_CopyConvolutionFilter2D decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int target = buffer.decodeCARD32asInt();
        int internalFormat = buffer.decodeCARD32asInt();
        int x = buffer.decodeINT32();
        int y = buffer.decodeINT32();
        int width = buffer.decodeINT32();
        int height = buffer.decodeINT32();

        return new RawGLrop_CopyConvolutionFilter2D(GLXRenderOpcode.X_GLrop_CopyConvolutionFilter2D, length, target, internalFormat, x, y, width, height);
    }

    @Override
    public void encode(RawGLrop_CopyConvolutionFilter2D command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.target);
        buffer.encodeCARD32asInt(command.internalFormat);
        buffer.encodeINT32(command.x);
        buffer.encodeINT32(command.y);
        buffer.encodeINT32(command.width);
        buffer.encodeINT32(command.height);
    }
}
