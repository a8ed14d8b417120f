/*
 * Translates one GLX render command between wire bytes and a RawGLrop_Materialf value. readBody
 * and writeBody work on a plain XByteBuffer, and decode and encode work on the compressor's
 * buffers. The body has a fixed layout: two 32-bit unsigned fields, face and pname, then one float
 * param, read in the order they are written.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Materialf;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Materialf.class)
public final class GLrop_MaterialfFactory implements IRenderCmdFactory<RawGLrop_Materialf> {
    /**
     * Holds no fields, so one shared instance serves all commands.
     */
    public static final GLrop_MaterialfFactory instance = new GLrop_MaterialfFactory();

    @Override
    public RawGLrop_Materialf readBody(final int length, final XByteBuffer buffer) {
        // face and pname are kept as plain ints here, while the vector form in
        // GLrop_MaterialfvFactory wraps them in RawGLConstant.
        final int face = buffer.getCARD32asInt();
        final int pname = buffer.getCARD32asInt();
        final float param = buffer.getFLOAT32();
        // length is not used to parse the body; it is only passed into the result.
        return new RawGLrop_Materialf(GLXRenderOpcode.X_GLrop_Materialf, length, face, pname, param);
    }


    @Override
    public void writeBody(final RawGLrop_Materialf coreValue, final XByteBuffer buffer) {
        buffer.putCARD32asInt(coreValue.face);
        buffer.putCARD32asInt(coreValue.pname);
        buffer.putFLOAT32(coreValue.param);
    }

    @Override
    public RawGLrop_Materialf decode(final int lengthField, final SequenceNumberQueueEntry smShortLived, final RequestCache REMOVEMEPLZ, final XDecodeBuffer xdb) {
        final int face = xdb.decodeCARD32asInt();
        final int pname = xdb.decodeCARD32asInt();
        final float param = xdb.decodeFLOAT32();
        return new RawGLrop_Materialf(GLXRenderOpcode.X_GLrop_Materialf, lengthField, face, pname, param);
    }

    @Override
    public void encode(final RawGLrop_Materialf coreValue, final SequenceNumberQueueEntry smShortLived, final RequestCache REMOVEMEPLZ, final XEncodeBuffer xeb) {
        // The order face, pname, param must match decode, as the stream carries only the bare
        // values.
        xeb.encodeCARD32asInt(coreValue.face);
        xeb.encodeCARD32asInt(coreValue.pname);
        xeb.encodeFLOAT32(coreValue.param);
    }

}
