package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Map2d;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Represents a protocol factory for X_GLrop_Map2d rendering commands.
 */
@GLXRenderFactory(RawGLrop_Map2d.class)
public final class GLrop_Map2dFactory implements IRenderCmdFactory<RawGLrop_Map2d> {
    /**
     * Shared instance. The class holds no fields, so one object can serve every request.
     */
    public static final GLrop_Map2dFactory instance = new GLrop_Map2dFactory();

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
    public RawGLrop_Map2d readBody(int length, XByteBuffer buffer) {

        // Field order is u1, u2, v1, v2, target, uorder, vorder, and writeBody, decode and encode
        // must keep it. Swapping any two shifts every later field.
        double u1 = buffer.getFLOAT64();
        double u2 = buffer.getFLOAT64();
        double v1 = buffer.getFLOAT64();
        double v2 = buffer.getFLOAT64();
        int target = buffer.getCARD32asInt();
        int uorder = buffer.getINT32();
        int vorder = buffer.getINT32();

        // the points fill the rest of the request after the fixed fields
        int size = (length - 48) >> 3;
        // 48 is the 4-byte header plus u1, u2, v1 and v2 (8 each, 32 total) plus target, uorder
        // and vorder (4 each, 12 total). The shift divides by 8 per FLOAT64. Example: length 80
        // gives (80 - 48) >> 3 = 4 points.
        double[] points = new double[size];
        buffer.getLISTofFLOAT64(points);

        return new RawGLrop_Map2d(GLXRenderOpcode.X_GLrop_Map2d, length, u1, u2, v1, v2, target, uorder, vorder, points);
    }


    /**
     * Write out a request to the specified buffer.
     * EXCEPT for the opcode, the minor opcode (if Request) and the length, which will be set prior to calling this method.
     *
     * @param command the request to write
     * @param buffer  the buffer to write to.
     */
    @Override
    public void writeBody(RawGLrop_Map2d command, XByteBuffer buffer) {

        buffer.putFLOAT64(command.u1);
        buffer.putFLOAT64(command.u2);
        buffer.putFLOAT64(command.v1);
        buffer.putFLOAT64(command.v2);
        buffer.putCARD32asInt(command.target);
        buffer.putINT32(command.uorder);
        buffer.putINT32(command.vorder);

        // The points carry no count of their own. Readers recover it from length, so the request
        // length must cover 48 bytes plus 8 per point.
        buffer.putLISTofFLOAT64(command.points);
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
    public RawGLrop_Map2d decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer decodeBuffer) {


        double u1 = decodeBuffer.decodeFLOAT64();
        double u2 = decodeBuffer.decodeFLOAT64();
        double v1 = decodeBuffer.decodeFLOAT64();
        double v2 = decodeBuffer.decodeFLOAT64();
        int target = decodeBuffer.decodeCARD32asInt();
        int uorder = decodeBuffer.decodeINT32();
        int vorder = decodeBuffer.decodeINT32();

        // the points fill the rest of the request after the fixed fields
        int size = (length - 48) >> 3;
        // Uses the same size formula as readBody, so both paths give the same point count for a
        // given length.
        double[] points = decodeBuffer.decodeLISTofFLOAT64(size);

        return new RawGLrop_Map2d(GLXRenderOpcode.X_GLrop_Map2d, length, u1, u2, v1, v2, target, uorder, vorder, points);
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
    public void encode(RawGLrop_Map2d command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) {

        encodeBuffer.encodeFLOAT64(command.u1);
        encodeBuffer.encodeFLOAT64(command.u2);
        encodeBuffer.encodeFLOAT64(command.v1);
        encodeBuffer.encodeFLOAT64(command.v2);
        encodeBuffer.encodeCARD32asInt(command.target);
        encodeBuffer.encodeINT32(command.uorder);
        encodeBuffer.encodeINT32(command.vorder);

        encodeBuffer.encodeLISTofFLOAT64(command.points);
    }
}
