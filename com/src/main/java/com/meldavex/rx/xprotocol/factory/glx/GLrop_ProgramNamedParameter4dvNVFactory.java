/*
 * Carries a render command whose body is an id, a name length, four FLOAT64 values and then that
 * many name bytes, converting it to and from RawGLrop_ProgramNamedParameter4dvNV. readBody and
 * writeBody use the XByteBuffer, decode and encode use the compressor buffers, and both pairs use
 * the same field order. Before any name array is built, checkNameLength checks the length field
 * against the request length passed in. A bad value therefore fails with an exception rather than
 * reaching the allocation. The len field is stored in the command alongside the name it sized.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ProgramNamedParameter4dvNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ProgramNamedParameter4dvNV.class)
public final class GLrop_ProgramNamedParameter4dvNVFactory
        implements IRenderCmdFactory<RawGLrop_ProgramNamedParameter4dvNV> {

    public static final GLrop_ProgramNamedParameter4dvNVFactory instance =
        new GLrop_ProgramNamedParameter4dvNVFactory();

    @Override
    public RawGLrop_ProgramNamedParameter4dvNV readBody(int length, XByteBuffer buffer) {

        int id;
        int len;
        double[] params;
        byte[] name;

        id = buffer.getCARD32asInt();
        len = buffer.getCARD32asInt();
        params = new double[4];
        buffer.getLISTofFLOAT64(params);
        // The name array takes its size from the checked len: for example, len 6 with length 60
        // gives a six-byte array, while len 70 with the same length throws.
        name = new byte[checkNameLength(len, length)];
        buffer.getLISTofINT8(name, true);

        return new RawGLrop_ProgramNamedParameter4dvNV(
            GLXRenderOpcode.X_GLrop_ProgramNamedParameter4dvNV, length,
            id, len, params, name);
    }

    @Override
    public void writeBody(RawGLrop_ProgramNamedParameter4dvNV command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.id);
        buffer.putCARD32asInt(command.len);
        buffer.putLISTofFLOAT64(command.params);
        buffer.putLISTofINT8(command.name, true);
    }

    @Override
    public RawGLrop_ProgramNamedParameter4dvNV decode(int length, SequenceNumberQueueEntry seqNumCache,
                                               RequestCache requestCache, XDecodeBuffer buffer) {
        int id;
        int len;
        double[] params;
        byte[] name;

        id = buffer.decodeCARD32asInt();
        len = buffer.decodeCARD32asInt();
        params = buffer.decodeLISTofFLOAT64(4);
        // The same check guards the compressed path, so decodeLISTofINT8 is never asked for a
        // negative count.
        name = buffer.decodeLISTofINT8(checkNameLength(len, length));

        return new RawGLrop_ProgramNamedParameter4dvNV(
            GLXRenderOpcode.X_GLrop_ProgramNamedParameter4dvNV, length,
            id, len, params, name);
    }

    @Override
    public void encode(RawGLrop_ProgramNamedParameter4dvNV command, SequenceNumberQueueEntry seqNumCache,
                       RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.id);
        buffer.encodeCARD32asInt(command.len);
        buffer.encodeLISTofFLOAT64(command.params);
        buffer.encodeLISTofINT8(command.name);
    }

    /**
     * Returns len unchanged when 0 ≤ len ≤ length, and zero gives an empty name. Negative values
     * are rejected, including CARD32 values above 2^31−1, which are negative once held in a Java
     * int.
     */
    private static int checkNameLength(int len, int length) {
        if (len < 0 || len > length) {
            throw new IllegalArgumentException(
                "name length " + len + " exceeds request length " + length);
        }
        return len;
    }

}
