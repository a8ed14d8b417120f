/*
 * Converts the GLX AttachObject render command between RawGLrop_AttachObject and its wire forms.
 * readBody and writeBody use a plain XByteBuffer, and decode and encode use a compressed stream.
 * The body is two ints, container then object, and readers tag the result with
 * X_GLrop_AttachObjectARB and the caller's length.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_AttachObject;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_AttachObject.class)
public final class GLrop_AttachObjectFactory implements IRenderCmdFactory<RawGLrop_AttachObject> {
    public static final GLrop_AttachObjectFactory instance = new GLrop_AttachObjectFactory();

    /**
     * container is read first and object second, matching writeBody. Both fields are ints, so
     * reversing the order would still compile but would exchange the two values.
     */
    public RawGLrop_AttachObject readBody(int length, XByteBuffer buffer) {
        int container = buffer.getCARD32asInt();
        int object = buffer.getCARD32asInt();

        return new RawGLrop_AttachObject(
            GLXRenderOpcode.X_GLrop_AttachObjectARB,
            length,
            container,
            object
        );
    }

    public void writeBody(RawGLrop_AttachObject command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.container);
        buffer.putCARD32asInt(command.object);
    }

    /**
     * Decodes in the same order that encode writes; the caches are ignored.
     */
    public RawGLrop_AttachObject decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int container = buffer.decodeCARD32asInt();
        int object = buffer.decodeCARD32asInt();

        return new RawGLrop_AttachObject(
            GLXRenderOpcode.X_GLrop_AttachObjectARB,
            length,
            container,
            object
        );
    }

    public void encode(RawGLrop_AttachObject command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.container);
        buffer.encodeCARD32asInt(command.object);
    }
}
