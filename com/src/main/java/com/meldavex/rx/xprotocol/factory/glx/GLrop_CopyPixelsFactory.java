/*
 * Converts a copy-pixels render command between its body bytes and a RawGLrop_CopyPixels. Unlike
 * the table and filter commands, the signed rectangle comes first (x, y, width, height) and the
 * CARD32 type comes last. readBody and writeBody mirror each other over XByteBuffer, and decode
 * and encode do so over the compressor buffers.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CopyPixels;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_CopyPixels.class)
public final class GLrop_CopyPixelsFactory implements IRenderCmdFactory<RawGLrop_CopyPixels> {
    /**
     * Shared instance; the class keeps no state of its own, so one object can serve every command.
     */
    public final static GLrop_CopyPixelsFactory instance = new GLrop_CopyPixelsFactory();

    /**
     * Reads 20 bytes: x, y, width and height as signed INT32 at offsets 0 to 12, then type at 16
     * through the CARD32 accessor. length is stored as given, and the opcode is the fixed
     * copy-pixels constant.
     */
    @Override
    public RawGLrop_CopyPixels readBody(int length, XByteBuffer buffer) {
        int x = buffer.getINT32();
        int y = buffer.getINT32();
        int width = buffer.getINT32();
        int height = buffer.getINT32();
        int type = buffer.getCARD32asInt();

        return new RawGLrop_CopyPixels(GLXRenderOpcode.X_GLrop_CopyPixels, length, x, y, width, height, type);
    }

    @Override
    public void writeBody(RawGLrop_CopyPixels command, XByteBuffer buffer) {
        buffer.putINT32(command.x);
        buffer.putINT32(command.y);
        buffer.putINT32(command.width);
        buffer.putINT32(command.height);
        buffer.putCARD32asInt(command.type);
    }

    /**
     * Order must match encode; reading type first would take x's bytes as the type and push every
     * other field one slot along.
     */
    @Override
    public RawGLrop_CopyPixels decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int x = buffer.decodeINT32();
        int y = buffer.decodeINT32();
        int width = buffer.decodeINT32();
        int height = buffer.decodeINT32();
        int type = buffer.decodeCARD32asInt();

        return new RawGLrop_CopyPixels(GLXRenderOpcode.X_GLrop_CopyPixels, length, x, y, width, height, type);
    }

    @Override
    public void encode(RawGLrop_CopyPixels command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeINT32(command.x);
        buffer.encodeINT32(command.y);
        buffer.encodeINT32(command.width);
        buffer.encodeINT32(command.height);
        buffer.encodeCARD32asInt(command.type);
    }
}
