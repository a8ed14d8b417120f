/*
 * Converts the vertex-attribute pointer render command between its object form and two byte
 * formats. The plain body read by readBody and written by writeBody is 32 bytes: a signed offset,
 * 4 pad bytes, five unsigned 32-bit fields, two single-byte flags and 2 more pad bytes. decode and
 * encode carry only the 26 data bytes and leave out all padding, so padding exists only on the
 * plain stream. Each reader must follow its writer's field order exactly; one skipped or extra
 * field misaligns everything after it. The shared instance holds no fields.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttribPointer;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Implements the rop_VertexAttribPointer render command decoder/encoder
 */
@GLXRenderFactory(RawGLrop_VertexAttribPointer.class)
public final class GLrop_VertexAttribPointerFactory implements IRenderCmdFactory<RawGLrop_VertexAttribPointer> {

    /** Static factory instance */
    public static final GLrop_VertexAttribPointerFactory instance = new GLrop_VertexAttribPointerFactory();

    /**
     * Reads RawGLrop_VertexAttribPointer from XByteBuffer
     */
    @Override
    public RawGLrop_VertexAttribPointer readBody(int length, XByteBuffer buffer) {
        int offset = (int)buffer.getINT32();
                            // Skips the four pad bytes after offset; without this skip, array
                            // would be read from the padding and every later field would be
                            // shifted by four bytes.
                            buffer.skipPAD8(4);
        int array = (int)buffer.getCARD32asInt();
        int index = (int)buffer.getCARD32asInt();
        int size = (int)buffer.getCARD32asInt();
        int type = (int)buffer.getCARD32asInt();
        int stride = (int)buffer.getCARD32asInt();
        // The two flags are kept as raw bytes, and nothing here limits them to 0 or 1.
        byte isInteger = buffer.getCARD8asByte();
        byte normalized = buffer.getCARD8asByte();
                          // These trailing pad bytes complete the body: 4 + 4 + 20 + 2 + 2 = 32
                          // bytes consumed in total.
                          buffer.skipPAD8(2);

        return new RawGLrop_VertexAttribPointer(GLXRenderOpcode.X_GLrop_VertexAttribPointer, length, offset,
                                        array, index, size, type, stride, isInteger, normalized);
    }

    /**
     * Writes RawGLrop_VertexAttribPointer to XByteBuffer
     */
    @Override
    public void writeBody(RawGLrop_VertexAttribPointer command, XByteBuffer buffer) {
        buffer.putINT32(command.offset);
        // writeBody writes the padding itself, so its output has the 32-byte layout that readBody
        // expects.
        buffer.putPAD8(4);
        buffer.putCARD32asInt(command.array);
        buffer.putCARD32asInt(command.index);
        buffer.putCARD32asInt(command.size);
        buffer.putCARD32asInt(command.type);
        buffer.putCARD32asInt(command.stride);
        buffer.putCARD8asByte(command.isInteger);
        buffer.putCARD8asByte(command.normalized);
        // The final two pad bytes follow the flags, matching the skip at the end of readBody.
        buffer.putPAD8(2);
    }

    /**
     * Decode RawGLrop_VertexAttribPointer from XDecodeBuffer
     */
    @Override
    public RawGLrop_VertexAttribPointer decode(int length, SequenceNumberQueueEntry seqNumCache,
                                          RequestCache requestCache, XDecodeBuffer buffer) {
        // No padding is read on the compressed path; the fields follow one another directly, in
        // the same order encode writes them.
        int offset = (int)buffer.decodeINT32();
        int array = (int)buffer.decodeCARD32asInt();
        int index = (int)buffer.decodeCARD32asInt();
        int size = (int)buffer.decodeCARD32asInt();
        int type = (int)buffer.decodeCARD32asInt();
        int stride = (int)buffer.decodeCARD32asInt();
        byte isInteger = buffer.decodeCARD8asByte();
        byte normalized = buffer.decodeCARD8asByte();

        // Builds the same command type as readBody, so a command decoded here can be written to
        // the plain stream, which adds the padding again.
        return new RawGLrop_VertexAttribPointer(GLXRenderOpcode.X_GLrop_VertexAttribPointer, length, offset,
                                        array, index, size, type, stride, isInteger, normalized);
    }

    /**
     * Encode RawGLrop_VertexAttribPointer to XEncodeBuffer
     */
    @Override
    public void encode(RawGLrop_VertexAttribPointer command, SequenceNumberQueueEntry seqNumCache,
                                          RequestCache requestCache, XEncodeBuffer buffer) {
        buffer.encodeINT32(command.offset);
        buffer.encodeCARD32asInt(command.array);
        buffer.encodeCARD32asInt(command.index);
        buffer.encodeCARD32asInt(command.size);
        buffer.encodeCARD32asInt(command.type);
        buffer.encodeCARD32asInt(command.stride);
        buffer.encodeCARD8asByte(command.isInteger);
        // The flags close the compressed form with no trailing padding, which keeps encode in step
        // with decode.
        buffer.encodeCARD8asByte(command.normalized);
    }

}
