/*
 * Converts the TexCoord1sv render command, one signed 16-bit value, to and from
 * RawGLrop_TexCoord1sv. On the wire the body is padded to 4 bytes. The compressor pair, decode and
 * encode, carries only the 16-bit value, so the padding appears only in readBody and writeBody.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexCoord1sv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexCoord1sv.class)
public final class GLrop_TexCoord1svFactory implements IRenderCmdFactory<RawGLrop_TexCoord1sv> {

    public static final GLrop_TexCoord1svFactory instance = new GLrop_TexCoord1svFactory();

    /**
     * Reads 2 bytes of value, then skips 2 pad bytes, leaving the buffer 4 bytes past where it
     * started. Without the skip, the position would sit 2 bytes short of the body's end.
     */
    public RawGLrop_TexCoord1sv readBody(int length, XByteBuffer buffer) {
        short v = buffer.getINT16();
        buffer.skipPAD8(2); // PAD 2
        return new RawGLrop_TexCoord1sv(GLXRenderOpcode.X_GLrop_TexCoord1sv, length, v);
    }

    /**
     * Pads after the value so the written body is 4 bytes, matching what readBody consumes.
     */
    public void writeBody(RawGLrop_TexCoord1sv command, XByteBuffer buffer) {
        buffer.putINT16(command.v);
        buffer.putPAD8(2); // PAD 2
    }

    /**
     * No padding here, because encode writes only the value.
     */
    public RawGLrop_TexCoord1sv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        short v = buffer.decodeINT16();
        return new RawGLrop_TexCoord1sv(GLXRenderOpcode.X_GLrop_TexCoord1sv, length, v);
    }

    public void encode(RawGLrop_TexCoord1sv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeINT16(command.v);
    }
}
