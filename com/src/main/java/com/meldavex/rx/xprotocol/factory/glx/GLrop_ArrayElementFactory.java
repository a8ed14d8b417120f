/*
 * Converts the GLX ArrayElement render command between RawGLrop_ArrayElement and its wire forms.
 * readBody and writeBody use a plain XByteBuffer, and decode and encode use a compressed stream.
 * The body is the single array field, and each reader returns a command tagged
 * X_GLrop_ArrayElement with the caller's length.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ArrayElement;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ArrayElement.class)
public final class GLrop_ArrayElementFactory implements IRenderCmdFactory<RawGLrop_ArrayElement> {
    public static final GLrop_ArrayElementFactory instance = new GLrop_ArrayElementFactory();

    /**
     * Only one field is read; the length argument is recorded but not used to size the read.
     */
    public RawGLrop_ArrayElement readBody(int length, XByteBuffer buffer) {
        int array = buffer.getCARD32asInt();

        return new RawGLrop_ArrayElement(
            GLXRenderOpcode.X_GLrop_ArrayElement,
            length,
            array
        );
    }

    public void writeBody(RawGLrop_ArrayElement command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.array);
    }

    /**
     * Reads the array field from the compressed stream; seqNumCache and requestCache play no part,
     * matching encode.
     */
    public RawGLrop_ArrayElement decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int array = buffer.decodeCARD32asInt();

        return new RawGLrop_ArrayElement(
            GLXRenderOpcode.X_GLrop_ArrayElement,
            length,
            array
        );
    }

    public void encode(RawGLrop_ArrayElement command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.array);
    }
}
