/*
 * Translates a PixelTransferi render command between wire bytes and a RawGLrop_PixelTransferi. The
 * body is a 32-bit pname and a signed 32-bit integer param. readBody and writeBody use the raw
 * buffer, and decode and encode use the compressor buffers. Both pairs keep the same field order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PixelTransferi;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * PixelTransferi body: pname as CARD32 then param as INT32.
 */
@GLXRenderFactory(RawGLrop_PixelTransferi.class)
public final class GLrop_PixelTransferiFactory implements IRenderCmdFactory<RawGLrop_PixelTransferi> {
    /**
     * Shared instance, no per-call state.
     */
    public static final GLrop_PixelTransferiFactory instance = new GLrop_PixelTransferiFactory();

    @Override
    public RawGLrop_PixelTransferi readBody(int length, XByteBuffer buffer) {
        int pname = buffer.getCARD32asInt();
        // Read as signed INT32, so negative parameters are kept as they are.
        int param = buffer.getINT32();
        return new RawGLrop_PixelTransferi(GLXRenderOpcode.X_GLrop_PixelTransferi, length, pname, param);
    }

    @Override
    public void writeBody(RawGLrop_PixelTransferi command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.pname);
        // Written back with the same signed type it was read with.
        buffer.putINT32(command.param);
    }

    @Override
    public RawGLrop_PixelTransferi decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int pname = buffer.decodeCARD32asInt();
        // Reads in the order encode writes: pname first.
        int param = buffer.decodeINT32();
        return new RawGLrop_PixelTransferi(GLXRenderOpcode.X_GLrop_PixelTransferi, length, pname, param);
    }

    @Override
    public void encode(RawGLrop_PixelTransferi command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        // Mirrors decode above.
        buffer.encodeCARD32asInt(command.pname);
        buffer.encodeINT32(command.param);
    }
}
