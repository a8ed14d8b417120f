/*
 * Converts a one-dimensional copy-texture-image render command between its body bytes and a
 * RawGLrop_CopyTexImage1D. The body holds seven fields: target, level, internalformat, x, y, width
 * and border. readBody and writeBody mirror each other over XByteBuffer, and decode and encode
 * mirror each other over the compressor buffers.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CopyTexImage1D;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_CopyTexImage1D.class)
public final class GLrop_CopyTexImage1DFactory implements IRenderCmdFactory<RawGLrop_CopyTexImage1D> {
    /**
     * Shared instance; the class keeps no state of its own, so one object can serve every command.
     */
    public final static GLrop_CopyTexImage1DFactory instance = new GLrop_CopyTexImage1DFactory();

    /**
     * Reads seven 32-bit fields, 28 bytes. CARD32 and INT32 alternate at the start: target
     * (CARD32) at 0, level (INT32) at 4, internalformat (CARD32) at 8. These are followed by
     * signed x, y, width and border at 12, 16, 20 and 24. length is kept as given.
     */
    @Override
    public RawGLrop_CopyTexImage1D readBody(int length, XByteBuffer buffer) {
        int target = buffer.getCARD32asInt();
        int level = buffer.getINT32();
        int internalformat = buffer.getCARD32asInt();
        int x = buffer.getINT32();
        int y = buffer.getINT32();
        int width = buffer.getINT32();
        int border = buffer.getINT32();

        return new RawGLrop_CopyTexImage1D(GLXRenderOpcode.X_GLrop_CopyTexImage1D, length, target, level, internalformat, x, y, width, border);
    }

    /**
     * level sits between the two CARD32 fields, so any reorder must move the accessor type along
     * with the field.
     */
    @Override
    public void writeBody(RawGLrop_CopyTexImage1D command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.target);
        buffer.putINT32(command.level);
        buffer.putCARD32asInt(command.internalformat);
        buffer.putINT32(command.x);
        buffer.putINT32(command.y);
        buffer.putINT32(command.width);
        buffer.putINT32(command.border);
    }

    /**
     * Reads in the order encode writes; a mismatch would hand border the width value or similar
     * without any error here.
     */
    @Override
    public RawGLrop_CopyTexImage1D decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int target = buffer.decodeCARD32asInt();
        int level = buffer.decodeINT32();
        int internalformat = buffer.decodeCARD32asInt();
        int x = buffer.decodeINT32();
        int y = buffer.decodeINT32();
        int width = buffer.decodeINT32();
        int border = buffer.decodeINT32();


        return new RawGLrop_CopyTexImage1D(GLXRenderOpcode.X_GLrop_CopyTexImage1D, length, target, level, internalformat, x, y, width, border);
    }

    @Override
    public void encode(RawGLrop_CopyTexImage1D command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.target);
        buffer.encodeINT32(command.level);
        buffer.encodeCARD32asInt(command.internalformat);
        buffer.encodeINT32(command.x);
        buffer.encodeINT32(command.y);
        buffer.encodeINT32(command.width);
        buffer.encodeINT32(command.border);
    }
}
