/*
 * Translates one GLX render command between wire bytes and a RawGLrop_Map2f value. readBody and
 * writeBody work on a plain XByteBuffer, while decode and encode work on the compressor's
 * XDecodeBuffer and XEncodeBuffer. The body is seven fixed 4-byte fields followed by a list of
 * floats, and each reader takes the fields in exactly the order its writer emits them. No element
 * count travels with the list, so both readers derive it from the command length.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Map2f;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Map2f.class)
public final class GLrop_Map2fFactory implements IRenderCmdFactory<RawGLrop_Map2f> {
    /**
     * Keeps no state, so this one instance can serve every command.
     */
    public static final GLrop_Map2fFactory instance = new GLrop_Map2fFactory();

    @Override
    public RawGLrop_Map2f readBody(final int length, final XByteBuffer buffer) {
        final int target = buffer.getCARD32asInt();
        final float u1 = buffer.getFLOAT32();
        final float u2 = buffer.getFLOAT32();
        final int uorder = buffer.getINT32();
        final float v1 = buffer.getFLOAT32();
        final float v2 = buffer.getFLOAT32();
        final int vorder = buffer.getINT32();
        // The point count is whatever the length leaves after 32 bytes: the seven fields above
        // take 28, and 4 more are counted in length but not read here. For length 64, (64 - 32) >>
        // 2 gives 8 floats. A length under 32 makes the size negative, and the allocation throws
        // NegativeArraySizeException.
        final float[] points = new float[((length - 32) >> 2)];
        buffer.getLISTofFLOAT32(points);
        return new RawGLrop_Map2f(GLXRenderOpcode.X_GLrop_Map2f, length, target, u1, u2, uorder, v1, v2, vorder, points);
    }


    @Override
    public void writeBody(final RawGLrop_Map2f coreValue, final XByteBuffer buffer) {
        buffer.putCARD32asInt(coreValue.target);
        buffer.putFLOAT32(coreValue.u1);
        buffer.putFLOAT32(coreValue.u2);
        buffer.putINT32(coreValue.uorder);
        buffer.putFLOAT32(coreValue.v1);
        buffer.putFLOAT32(coreValue.v2);
        buffer.putINT32(coreValue.vorder);
        // Only the floats are written, with no count, so the stored length must equal 32 plus 4
        // bytes per point, or readBody sizes the list wrong.
        buffer.putLISTofFLOAT32(coreValue.points);
    }

    @Override
    public RawGLrop_Map2f decode(final int lengthField, final SequenceNumberQueueEntry smShortLived, final RequestCache REMOVEMEPLZ, final XDecodeBuffer xdb) {
        final int target = xdb.decodeCARD32asInt();
        final float u1 = xdb.decodeFLOAT32();
        final float u2 = xdb.decodeFLOAT32();
        final int uorder = xdb.decodeINT32();
        final float v1 = xdb.decodeFLOAT32();
        final float v2 = xdb.decodeFLOAT32();
        final int vorder = xdb.decodeINT32();
        // The count comes from lengthField by the same rule as readBody, because encode writes the
        // points without a count.
        final float[] points = xdb.decodeLISTofFLOAT32(((lengthField - 32) >> 2));
        return new RawGLrop_Map2f(GLXRenderOpcode.X_GLrop_Map2f, lengthField, target, u1, u2, uorder, v1, v2, vorder, points);
    }

    @Override
    public void encode(final RawGLrop_Map2f coreValue, final SequenceNumberQueueEntry smShortLived, final RequestCache REMOVEMEPLZ, final XEncodeBuffer xeb) {
        xeb.encodeCARD32asInt(coreValue.target);
        xeb.encodeFLOAT32(coreValue.u1);
        xeb.encodeFLOAT32(coreValue.u2);
        xeb.encodeINT32(coreValue.uorder);
        xeb.encodeFLOAT32(coreValue.v1);
        xeb.encodeFLOAT32(coreValue.v2);
        xeb.encodeINT32(coreValue.vorder);
        // The order target, u1, u2, uorder, v1, v2, vorder, points must match decode field for
        // field, since nothing in the stream marks which value is which.
        xeb.encodeLISTofFLOAT32(coreValue.points);
    }

}
