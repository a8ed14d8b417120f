/*
 * Converts the PixelTransferf render command, a 32-bit pname followed by a 32-bit float param,
 * between wire bytes and a RawGLrop_PixelTransferf. Raw handling uses XByteBuffer and compressed
 * handling uses XDecodeBuffer and XEncodeBuffer. Every path keeps pname first and param second.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PixelTransferf;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * PixelTransferf body: pname as CARD32 then param as FLOAT32.
 */
@GLXRenderFactory(RawGLrop_PixelTransferf.class)
public final class GLrop_PixelTransferfFactory implements IRenderCmdFactory<RawGLrop_PixelTransferf> {
    /**
     * One shared instance; the class holds no state between calls.
     */
    public static final GLrop_PixelTransferfFactory instance = new GLrop_PixelTransferfFactory();

    @Override
    public RawGLrop_PixelTransferf readBody(int length, XByteBuffer buffer) {
        int pname = buffer.getCARD32asInt();
        // The parameter is read as a float, unlike the sibling codec that reads an INT32 at this
        // position.
        float param = buffer.getFLOAT32();
        return new RawGLrop_PixelTransferf(GLXRenderOpcode.X_GLrop_PixelTransferf, length, pname, param);
    }

    @Override
    public void writeBody(RawGLrop_PixelTransferf command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.pname);
        // The order matches readBody, giving eight body bytes.
        buffer.putFLOAT32(command.param);
    }

    @Override
    public RawGLrop_PixelTransferf decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // Mirrors encode: pname, then the float parameter.
        int pname = buffer.decodeCARD32asInt();
        float param = buffer.decodeFLOAT32();
        return new RawGLrop_PixelTransferf(GLXRenderOpcode.X_GLrop_PixelTransferf, length, pname, param);
    }

    @Override
    public void encode(RawGLrop_PixelTransferf command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        // Must stay in step with decode.
        buffer.encodeCARD32asInt(command.pname);
        buffer.encodeFLOAT32(command.param);
    }
}
