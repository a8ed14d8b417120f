/*
 * Converts the GLX BindAttribLocationNV render command between raw bytes and the compressed
 * stream, with the name as a variable tail after two CARD32 values. The name's size is not carried
 * on its own: readBody and decode both derive it from the command length through nameSize. The
 * length handed to decode must therefore equal the one the command had when it was encoded. The
 * factory is a stateless singleton and ignores both caches.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_BindAttribLocationNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * BindAttribLocationNV body: program, index, then the name bytes that fill the rest of the command after its 12-byte fixed part.
 */
@GLXRenderFactory(RawGLrop_BindAttribLocationNV.class)
public final class GLrop_BindAttribLocationNVFactory implements IRenderCmdFactory<RawGLrop_BindAttribLocationNV> {
    public static final GLrop_BindAttribLocationNVFactory instance = new GLrop_BindAttribLocationNVFactory();

    /**
     * The name fills the command after its 12-byte fixed part; a shorter length throws.
     */
    private static int nameSize(int length) {
        // Example: length 20 gives 8 name bytes, length 12 gives an empty name, and length 11
        // throws.
        if (length < 12)
            throw new IllegalArgumentException("BindAttribLocationNV command length too short: " + length);
        return length - 12;
    }

    @Override
    public RawGLrop_BindAttribLocationNV readBody(int length, XByteBuffer buffer) {
        int program = buffer.getCARD32asInt();
        int index = buffer.getCARD32asInt();
        // program and index have already been consumed when nameSize throws for a short length.
        byte[] name = new byte[nameSize(length)];
        buffer.getLISTofINT8(name);
        return new RawGLrop_BindAttribLocationNV(GLXRenderOpcode.X_GLrop_BindAttribLocationNV, length, program, index, name);
    }

    @Override
    public void writeBody(RawGLrop_BindAttribLocationNV command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.program);
        buffer.putCARD32asInt(command.index);
        // The name is written as stored, without being checked against the command length.
        buffer.putLISTofINT8(command.name);
    }

    @Override
    public RawGLrop_BindAttribLocationNV decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int program = buffer.decodeCARD32asInt();
        int index = buffer.decodeCARD32asInt();
        byte[] name = buffer.decodeLISTofINT8(nameSize(length));
        return new RawGLrop_BindAttribLocationNV(GLXRenderOpcode.X_GLrop_BindAttribLocationNV, length, program, index, name);
    }

    @Override
    public void encode(RawGLrop_BindAttribLocationNV command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.program);
        buffer.encodeCARD32asInt(command.index);
        // encode sends only the name bytes, not their count, and decode recomputes the count from
        // length.
        buffer.encodeLISTofINT8(command.name);
    }
}
