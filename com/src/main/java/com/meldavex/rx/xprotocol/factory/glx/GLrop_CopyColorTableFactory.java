/*
 * Converts a copy-color-table render command between its body bytes and a RawGLrop_CopyColorTable.
 * readBody and writeBody form one mirrored pair over XByteBuffer, and decode and encode form
 * another over the compressor buffers. Both pairs handle target, internalFormat, x, y and width in
 * that order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CopyColorTable;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_CopyColorTable.class)
public final class GLrop_CopyColorTableFactory implements IRenderCmdFactory<RawGLrop_CopyColorTable> {
    /**
     * Shared instance; the class keeps no state of its own, so one object can serve every command.
     */
    public final static GLrop_CopyColorTableFactory instance = new GLrop_CopyColorTableFactory();

    /**
     * Reads five 32-bit fields, 20 bytes. The first two, target and internalFormat, go through the
     * CARD32 accessor, and x, y and width are signed INT32. length is stored in the result
     * unchanged, and the result is tagged with the fixed opcode X_GLrop_CopyColorTableSGI.
     */
    @Override
    public RawGLrop_CopyColorTable readBody(int length, XByteBuffer buffer) {
        int target = buffer.getCARD32asInt();
        int internalFormat = buffer.getCARD32asInt();
        int x = buffer.getINT32();
        int y = buffer.getINT32();
        int width = buffer.getINT32();

        return new RawGLrop_CopyColorTable(GLXRenderOpcode.X_GLrop_CopyColorTableSGI, length, target, internalFormat, x, y, width);
    }

    @Override
    public void writeBody(RawGLrop_CopyColorTable command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.target);
        buffer.putCARD32asInt(command.internalFormat);
        buffer.putINT32(command.x);
        buffer.putINT32(command.y);
        buffer.putINT32(command.width);
    }

    /**
     * Order must match encode field for field. Since x, y and width share one type, a swap on
     * either side would go unnoticed and silently exchange their values.
     */
    @Override
    public RawGLrop_CopyColorTable decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int target = buffer.decodeCARD32asInt();
        int internalFormat = buffer.decodeCARD32asInt();
        int x = buffer.decodeINT32();
        int y = buffer.decodeINT32();
        int width = buffer.decodeINT32();

        return new RawGLrop_CopyColorTable(GLXRenderOpcode.X_GLrop_CopyColorTableSGI, length, target, internalFormat, x, y, width);
    }

    @Override
    public void encode(RawGLrop_CopyColorTable command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.target);
        buffer.encodeCARD32asInt(command.internalFormat);
        buffer.encodeINT32(command.x);
        buffer.encodeINT32(command.y);
        buffer.encodeINT32(command.width);
    }
}
