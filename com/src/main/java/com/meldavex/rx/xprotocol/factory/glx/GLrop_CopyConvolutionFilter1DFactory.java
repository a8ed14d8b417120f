/*
 * Converts a one-dimensional copy-convolution-filter render command between its body bytes and a
 * RawGLrop_CopyConvolutionFilter1D. The body has the same five-field layout as the
 * copy-color-table command: target, internalFormat, x, y, width. readBody and writeBody mirror
 * each other over XByteBuffer, and decode and encode mirror each other over the compressor
 * buffers.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CopyConvolutionFilter1D;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_CopyConvolutionFilter1D.class)
public final class GLrop_CopyConvolutionFilter1DFactory implements IRenderCmdFactory<RawGLrop_CopyConvolutionFilter1D> {
    /**
     * Shared instance; the class keeps no state of its own, so one object can serve every command.
     */
    public final static GLrop_CopyConvolutionFilter1DFactory instance = new GLrop_CopyConvolutionFilter1DFactory();

    /**
     * Reads 20 bytes: target at 0 and internalFormat at 4 through the CARD32 accessor, then signed
     * x at 8, y at 12 and width at 16. length is kept as given, and the opcode is fixed rather
     * than read.
     */
    @Override
    public RawGLrop_CopyConvolutionFilter1D readBody(int length, XByteBuffer buffer) {
        int target = buffer.getCARD32asInt();
        int internalFormat = buffer.getCARD32asInt();
        int x = buffer.getINT32();
        int y = buffer.getINT32();
        int width = buffer.getINT32();

        return new RawGLrop_CopyConvolutionFilter1D(GLXRenderOpcode.X_GLrop_CopyConvolutionFilter1D, length, target, internalFormat, x, y, width);
    }

    @Override
    public void writeBody(RawGLrop_CopyConvolutionFilter1D command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.target);
        buffer.putCARD32asInt(command.internalFormat);
        buffer.putINT32(command.x);
        buffer.putINT32(command.y);
        buffer.putINT32(command.width);
    }

    /**
     * Reads the fields in the order encode writes them; any change to one method needs the same
     * change in the other.
     */
    @Override
    public RawGLrop_CopyConvolutionFilter1D decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int target = buffer.decodeCARD32asInt();
        int internalFormat = buffer.decodeCARD32asInt();
        int x = buffer.decodeINT32();
        int y = buffer.decodeINT32();
        int width = buffer.decodeINT32();

        return new RawGLrop_CopyConvolutionFilter1D(GLXRenderOpcode.X_GLrop_CopyConvolutionFilter1D, length, target, internalFormat, x, y, width);
    }

    @Override
    public void encode(RawGLrop_CopyConvolutionFilter1D command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.target);
        buffer.encodeCARD32asInt(command.internalFormat);
        buffer.encodeINT32(command.x);
        buffer.encodeINT32(command.y);
        buffer.encodeINT32(command.width);
    }
}
