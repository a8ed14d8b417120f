/*
 * Converts the Ortho render command between wire form and a RawGLrop_Ortho holding six doubles.
 * readBody and writeBody read and write them as FLOAT64 through XByteBuffer, and decode and encode
 * do the same through the compressor buffers. All four methods must list the values in one order:
 * left, right, bottom, top, zNear, zFar. A swap on any one side would silently exchange planes
 * without changing the size, so nothing downstream would notice.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Ortho;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Ortho body: left, right, bottom, top, zNear and zFar as FLOAT64, 48 bytes in all.
 */
@GLXRenderFactory(RawGLrop_Ortho.class)
public final class GLrop_OrthoFactory implements IRenderCmdFactory<RawGLrop_Ortho> {
    /**
     * One instance shared by all callers; there are no other fields.
     */
    public static final GLrop_OrthoFactory instance = new GLrop_OrthoFactory();

    @Override
    public RawGLrop_Ortho readBody(int length, XByteBuffer buffer) {
        // Each read consumes eight bytes, so six reads take the whole 48-byte body, leaving the
        // buffer at the next command.
        double left = buffer.getFLOAT64();
        double right = buffer.getFLOAT64();
        double bottom = buffer.getFLOAT64();
        double top = buffer.getFLOAT64();
        double zNear = buffer.getFLOAT64();
        double zFar = buffer.getFLOAT64();
        // Values go to the constructor in the same order they were read.
        return new RawGLrop_Ortho(GLXRenderOpcode.X_GLrop_Ortho, length, left, right, bottom, top, zNear, zFar);
    }

    @Override
    public void writeBody(RawGLrop_Ortho command, XByteBuffer buffer) {
        // Write order mirrors readBody exactly.
        buffer.putFLOAT64(command.left);
        buffer.putFLOAT64(command.right);
        buffer.putFLOAT64(command.bottom);
        buffer.putFLOAT64(command.top);
        buffer.putFLOAT64(command.zNear);
        buffer.putFLOAT64(command.zFar);
    }

    @Override
    public RawGLrop_Ortho decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // Must follow the same sequence encode uses below.
        double left = buffer.decodeFLOAT64();
        double right = buffer.decodeFLOAT64();
        double bottom = buffer.decodeFLOAT64();
        double top = buffer.decodeFLOAT64();
        double zNear = buffer.decodeFLOAT64();
        double zFar = buffer.decodeFLOAT64();
        return new RawGLrop_Ortho(GLXRenderOpcode.X_GLrop_Ortho, length, left, right, bottom, top, zNear, zFar);
    }

    @Override
    public void encode(RawGLrop_Ortho command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        // Order kept identical to decode.
        buffer.encodeFLOAT64(command.left);
        buffer.encodeFLOAT64(command.right);
        buffer.encodeFLOAT64(command.bottom);
        buffer.encodeFLOAT64(command.top);
        buffer.encodeFLOAT64(command.zNear);
        buffer.encodeFLOAT64(command.zFar);
    }
}
