/*
 * Converts the GLX AlphaFunc render command between RawGLrop_AlphaFunc and its wire forms.
 * readBody and writeBody use a plain XByteBuffer, and decode and encode use a compressed stream.
 * The body is a function constant, carried as an int wrapped in RawGLConstant, followed by the
 * float ref value. Readers tag the result with X_GLrop_AlphaFunc and keep the caller's length.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_AlphaFunc;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_AlphaFunc.class)
public final class GLrop_AlphaFuncFactory implements IRenderCmdFactory<RawGLrop_AlphaFunc> {
    public static final GLrop_AlphaFuncFactory instance = new GLrop_AlphaFuncFactory();

    public RawGLrop_AlphaFunc readBody(int length, XByteBuffer buffer) {
        int value = buffer.getCARD32asInt();
        // func must be read before ref, because writeBody puts func.value first; swapping the
        // reads would misread both fields.
        RawGLConstant func = new RawGLConstant(value);
        float ref = buffer.getFLOAT32();

        return new RawGLrop_AlphaFunc(
            GLXRenderOpcode.X_GLrop_AlphaFunc,
            length,
            func,
            ref
        );
    }

    public void writeBody(RawGLrop_AlphaFunc command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.func.value);
        buffer.putFLOAT32(command.ref);
    }

    /**
     * Uses the same order as readBody but reads from the compressed buffer; the caches are not
     * consulted.
     */
    public RawGLrop_AlphaFunc decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int value = buffer.decodeCARD32asInt();
        RawGLConstant func = new RawGLConstant(value);
        float ref = buffer.decodeFLOAT32();

        return new RawGLrop_AlphaFunc(
            GLXRenderOpcode.X_GLrop_AlphaFunc,
            length,
            func,
            ref
        );
    }

    /**
     * Mirrors decode field for field: func.value, then ref.
     */
    public void encode(RawGLrop_AlphaFunc command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.func.value);
        buffer.encodeFLOAT32(command.ref);
    }
}
