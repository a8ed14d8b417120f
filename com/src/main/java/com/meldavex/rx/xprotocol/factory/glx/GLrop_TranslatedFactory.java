/*
 * Converts Translated between the plain and coded forms as three FLOAT64 values x, y and z. All
 * four methods handle the fields in x, y, z order. decode must match encode, and readBody must
 * match writeBody, or the coordinates land in the wrong fields. The length is kept as passed and
 * not checked against the fixed body size.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Translated;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Translated body: x, y and z as FLOAT64, 24 bytes in all.
 */
@GLXRenderFactory(RawGLrop_Translated.class)
public final class GLrop_TranslatedFactory implements IRenderCmdFactory<RawGLrop_Translated> {
    /**
     * The factory has no fields, so this instance is shared.
     */
    public static final GLrop_TranslatedFactory instance = new GLrop_TranslatedFactory();

    @Override
    public RawGLrop_Translated readBody(int length, XByteBuffer buffer) {
        // The read order fixes the field order: the first double is x.
        double x = buffer.getFLOAT64();
        double y = buffer.getFLOAT64();
        double z = buffer.getFLOAT64();
        return new RawGLrop_Translated(GLXRenderOpcode.X_GLrop_Translated, length, x, y, z);
    }

    @Override
    public void writeBody(RawGLrop_Translated command, XByteBuffer buffer) {
        // Writes x, y, z in the order readBody reads them.
        buffer.putFLOAT64(command.x);
        buffer.putFLOAT64(command.y);
        buffer.putFLOAT64(command.z);
    }

    @Override
    public RawGLrop_Translated decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        // Reads in the same order encode writes, with no count or length involved.
        double x = buffer.decodeFLOAT64();
        double y = buffer.decodeFLOAT64();
        double z = buffer.decodeFLOAT64();
        return new RawGLrop_Translated(GLXRenderOpcode.X_GLrop_Translated, length, x, y, z);
    }

    @Override
    public void encode(RawGLrop_Translated command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeFLOAT64(command.x);
        buffer.encodeFLOAT64(command.y);
        buffer.encodeFLOAT64(command.z);
    }
}
