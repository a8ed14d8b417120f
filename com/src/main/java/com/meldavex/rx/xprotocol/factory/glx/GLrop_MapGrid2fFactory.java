/*
 * Translates one GLX render command between wire bytes and a RawGLrop_MapGrid2f value. readBody
 * and writeBody work on a plain XByteBuffer, while decode and encode work on the compressor's
 * buffers. The body has a fixed layout of six 32-bit fields, grouped per axis: a count followed by
 * its two floats, first for u and then for v. Each reader follows its writer's order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MapGrid2f;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_MapGrid2f.class)
public final class GLrop_MapGrid2fFactory implements IRenderCmdFactory<RawGLrop_MapGrid2f> {
    /**
     * Holds no fields, so a single shared instance serves every command.
     */
    public static final GLrop_MapGrid2fFactory instance = new GLrop_MapGrid2fFactory();

    @Override
    public RawGLrop_MapGrid2f readBody(final int length, final XByteBuffer buffer) {
        // Fields are grouped per axis (un, u1, u2, then vn, v1, v2), unlike the double variant,
        // which puts all ranges first and both counts last.
        final int un = buffer.getINT32();
        final float u1 = buffer.getFLOAT32();
        final float u2 = buffer.getFLOAT32();
        final int vn = buffer.getINT32();
        final float v1 = buffer.getFLOAT32();
        final float v2 = buffer.getFLOAT32();
        // length is only stored in the result here, because the body size never varies.
        return new RawGLrop_MapGrid2f(GLXRenderOpcode.X_GLrop_MapGrid2f, length, un, u1, u2, vn, v1, v2);
    }


    @Override
    public void writeBody(final RawGLrop_MapGrid2f coreValue, final XByteBuffer buffer) {
        buffer.putINT32(coreValue.un);
        buffer.putFLOAT32(coreValue.u1);
        buffer.putFLOAT32(coreValue.u2);
        buffer.putINT32(coreValue.vn);
        buffer.putFLOAT32(coreValue.v1);
        // Must mirror readBody field for field, since a shift of one slot would read a count as a
        // float.
        buffer.putFLOAT32(coreValue.v2);
    }

    @Override
    public RawGLrop_MapGrid2f decode(final int lengthField, final SequenceNumberQueueEntry smShortLived, final RequestCache REMOVEMEPLZ, final XDecodeBuffer xdb) {
        final int un = xdb.decodeINT32();
        final float u1 = xdb.decodeFLOAT32();
        final float u2 = xdb.decodeFLOAT32();
        final int vn = xdb.decodeINT32();
        final float v1 = xdb.decodeFLOAT32();
        final float v2 = xdb.decodeFLOAT32();
        return new RawGLrop_MapGrid2f(GLXRenderOpcode.X_GLrop_MapGrid2f, lengthField, un, u1, u2, vn, v1, v2);
    }

    @Override
    public void encode(final RawGLrop_MapGrid2f coreValue, final SequenceNumberQueueEntry smShortLived, final RequestCache REMOVEMEPLZ, final XEncodeBuffer xeb) {
        // Uses the same per-axis grouping as decode; editing one side without the other corrupts
        // every later field.
        xeb.encodeINT32(coreValue.un);
        xeb.encodeFLOAT32(coreValue.u1);
        xeb.encodeFLOAT32(coreValue.u2);
        xeb.encodeINT32(coreValue.vn);
        xeb.encodeFLOAT32(coreValue.v1);
        xeb.encodeFLOAT32(coreValue.v2);
    }

}
