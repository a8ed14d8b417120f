/*
 * Converts a two-dimensional copy-texture-image render command between its body bytes and a
 * RawGLrop_CopyTexImage2D. The layout is the 1D command's seven fields with height inserted
 * between width and border. readBody and writeBody form one mirrored pair over XByteBuffer, and
 * decode and encode form another over the compressor buffers.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CopyTexImage2D;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_CopyTexImage2D.class)
public final class GLrop_CopyTexImage2DFactory implements IRenderCmdFactory<RawGLrop_CopyTexImage2D> {
    /**
     * Shared instance; the class keeps no state of its own, so one object can serve every command.
     */
    public final static GLrop_CopyTexImage2DFactory instance = new GLrop_CopyTexImage2DFactory();

    /**
     * Reads eight 32-bit fields, 32 bytes: target at 0 (CARD32), level at 4 (INT32),
     * internalformat at 8 (CARD32), then signed x, y, width, height and border at 12 through 28.
     * length is stored in the result unchanged and does not bound the reads.
     */
    @Override
    public RawGLrop_CopyTexImage2D readBody(int length, XByteBuffer buffer) {
        int target = buffer.getCARD32asInt();
        int level = buffer.getINT32();
        int internalformat = buffer.getCARD32asInt();
        int x = buffer.getINT32();
        int y = buffer.getINT32();
        int width = buffer.getINT32();
        int height = buffer.getINT32();
        int border = buffer.getINT32();

        return new RawGLrop_CopyTexImage2D(GLXRenderOpcode.X_GLrop_CopyTexImage2D, length, target, level, internalformat, x, y, width, height, border);
    }

    @Override
    public void writeBody(RawGLrop_CopyTexImage2D command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.target);
        buffer.putINT32(command.level);
        buffer.putCARD32asInt(command.internalformat);
        buffer.putINT32(command.x);
        buffer.putINT32(command.y);
        buffer.putINT32(command.width);
        buffer.putINT32(command.height);
        buffer.putINT32(command.border);
    }

    /**
     * Reads in the same order encode writes. Since height and border are both INT32, omitting
     * height would not fail here but would leave border holding the height value.
     */
    @Override
    public RawGLrop_CopyTexImage2D decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int target = buffer.decodeCARD32asInt();
        int level = buffer.decodeINT32();
        int internalformat = buffer.decodeCARD32asInt();
        int x = buffer.decodeINT32();
        int y = buffer.decodeINT32();
        int width = buffer.decodeINT32();
        int height = buffer.decodeINT32();
        int border = buffer.decodeINT32();


        return new RawGLrop_CopyTexImage2D(GLXRenderOpcode.X_GLrop_CopyTexImage2D, length, target, level, internalformat, x, y, width, height, border);
    }

    /**
     * Writes the same eight fields in the order decode expects, using the CARD32 encoder only for
     * target and internalformat.
     */
    @Override
    public void encode(RawGLrop_CopyTexImage2D command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.target);
        buffer.encodeINT32(command.level);
        buffer.encodeCARD32asInt(command.internalformat);
        buffer.encodeINT32(command.x);
        buffer.encodeINT32(command.y);
        buffer.encodeINT32(command.width);
        buffer.encodeINT32(command.height);
        buffer.encodeINT32(command.border);
    }
}
