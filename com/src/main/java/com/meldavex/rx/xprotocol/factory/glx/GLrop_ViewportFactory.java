/*
 * Converts the viewport render command, four signed 32-bit values x, y, width and height, between
 * its object form and two byte formats. readBody and writeBody handle the 16-byte plain body
 * through XByteBuffer, and decode and encode handle the compressed stream. Every path uses the
 * same field order, so a change to one method must be made in its partner as well. The single
 * shared instance has no state.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Viewport;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Implements the rop_Viewport render command decoder/encoder
 */
@GLXRenderFactory(RawGLrop_Viewport.class)
public final class GLrop_ViewportFactory implements IRenderCmdFactory<RawGLrop_Viewport> {

    /** Static factory instance */
    public static final GLrop_ViewportFactory instance = new GLrop_ViewportFactory();

    /**
     * Reads RawGLrop_Viewport from XByteBuffer
     */
    @Override
    public RawGLrop_Viewport readBody(int length, XByteBuffer buffer) {
        // All four fields are signed, and none is checked, so a negative width or height is read
        // and stored unchanged.
        int x = (int)buffer.getINT32();
        int y = (int)buffer.getINT32();
        int width = (int)buffer.getINT32();
        int height = (int)buffer.getINT32();

        // The opcode comes from this constant rather than the body, and length is stored as given.
        return new RawGLrop_Viewport(GLXRenderOpcode.X_GLrop_Viewport, length, x, y, width, height);
    }

    /**
     * Writes RawGLrop_Viewport to XByteBuffer
     */
    @Override
    public void writeBody(RawGLrop_Viewport command, XByteBuffer buffer) {
        // The write order x, y, width, height must match readBody, or the fields would swap places
        // on the next read.
        buffer.putINT32(command.x);
        buffer.putINT32(command.y);
        buffer.putINT32(command.width);
        buffer.putINT32(command.height);
    }

    /**
     * Decode RawGLrop_Viewport from XDecodeBuffer
     */
    @Override
    public RawGLrop_Viewport decode(int length, SequenceNumberQueueEntry seqNumCache,
                                          RequestCache requestCache, XDecodeBuffer buffer) {
        // The compressed path reads the same four signed fields in the same order as readBody.
        int x = (int)buffer.decodeINT32();
        int y = (int)buffer.decodeINT32();
        int width = (int)buffer.decodeINT32();
        int height = (int)buffer.decodeINT32();

        return new RawGLrop_Viewport(GLXRenderOpcode.X_GLrop_Viewport, length, x, y, width, height);
    }

    /**
     * Encode RawGLrop_Viewport to XEncodeBuffer
     */
    @Override
    public void encode(RawGLrop_Viewport command, SequenceNumberQueueEntry seqNumCache,
                                          RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeINT32(command.x);
        buffer.encodeINT32(command.y);
        buffer.encodeINT32(command.width);
        // Height is written last, matching the last field that decode reads.
        buffer.encodeINT32(command.height);
    }

}
