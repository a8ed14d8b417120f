package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Map1f;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Represents a protocol factory for X_GLrop_Map1f rendering commands.
 */
@GLXRenderFactory(RawGLrop_Map1f.class)
public final class GLrop_Map1fFactory implements IRenderCmdFactory<RawGLrop_Map1f> {
    /**
     * Shared instance. The class holds no fields, so one object can serve every request.
     */
    public static final GLrop_Map1fFactory instance = new GLrop_Map1fFactory();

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
    public RawGLrop_Map1f readBody(int length, XByteBuffer buffer) {
        // Field order is target, u1, u2, order, unlike Map1d where the doubles come first.
        // writeBody, decode and encode follow this order.
        int target = buffer.getCARD32asInt();
        float u1 = buffer.getFLOAT32();
        float u2 = buffer.getFLOAT32();
        int order = buffer.getINT32();

        // the points fill the rest of the request after the fixed fields
        int size = (length - 20) >> 2;
        // 20 is the 4-byte header plus target, u1, u2 and order (4 each), and the shift divides by
        // 4 per FLOAT32. Example: length 32 gives (32 - 20) >> 2 = 3 points, and leftover bytes
        // fewer than 4 are dropped.
        float[] points = new float[size];
        buffer.getLISTofFLOAT32(points);

        return new RawGLrop_Map1f(GLXRenderOpcode.X_GLrop_Map1f, length, target, u1, u2, order, points);
    }


    /**
     * Write out a request to the specified buffer.
     * EXCEPT for the opcode, the minor opcode (if Request) and the length, which will be set prior to calling this method.
     *
     * @param command the request to write
     * @param buffer  the buffer to write to.
     */
    @Override
    public void writeBody(RawGLrop_Map1f command, XByteBuffer buffer) {

        buffer.putCARD32asInt(command.target);
        buffer.putFLOAT32(command.u1);
        buffer.putFLOAT32(command.u2);
        buffer.putINT32(command.order);

        // The points carry no count of their own. Readers recover it from length, so the request
        // length must cover 20 bytes plus 4 per point.
        buffer.putLISTofFLOAT32(command.points);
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
    public RawGLrop_Map1f decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer decodeBuffer) {


        int target = decodeBuffer.decodeCARD32asInt();
        float u1 = decodeBuffer.decodeFLOAT32();
        float u2 = decodeBuffer.decodeFLOAT32();
        int order = decodeBuffer.decodeINT32();

        // the points fill the rest of the request after the fixed fields
        int size = (length - 20) >> 2;
        // Uses the same size formula as readBody, so both paths give the same point count for a
        // given length.
        float[] points = decodeBuffer.decodeLISTofFLOAT32(size);

        return new RawGLrop_Map1f(GLXRenderOpcode.X_GLrop_Map1f, length, target, u1, u2, order, points);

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
    public void encode(RawGLrop_Map1f command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) {

        encodeBuffer.encodeCARD32asInt(command.target);
        encodeBuffer.encodeFLOAT32(command.u1);
        encodeBuffer.encodeFLOAT32(command.u2);
        encodeBuffer.encodeINT32(command.order);

        encodeBuffer.encodeLISTofFLOAT32(command.points);
    }

}
