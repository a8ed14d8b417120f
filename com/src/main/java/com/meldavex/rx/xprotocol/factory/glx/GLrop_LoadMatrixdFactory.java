package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LoadMatrixd;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Represents a protocol factory for X_GLrop_LoadMatrixd rendering commands.
 */
@GLXRenderFactory(RawGLrop_LoadMatrixd.class)
public final class GLrop_LoadMatrixdFactory implements IRenderCmdFactory<RawGLrop_LoadMatrixd> {
    /**
     * Shared instance. The class holds no fields, so one object can serve every request.
     */
    public static final GLrop_LoadMatrixdFactory instance = new GLrop_LoadMatrixdFactory();

    /**
     * Read in a request from an XByteBuffer. The buffer will be positioned at the start of the request information
     * EXCEPT for the opcode, the minor opcode (if Request) and the length, which will have already been consumed.
     * It is recommended that implementations extract the length field out of the buffer when finished reading.
     *
     * @param length  the length of the entire protocol element (including the opcode/length header and any body)
     * @param buffer  the buffer to read from.
     * @return the request that was read
     */
    @Override
    public RawGLrop_LoadMatrixd readBody(int length, XByteBuffer buffer) {
        // Always 16 elements, a 4x4 matrix of FLOAT64 (16 x 8 = 128 bytes). The size is fixed and
        // does not come from length.
        double[] newMatrix = new double[16];

        buffer.getLISTofFLOAT64(newMatrix);

        return new RawGLrop_LoadMatrixd(GLXRenderOpcode.X_GLrop_LoadMatrixd, length, newMatrix);
    }


    /**
     * Write out a request to the specified buffer.
     * EXCEPT for the opcode, the minor opcode (if Request) and the length, which will be set prior to calling this method.
     *
     * @param command  the request to write
     * @param buffer  the buffer to write to.
     */
    @Override
    public void writeBody(RawGLrop_LoadMatrixd command, XByteBuffer buffer) {

        // The command's matrix needs exactly 16 values, because readBody and decode always take
        // back 16 and nothing tells them otherwise.
        buffer.putLISTofFLOAT64(command.newMatrix);
    }


    /**
     * Decode a set of information from an XDecodeBuffer. The buffer will also have the length already parsed out.
     * If the implementation consumes any items from the queue (such as sequence number or a cached request), it should
     * remove them from the queue.
     *
     * @param length        the length of the item being read.
     * @param seqNumCache   the sequence number cache to use.
     * @param requestCache  the request cache to use.
     * @param decodeBuffer  the delta buffer to decode information from.
     * @return the decoded request.
     */
    @Override
    public RawGLrop_LoadMatrixd decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer decodeBuffer) {


        // Decode takes the same fixed count of 16 that encode sends, which keeps the two sides
        // aligned in the stream.
        double[] newMatrix = decodeBuffer.decodeLISTofFLOAT64(16);
        return new RawGLrop_LoadMatrixd(GLXRenderOpcode.X_GLrop_LoadMatrixd, length, newMatrix);
    }


    /**
     * Encode a set of information to an XEncodeBuffer. The length will already be at the front, so
     * the implementation only needs to encode the information itself.
     *
     * @param command       the request to encode.
     * @param seqNumCache   the sequence number cache to use.
     * @param requestCache  the request cache to use.
     * @param encodeBuffer  the delta buffer to encode information to.
     */
    @Override
    public void encode(RawGLrop_LoadMatrixd command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) {

        encodeBuffer.encodeLISTofFLOAT64(command.newMatrix);
    }

}
