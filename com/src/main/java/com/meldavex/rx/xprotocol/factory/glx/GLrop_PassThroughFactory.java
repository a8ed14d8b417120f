/*
 * Converts the PassThrough render command, whose body is one 32-bit float token, between wire
 * bytes and a RawGLrop_PassThrough. Raw conversion goes through XByteBuffer with getFLOAT32 and
 * putFLOAT32. Compressed conversion goes through decodeFLOAT32 and encodeFLOAT32. Each read call
 * takes exactly four bytes.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_PassThrough;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * PassThrough body: a single FLOAT32 token.
 */
@GLXRenderFactory(RawGLrop_PassThrough.class)
public final class GLrop_PassThroughFactory implements IRenderCmdFactory<RawGLrop_PassThrough> {
    /**
     * Shared, stateless instance.
     */
    public static final GLrop_PassThroughFactory instance = new GLrop_PassThroughFactory();

    @Override
    public RawGLrop_PassThrough readBody(int length, XByteBuffer buffer) {
        float token = buffer.getFLOAT32();
        // The token is kept as a float, exactly as read, with no rounding or conversion.
        return new RawGLrop_PassThrough(GLXRenderOpcode.X_GLrop_PassThrough, length, token);
    }

    @Override
    public void writeBody(RawGLrop_PassThrough command, XByteBuffer buffer) {
        buffer.putFLOAT32(command.token);
    }

    @Override
    public RawGLrop_PassThrough decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // The one value here is the one encode writes.
        float token = buffer.decodeFLOAT32();
        return new RawGLrop_PassThrough(GLXRenderOpcode.X_GLrop_PassThrough, length, token);
    }

    @Override
    public void encode(RawGLrop_PassThrough command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        // The sole field, so the encoded body holds nothing else.
        buffer.encodeFLOAT32(command.token);
    }
}
