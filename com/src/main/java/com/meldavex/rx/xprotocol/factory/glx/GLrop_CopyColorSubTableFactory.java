/*
 * Converts a copy-color-subtable render command between its body bytes and a
 * RawGLrop_CopyColorSubTable, in two mirrored pairs. readBody and writeBody use the plain
 * XByteBuffer, while decode and encode use the compressor's XDecodeBuffer and XEncodeBuffer. Both
 * pairs handle target, start, x, y and width in that order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_CopyColorSubTable;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_CopyColorSubTable.class)
public final class GLrop_CopyColorSubTableFactory implements IRenderCmdFactory<RawGLrop_CopyColorSubTable> {
    /**
     * Shared instance; the class keeps no state of its own, so one object can serve every command.
     */
    public final static GLrop_CopyColorSubTableFactory instance = new GLrop_CopyColorSubTableFactory();

    /**
     * Reads five 32-bit fields, 20 bytes: target at offset 0, then start, x, y and width at 4, 8,
     * 12 and 16. Only target goes through the CARD32 accessor; the rest are signed INT32. length
     * is stored in the result as given and is not used to bound these reads.
     */
    @Override
    public RawGLrop_CopyColorSubTable readBody(int length, XByteBuffer buffer) {
        int target = buffer.getCARD32asInt();
        int start = buffer.getINT32();
        int x = buffer.getINT32();
        int y = buffer.getINT32();
        int width = buffer.getINT32();

        return new RawGLrop_CopyColorSubTable(GLXRenderOpcode.X_GLrop_CopyColorSubTable, length, target, start, x, y, width);
    }

    @Override
    public void writeBody(RawGLrop_CopyColorSubTable command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.target);
        buffer.putINT32(command.start);
        buffer.putINT32(command.x);
        buffer.putINT32(command.y);
        buffer.putINT32(command.width);
    }

    /**
     * Must read in the exact order encode writes, or each later field takes its neighbour's value;
     * the opcode is a constant, not read from the stream.
     */
    @Override
    public RawGLrop_CopyColorSubTable decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int target = buffer.decodeCARD32asInt();
        int start = buffer.decodeINT32();
        int x = buffer.decodeINT32();
        int y = buffer.decodeINT32();
        int width = buffer.decodeINT32();

        return new RawGLrop_CopyColorSubTable(GLXRenderOpcode.X_GLrop_CopyColorSubTable, length, target, start, x, y, width);
    }

    @Override
    public void encode(RawGLrop_CopyColorSubTable command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.target);
        buffer.encodeINT32(command.start);
        buffer.encodeINT32(command.x);
        buffer.encodeINT32(command.y);
        buffer.encodeINT32(command.width);
    }
}
