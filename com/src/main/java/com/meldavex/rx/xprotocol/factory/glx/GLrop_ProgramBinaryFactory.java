/*
 * Converts ProgramBinary between the plain and coded forms: program and format as 32-bit values, a
 * signed byte count len, then len bytes. Both read paths check len against the command length
 * before they allocate or read the bytes. The write paths emit command.len and then the stored
 * array, so the two must agree for a rewritten command to parse back.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ProgramBinary;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * ProgramBinary body: program, format, len, then len bytes of binary padded to 4 bytes.
 */
@GLXRenderFactory(RawGLrop_ProgramBinary.class)
public final class GLrop_ProgramBinaryFactory implements IRenderCmdFactory<RawGLrop_ProgramBinary> {
    /**
     * No state is kept, so this single instance is shared.
     */
    public static final GLrop_ProgramBinaryFactory instance = new GLrop_ProgramBinaryFactory();

    /**
     * Rejects a negative count and one whose values cannot fit in the command length.
     */
    private static int valueCount(int count, int length) {
        // One byte per value, so the bound is length itself: with length 100, len 100 passes while
        // 101 or -1 throws.
        if (count < 0 || count > length)
            throw new IllegalArgumentException("ProgramBinary count " + count + " does not fit command length " + length);
        return count;
    }

    @Override
    public RawGLrop_ProgramBinary readBody(int length, XByteBuffer buffer) {
        int program = buffer.getCARD32asInt();
        int format = buffer.getCARD32asInt();
        int len = buffer.getINT32();
        // Sized from len only after the check, so a negative or oversized len throws before the
        // binary is read.
        byte[] binary = new byte[valueCount(len, length)];
        buffer.getLISTofINT8(binary, true);
        // Both len and the array are stored, and the writers use len for the count and the array
        // for the data.
        return new RawGLrop_ProgramBinary(GLXRenderOpcode.X_GLrop_ProgramBinary, length, program, format, len, binary);
    }

    @Override
    public void writeBody(RawGLrop_ProgramBinary command, XByteBuffer buffer) {
        buffer.putCARD32asInt(command.program);
        buffer.putCARD32asInt(command.format);
        buffer.putINT32(command.len);
        buffer.putLISTofINT8(command.binary, true);
    }

    @Override
    public RawGLrop_ProgramBinary decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
        int program = buffer.decodeCARD32asInt();
        int format = buffer.decodeCARD32asInt();
        int len = buffer.decodeINT32();
        // Reads fields in the same order encode writes them: program, format, len, bytes.
        byte[] binary = buffer.decodeLISTofINT8(valueCount(len, length));
        return new RawGLrop_ProgramBinary(GLXRenderOpcode.X_GLrop_ProgramBinary, length, program, format, len, binary);
    }

    @Override
    public void encode(RawGLrop_ProgramBinary command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(command.program);
        buffer.encodeCARD32asInt(command.format);
        buffer.encodeINT32(command.len);
        buffer.encodeLISTofINT8(command.binary);
    }
}
