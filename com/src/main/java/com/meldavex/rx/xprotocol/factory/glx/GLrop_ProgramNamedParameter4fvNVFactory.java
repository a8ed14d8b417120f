/*
 * Converts the body of a RawGLrop_ProgramNamedParameter4fvNV render command, which is an id, a
 * name length, four FLOAT32 values, then the name bytes. Both the XByteBuffer pair (readBody,
 * writeBody) and the compressed pair (decode, encode) walk these fields in one order.
 * checkNameLength runs on the read len before a name array is made, which ties the name size to
 * the length argument. Apart from the parameter type and its 16 rather than 32 bytes, the flow
 * matches the FLOAT64 variant.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ProgramNamedParameter4fvNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ProgramNamedParameter4fvNV.class)
public final class GLrop_ProgramNamedParameter4fvNVFactory
        implements IRenderCmdFactory<RawGLrop_ProgramNamedParameter4fvNV> {

    public static final GLrop_ProgramNamedParameter4fvNVFactory instance =
        new GLrop_ProgramNamedParameter4fvNVFactory();

    @Override
    public RawGLrop_ProgramNamedParameter4fvNV readBody(int length, XByteBuffer buffer) {

        int id;
        int len;
        float[] params;
        byte[] name;

        id = buffer.getCARD32asInt();
        len = buffer.getCARD32asInt();
        params = new float[4];
        // The floats sit between the length field and the name, so the name bytes start 4 + 4 + 16
        // = 24 bytes into the body.
        buffer.getLISTofFLOAT32(params);
        name = new byte[checkNameLength(len, length)];
        buffer.getLISTofINT8(name, true);

        return new RawGLrop_ProgramNamedParameter4fvNV(
            GLXRenderOpcode.X_GLrop_ProgramNamedParameter4fvNV, length,
            id, len, params, name);
    }

    @Override
    public void writeBody(RawGLrop_ProgramNamedParameter4fvNV command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.id);
        buffer.putCARD32asInt(command.len);
        buffer.putLISTofFLOAT32(command.params);
        // The name is written from command.name rather than sized from command.len. The two must
        // agree, since the read side sizes the array from len.
        buffer.putLISTofINT8(command.name, true);
    }

    @Override
    public RawGLrop_ProgramNamedParameter4fvNV decode(int length, SequenceNumberQueueEntry seqNumCache,
                                               RequestCache requestCache, XDecodeBuffer buffer) {
        int id;
        int len;
        float[] params;
        byte[] name;

        id = buffer.decodeCARD32asInt();
        len = buffer.decodeCARD32asInt();
        params = buffer.decodeLISTofFLOAT32(4);
        name = buffer.decodeLISTofINT8(checkNameLength(len, length));

        return new RawGLrop_ProgramNamedParameter4fvNV(
            GLXRenderOpcode.X_GLrop_ProgramNamedParameter4fvNV, length,
            id, len, params, name);
    }

    @Override
    public void encode(RawGLrop_ProgramNamedParameter4fvNV command, SequenceNumberQueueEntry seqNumCache,
                       RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.id);
        buffer.encodeCARD32asInt(command.len);
        buffer.encodeLISTofFLOAT32(command.params);
        buffer.encodeLISTofINT8(command.name);
    }

    /**
     * Accepts values from 0 up to length inclusive: len 0 gives an empty name and len equal to
     * length passes. Any negative or larger value throws IllegalArgumentException with both
     * numbers in the message.
     */
    private static int checkNameLength(int len, int length) {
        if (len < 0 || len > length) {
            throw new IllegalArgumentException(
                "name length " + len + " exceeds request length " + length);
        }
        return len;
    }

}
