/*
 * Translates one GLX render command between wire bytes and a RawGLrop_MapGrid1d value. readBody
 * and writeBody work on a plain XByteBuffer, and decode and encode work on the compressor's
 * buffers. The body has a fixed layout of two doubles followed by one 32-bit integer, and every
 * reader takes them in the order its writer puts them.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MapGrid1d;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_MapGrid1d.class)
public final class GLrop_MapGrid1dFactory implements IRenderCmdFactory<RawGLrop_MapGrid1d> {
    /**
     * Holds no fields, so one shared instance is enough for all callers.
     */
    public static final GLrop_MapGrid1dFactory instance = new GLrop_MapGrid1dFactory();

    @Override
    public RawGLrop_MapGrid1d readBody(final int length, final XByteBuffer buffer) {
        // length is never consulted while reading; the layout is fixed, and length is only stored
        // in the result.
        final double u1 = buffer.getFLOAT64();
        final double u2 = buffer.getFLOAT64();
        final int un = buffer.getINT32();
        return new RawGLrop_MapGrid1d(GLXRenderOpcode.X_GLrop_MapGrid1d, length, u1, u2, un);
    }


    @Override
    public void writeBody(final RawGLrop_MapGrid1d coreValue, final XByteBuffer buffer) {
        buffer.putFLOAT64(coreValue.u1);
        buffer.putFLOAT64(coreValue.u2);
        // un comes after both doubles here, which differs from the float variant, where the count
        // leads.
        buffer.putINT32(coreValue.un);
    }

    @Override
    public RawGLrop_MapGrid1d decode(final int lengthField, final SequenceNumberQueueEntry smShortLived, final RequestCache REMOVEMEPLZ, final XDecodeBuffer xdb) {
        final double u1 = xdb.decodeFLOAT64();
        final double u2 = xdb.decodeFLOAT64();
        final int un = xdb.decodeINT32();
        return new RawGLrop_MapGrid1d(GLXRenderOpcode.X_GLrop_MapGrid1d, lengthField, u1, u2, un);
    }

    @Override
    public void encode(final RawGLrop_MapGrid1d coreValue, final SequenceNumberQueueEntry smShortLived, final RequestCache REMOVEMEPLZ, final XEncodeBuffer xeb) {
        // The order u1, u2, un must stay in step with decode, because the stream carries no tags
        // or counts to realign a mismatch.
        xeb.encodeFLOAT64(coreValue.u1);
        xeb.encodeFLOAT64(coreValue.u2);
        xeb.encodeINT32(coreValue.un);
    }

}
