/*
 * Translates one GLX render command between wire bytes and a RawGLrop_MapGrid1f value. readBody
 * and writeBody work on a plain XByteBuffer, while decode and encode work on the compressor's
 * buffers. The body has a fixed layout: one 32-bit integer followed by two 32-bit floats, read in
 * the same order they are written.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MapGrid1f;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_MapGrid1f.class)
public final class GLrop_MapGrid1fFactory implements IRenderCmdFactory<RawGLrop_MapGrid1f> {
    /**
     * Holds no fields, so one shared instance serves every command.
     */
    public static final GLrop_MapGrid1fFactory instance = new GLrop_MapGrid1fFactory();

    @Override
    public RawGLrop_MapGrid1f readBody(final int length, final XByteBuffer buffer) {
        // The integer un is read first, ahead of the floats, unlike the double variant, which ends
        // with it; length plays no part in reading.
        final int un = buffer.getINT32();
        final float u1 = buffer.getFLOAT32();
        final float u2 = buffer.getFLOAT32();
        return new RawGLrop_MapGrid1f(GLXRenderOpcode.X_GLrop_MapGrid1f, length, un, u1, u2);
    }


    @Override
    public void writeBody(final RawGLrop_MapGrid1f coreValue, final XByteBuffer buffer) {
        buffer.putINT32(coreValue.un);
        buffer.putFLOAT32(coreValue.u1);
        // writeBody mirrors readBody exactly, so any change to the field order must be made in
        // both.
        buffer.putFLOAT32(coreValue.u2);
    }

    @Override
    public RawGLrop_MapGrid1f decode(final int lengthField, final SequenceNumberQueueEntry smShortLived, final RequestCache REMOVEMEPLZ, final XDecodeBuffer xdb) {
        final int un = xdb.decodeINT32();
        final float u1 = xdb.decodeFLOAT32();
        final float u2 = xdb.decodeFLOAT32();
        return new RawGLrop_MapGrid1f(GLXRenderOpcode.X_GLrop_MapGrid1f, lengthField, un, u1, u2);
    }

    @Override
    public void encode(final RawGLrop_MapGrid1f coreValue, final SequenceNumberQueueEntry smShortLived, final RequestCache REMOVEMEPLZ, final XEncodeBuffer xeb) {
        // Same order as decode: un, then u1, then u2; swapping them would silently reinterpret the
        // integer bits as a float.
        xeb.encodeINT32(coreValue.un);
        xeb.encodeFLOAT32(coreValue.u1);
        xeb.encodeFLOAT32(coreValue.u2);
    }

}
