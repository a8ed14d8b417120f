/*
 * Translates one GLX render command between wire bytes and a RawGLrop_Materiali value. readBody
 * and writeBody work on a plain XByteBuffer, and decode and encode work on the compressor's
 * buffers. The body has a fixed layout: two 32-bit unsigned fields, face and pname, then one
 * signed 32-bit param. Each reader follows its writer's order exactly.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Materiali;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Materiali.class)
public final class GLrop_MaterialiFactory implements IRenderCmdFactory<RawGLrop_Materiali> {
    /**
     * Holds no fields, so a single shared instance is enough.
     */
    public static final GLrop_MaterialiFactory instance = new GLrop_MaterialiFactory();

    @Override
    public RawGLrop_Materiali readBody(final int length, final XByteBuffer buffer) {
        final int face = buffer.getCARD32asInt();
        final int pname = buffer.getCARD32asInt();
        // This mirrors GLrop_MaterialfFactory except that param is read as a signed integer rather
        // than as a float.
        final int param = buffer.getINT32();
        // length is only stored in the result; the fixed layout needs no size from it.
        return new RawGLrop_Materiali(GLXRenderOpcode.X_GLrop_Materiali, length, face, pname, param);
    }


    @Override
    public void writeBody(final RawGLrop_Materiali coreValue, final XByteBuffer buffer) {
        buffer.putCARD32asInt(coreValue.face);
        buffer.putCARD32asInt(coreValue.pname);
        buffer.putINT32(coreValue.param);
    }

    @Override
    public RawGLrop_Materiali decode(final int lengthField, final SequenceNumberQueueEntry smShortLived, final RequestCache REMOVEMEPLZ, final XDecodeBuffer xdb) {
        final int face = xdb.decodeCARD32asInt();
        final int pname = xdb.decodeCARD32asInt();
        final int param = xdb.decodeINT32();
        return new RawGLrop_Materiali(GLXRenderOpcode.X_GLrop_Materiali, lengthField, face, pname, param);
    }

    @Override
    public void encode(final RawGLrop_Materiali coreValue, final SequenceNumberQueueEntry smShortLived, final RequestCache REMOVEMEPLZ, final XEncodeBuffer xeb) {
        // Must follow the order decode reads, face, then pname, then param, because the values are
        // written with no separators.
        xeb.encodeCARD32asInt(coreValue.face);
        xeb.encodeCARD32asInt(coreValue.pname);
        xeb.encodeINT32(coreValue.param);
    }

}
