/*
 * Moves a Normal3iv render command, three signed 32-bit components, between wire bytes and a
 * RawGLrop_Normal3iv. The raw path reads into a preallocated array of three and writes the
 * command's array back. The compressed path decodes exactly three values and encodes whatever the
 * stored array holds. The count of three is fixed by this code, not taken from the length
 * argument.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Normal3iv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Normal3iv body: three INT32 components.
 */
@GLXRenderFactory(RawGLrop_Normal3iv.class)
public final class GLrop_Normal3ivFactory implements IRenderCmdFactory<RawGLrop_Normal3iv> {
    /**
     * Shared instance with no per-call state.
     */
    public static final GLrop_Normal3ivFactory instance = new GLrop_Normal3ivFactory();

    @Override
    public RawGLrop_Normal3iv readBody(int length, XByteBuffer buffer) {
        // The array's size of three sets how many values the read fills.
        int[] v = new int[3];
        buffer.getLISTofINT32(v);
        return new RawGLrop_Normal3iv(GLXRenderOpcode.X_GLrop_Normal3iv, length, v);
    }

    @Override
    public void writeBody(RawGLrop_Normal3iv command, XByteBuffer buffer) {
        // Writes every element of command.v, so an array that is not three long would change the
        // body size.
        buffer.putLISTofINT32(command.v);
    }

    @Override
    public RawGLrop_Normal3iv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // The count of three must match the three values encode writes.
        int[] v = buffer.decodeLISTofINT32(3);
        return new RawGLrop_Normal3iv(GLXRenderOpcode.X_GLrop_Normal3iv, length, v);
    }

    @Override
    public void encode(RawGLrop_Normal3iv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeLISTofINT32(command.v);
    }
}
