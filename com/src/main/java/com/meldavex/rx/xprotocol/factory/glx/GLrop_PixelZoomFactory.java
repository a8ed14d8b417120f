/*
 * Carries the PixelZoom render command, two 32-bit float zoom factors, between wire bytes and a
 * RawGLrop_PixelZoom. The raw path goes through XByteBuffer and the compressed path through the
 * compressor's buffers. On every path xfactor comes before yfactor, so a swap on one side would
 * transpose the zoom without any size change.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PixelZoom;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * PixelZoom body: xfactor then yfactor, both FLOAT32.
 */
@GLXRenderFactory(RawGLrop_PixelZoom.class)
public final class GLrop_PixelZoomFactory implements IRenderCmdFactory<RawGLrop_PixelZoom> {
    /**
     * Stateless shared instance.
     */
    public static final GLrop_PixelZoomFactory instance = new GLrop_PixelZoomFactory();

    @Override
    public RawGLrop_PixelZoom readBody(int length, XByteBuffer buffer) {
        // Two four-byte reads take the whole eight-byte body.
        float xfactor = buffer.getFLOAT32();
        float yfactor = buffer.getFLOAT32();
        return new RawGLrop_PixelZoom(GLXRenderOpcode.X_GLrop_PixelZoom, length, xfactor, yfactor);
    }

    @Override
    public void writeBody(RawGLrop_PixelZoom command, XByteBuffer buffer) {
        // Same order as readBody.
        buffer.putFLOAT32(command.xfactor);
        buffer.putFLOAT32(command.yfactor);
    }

    @Override
    public RawGLrop_PixelZoom decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // Follows encode's order exactly.
        float xfactor = buffer.decodeFLOAT32();
        float yfactor = buffer.decodeFLOAT32();
        return new RawGLrop_PixelZoom(GLXRenderOpcode.X_GLrop_PixelZoom, length, xfactor, yfactor);
    }

    @Override
    public void encode(RawGLrop_PixelZoom command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        // Kept in the order decode expects.
        buffer.encodeFLOAT32(command.xfactor);
        buffer.encodeFLOAT32(command.yfactor);
    }
}
