package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LoadProgramNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Represents a protocol factory for X_GLrop_LoadProgramNV rendering commands.
 */
@GLXRenderFactory(RawGLrop_LoadProgramNV.class)
public final class GLrop_LoadProgramNVFactory implements IRenderCmdFactory<RawGLrop_LoadProgramNV> {
    /**
     * Shared instance. The class holds no fields, so one object can serve every request.
     */
    public static final GLrop_LoadProgramNVFactory instance = new GLrop_LoadProgramNVFactory();

    /**
     * Read in a request from an XByteBuffer. The buffer will be positioned at the start of the request information
     * EXCEPT for the opcode, the minor opcode (if Request) and the length, which will have already been consumed.
     * It is recommended that implementations extract the length field out of the buffer when finished reading.
     *
     * @param length the length of the entire protocol element (including the opcode/length header and any body)
     * @param buffer the buffer to read from.
     * @return the request that was read
     */
    @Override
    public RawGLrop_LoadProgramNV readBody(int length, XByteBuffer buffer) {
        int target = buffer.getCARD32asInt();
        int id = buffer.getCARD32asInt();
        // The signed length is checked against the request length before it sizes the array. A
        // negative or oversized value throws here instead of reaching the allocation.
        int len = checkProgramLength(buffer.getINT32(), length);

        byte[] program = new byte[len];

        buffer.getLISTofINT8(program, true);

        return new RawGLrop_LoadProgramNV(GLXRenderOpcode.X_GLrop_LoadProgramNV, length, target, id, len, program);
    }


    /**
     * Write out a request to the specified buffer.
     * EXCEPT for the opcode, the minor opcode (if Request) and the length, which will be set prior to calling this method.
     *
     * @param command the request to write
     * @param buffer  the buffer to write to.
     */
    @Override
    public void writeBody(RawGLrop_LoadProgramNV command, XByteBuffer buffer) {

        buffer.putCARD32asInt(command.target);
        buffer.putCARD32asInt(command.id);

        // Decode reads exactly len program bytes after this field, so len has to match the size of
        // the program array written next.
        buffer.putINT32(command.len);
        buffer.putLISTofINT8(command.program, true);
    }


    /**
     * Decode a set of information from an XDecodeBuffer. The buffer will also have the length already parsed out.
     * If the implementation consumes any items from the queue (such as sequence number or a cached request), it should
     * remove them from the queue.
     *
     * @param length       the length of the item being read.
     * @param seqNumCache  the sequence number cache to use.
     * @param requestCache the request cache to use.
     * @param decodeBuffer the delta buffer to decode information from.
     * @return the decoded request.
     */
    @Override
    public RawGLrop_LoadProgramNV decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer decodeBuffer) {


        int target = decodeBuffer.decodeCARD32asInt();
        int id = decodeBuffer.decodeCARD32asInt();

        // Same check as in readBody, applied before len sets how many bytes the decode buffer
        // returns.
        int len = checkProgramLength(decodeBuffer.decodeINT32(), length);
        byte[] program = decodeBuffer.decodeLISTofINT8(len);

        return new RawGLrop_LoadProgramNV(GLXRenderOpcode.X_GLrop_LoadProgramNV, length, target, id, len, program);
    }


    /**
     * Encode a set of information to an XEncodeBuffer. The length will already be at the front, so
     * the implementation only needs to encode the information itself.
     *
     * @param command      the request to encode.
     * @param seqNumCache  the sequence number cache to use.
     * @param requestCache the request cache to use.
     * @param encodeBuffer the delta buffer to encode information to.
     */
    @Override
    public void encode(RawGLrop_LoadProgramNV command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) {

        encodeBuffer.encodeCARD32asInt(command.target);
        encodeBuffer.encodeCARD32asInt(command.id);
        encodeBuffer.encodeINT32(command.len);

        encodeBuffer.encodeLISTofINT8(command.program);
    }

    /**
     * Ensures the program length fits within the request after the fixed fields
     * (header, target, id and length: 16 bytes).
     */
    private static int checkProgramLength(int len, int length) {
        // The 16 fixed bytes are the 4-byte header plus target, id and len at 4 bytes each.
        // Example: a request length of 40 leaves 40 - 16 = 24, so len may be 0 to 24, while 25 or
        // -1 throws IllegalArgumentException.
        if (len < 0 || len > length - 16) {
            throw new IllegalArgumentException("Program length " + len + " does not fit request length " + length);
        }
        // Returns the value unchanged so callers can check and assign in one expression.
        return len;
    }

}
