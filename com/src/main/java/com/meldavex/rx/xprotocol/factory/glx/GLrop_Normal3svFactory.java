/*
 * Translates a Normal3sv render command, three 16-bit components held as Java shorts, between wire
 * bytes and a RawGLrop_Normal3sv. The raw path reads and writes with padding turned on, so six
 * value bytes take the padded width on the wire. The compressed path decodes a fixed count of
 * three and encodes the stored array, with no padding flag.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Normal3sv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Normal3sv body: three INT16 components, padded to 8 bytes.
 */
@GLXRenderFactory(RawGLrop_Normal3sv.class)
public final class GLrop_Normal3svFactory implements IRenderCmdFactory<RawGLrop_Normal3sv> {
    /**
     * Stateless shared instance.
     */
    public static final GLrop_Normal3svFactory instance = new GLrop_Normal3svFactory();

    @Override
    public RawGLrop_Normal3sv readBody(int length, XByteBuffer buffer) {
        short[] v = new short[3];
        // Passing true here and in writeBody keeps both raw sides agreed on the padding bytes
        // after the six value bytes.
        buffer.getLISTofCARD16asShort(v, true);
        return new RawGLrop_Normal3sv(GLXRenderOpcode.X_GLrop_Normal3sv, length, v);
    }

    @Override
    public void writeBody(RawGLrop_Normal3sv command, XByteBuffer buffer) {
        buffer.putLISTofCARD16asShort(command.v, true);
    }

    @Override
    public RawGLrop_Normal3sv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // The compressed stream carries no padding flag, so only the three values themselves cross
        // this path.
        short[] v = buffer.decodeLISTofCARD16asShort(3);
        return new RawGLrop_Normal3sv(GLXRenderOpcode.X_GLrop_Normal3sv, length, v);
    }

    @Override
    public void encode(RawGLrop_Normal3sv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeLISTofCARD16asShort(command.v);
    }
}
