/*
 * Converts the GLX ActiveTexture render command between RawGLrop_ActiveTexture and its wire forms.
 * readBody and writeBody use a plain XByteBuffer, and decode and encode use a compressed stream.
 * The single texture field travels as a raw int, which the readers wrap in a RawGLConstant and the
 * writers unwrap through its value field.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ActiveTexture;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ActiveTexture.class)
public final class GLrop_ActiveTextureFactory implements IRenderCmdFactory<RawGLrop_ActiveTexture> {
    public static final GLrop_ActiveTextureFactory instance = new GLrop_ActiveTextureFactory();

    public RawGLrop_ActiveTexture readBody(int length, XByteBuffer buffer) {
        int value = buffer.getCARD32asInt();
        // The constant is rebuilt from the raw int on every read, and the writers send
        // texture.value, so the wrapper has to keep that int for a round trip to work.
        RawGLConstant texture = new RawGLConstant(value);

        return new RawGLrop_ActiveTexture(
            GLXRenderOpcode.X_GLrop_ActiveTexture,
            length,
            texture
        );
    }

    public void writeBody(RawGLrop_ActiveTexture command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.texture.value);
    }

    /**
     * Caches are unused; the texture constant comes only from the compressed buffer, mirroring
     * encode.
     */
    public RawGLrop_ActiveTexture decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int value = buffer.decodeCARD32asInt();
        RawGLConstant texture = new RawGLConstant(value);

        return new RawGLrop_ActiveTexture(
            GLXRenderOpcode.X_GLrop_ActiveTexture,
            length,
            texture
        );
    }

    public void encode(RawGLrop_ActiveTexture command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.texture.value);
    }
}
