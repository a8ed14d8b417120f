/*
 * Converts a window-position render command made of three 32-bit floats, x, y and z, between its
 * object form and two byte formats. readBody and writeBody cover the 12-byte plain body through
 * XByteBuffer, and decode and encode cover the compressed stream. The field order x, y, z is the
 * same on every path and must stay matched between each reader and its writer. The single shared
 * instance holds no state.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_WindowPos;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Implements the rop_WindowPos render command decoder/encoder
 */
@GLXRenderFactory(RawGLrop_WindowPos.class)
public final class GLrop_WindowPosFactory implements IRenderCmdFactory<RawGLrop_WindowPos> {

    /** Static factory instance */
    public static final GLrop_WindowPosFactory instance = new GLrop_WindowPosFactory();

    /**
     * Reads RawGLrop_WindowPos from XByteBuffer
     */
    @Override
    public RawGLrop_WindowPos readBody(int length, XByteBuffer buffer) {
        // The three floats are read in order x, y, z, 12 bytes in all, and none is range-checked,
        // so any float value is stored as read.
        float x = (float)buffer.getFLOAT32();
        float y = (float)buffer.getFLOAT32();
        float z = (float)buffer.getFLOAT32();

        // The opcode is fixed by this constant, and length passes through unchanged.
        return new RawGLrop_WindowPos(GLXRenderOpcode.X_GLrop_WindowPos, length, x, y, z);
    }

    /**
     * Writes RawGLrop_WindowPos to XByteBuffer
     */
    @Override
    public void writeBody(RawGLrop_WindowPos command, XByteBuffer buffer) {
        // Written in the same x, y, z order that readBody expects.
        buffer.putFLOAT32(command.x);
        buffer.putFLOAT32(command.y);
        buffer.putFLOAT32(command.z);
    }

    /**
     * Decode RawGLrop_WindowPos from XDecodeBuffer
     */
    @Override
    public RawGLrop_WindowPos decode(int length, SequenceNumberQueueEntry seqNumCache,
                                          RequestCache requestCache, XDecodeBuffer buffer) {
        // The compressed stream carries the same three floats in the same order as the plain body.
        float x = (float)buffer.decodeFLOAT32();
        float y = (float)buffer.decodeFLOAT32();
        float z = (float)buffer.decodeFLOAT32();

        return new RawGLrop_WindowPos(GLXRenderOpcode.X_GLrop_WindowPos, length, x, y, z);
    }

    /**
     * Encode RawGLrop_WindowPos to XEncodeBuffer
     */
    @Override
    public void encode(RawGLrop_WindowPos command, SequenceNumberQueueEntry seqNumCache,
                                          RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeFLOAT32(command.x);
        buffer.encodeFLOAT32(command.y);
        buffer.encodeFLOAT32(command.z);
    }

}
