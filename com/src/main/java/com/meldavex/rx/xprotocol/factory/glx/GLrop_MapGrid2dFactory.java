/*
 * Translates one GLX render command between wire bytes and a RawGLrop_MapGrid2d value. readBody
 * and writeBody work on a plain XByteBuffer, and decode and encode work on the compressor's
 * buffers. The body has a fixed layout: four doubles for the two ranges, then the two integer
 * counts. Each reader takes the fields in exactly the order its writer emits them.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MapGrid2d;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_MapGrid2d.class)
public final class GLrop_MapGrid2dFactory implements IRenderCmdFactory<RawGLrop_MapGrid2d> {
    /**
     * Holds no fields, so one shared instance is enough for all callers.
     */
    public static final GLrop_MapGrid2dFactory instance = new GLrop_MapGrid2dFactory();

    @Override
    public RawGLrop_MapGrid2d readBody(final int length, final XByteBuffer buffer) {
        // All four doubles come first, u1, u2, v1, v2, and only then the two counts; length is not
        // used to parse the body, only stored.
        final double u1 = buffer.getFLOAT64();
        final double u2 = buffer.getFLOAT64();
        final double v1 = buffer.getFLOAT64();
        final double v2 = buffer.getFLOAT64();
        final int un = buffer.getINT32();
        // vn directly follows un, so both counts sit at the end of the body.
        final int vn = buffer.getINT32();
        return new RawGLrop_MapGrid2d(GLXRenderOpcode.X_GLrop_MapGrid2d, length, u1, u2, v1, v2, un, vn);
    }


    @Override
    public void writeBody(final RawGLrop_MapGrid2d coreValue, final XByteBuffer buffer) {
        buffer.putFLOAT64(coreValue.u1);
        buffer.putFLOAT64(coreValue.u2);
        buffer.putFLOAT64(coreValue.v1);
        buffer.putFLOAT64(coreValue.v2);
        buffer.putINT32(coreValue.un);
        // The write order must match readBody, since the buffer holds bare values with no markers
        // between them.
        buffer.putINT32(coreValue.vn);
    }

    @Override
    public RawGLrop_MapGrid2d decode(final int lengthField, final SequenceNumberQueueEntry smShortLived, final RequestCache REMOVEMEPLZ, final XDecodeBuffer xdb) {
        final double u1 = xdb.decodeFLOAT64();
        final double u2 = xdb.decodeFLOAT64();
        final double v1 = xdb.decodeFLOAT64();
        final double v2 = xdb.decodeFLOAT64();
        final int un = xdb.decodeINT32();
        final int vn = xdb.decodeINT32();
        return new RawGLrop_MapGrid2d(GLXRenderOpcode.X_GLrop_MapGrid2d, lengthField, u1, u2, v1, v2, un, vn);
    }

    @Override
    public void encode(final RawGLrop_MapGrid2d coreValue, final SequenceNumberQueueEntry smShortLived, final RequestCache REMOVEMEPLZ, final XEncodeBuffer xeb) {
        // Emits fields in the same sequence decode reads them; the constructor argument order u1,
        // u2, v1, v2, un, vn follows that sequence as well.
        xeb.encodeFLOAT64(coreValue.u1);
        xeb.encodeFLOAT64(coreValue.u2);
        xeb.encodeFLOAT64(coreValue.v1);
        xeb.encodeFLOAT64(coreValue.v2);
        xeb.encodeINT32(coreValue.un);
        xeb.encodeINT32(coreValue.vn);
    }

}
