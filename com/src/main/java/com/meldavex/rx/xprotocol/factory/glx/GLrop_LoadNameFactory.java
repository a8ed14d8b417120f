package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LoadName;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Represents a protocol factory for X_GLrop_LoadName rendering commands.
 */
@GLXRenderFactory(RawGLrop_LoadName.class)
public final class GLrop_LoadNameFactory implements IRenderCmdFactory<RawGLrop_LoadName> {
    /**
     * Shared instance. The class holds no fields, so one object can serve every request.
     */
    public static final GLrop_LoadNameFactory instance = new GLrop_LoadNameFactory();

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
    public RawGLrop_LoadName readBody(int length, XByteBuffer buffer) {
        // The whole body is one CARD32 held in a Java int, so values from 2^31 upward appear
        // negative here.
        int name = buffer.getCARD32asInt();

        return new RawGLrop_LoadName(GLXRenderOpcode.X_GLrop_LoadName, length, name);
    }


    /**
     * Write out a request to the specified buffer.
     * EXCEPT for the opcode, the minor opcode (if Request) and the length, which will be set prior to calling this method.
     *
     * @param command the request to write
     * @param buffer  the buffer to write to.
     */
    @Override
    public void writeBody(RawGLrop_LoadName command, XByteBuffer buffer) {

        // Writes the same single 4-byte field that readBody takes, so a read followed by a write
        // keeps the body the same size.
        buffer.putCARD32asInt(command.name);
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
    public RawGLrop_LoadName decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer decodeBuffer) {


        // Decode and encode each handle only this one field. Adding a field means changing both,
        // in the same order.
        int name = decodeBuffer.decodeCARD32asInt();
        return new RawGLrop_LoadName(GLXRenderOpcode.X_GLrop_LoadName, length, name);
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
    public void encode(RawGLrop_LoadName command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer encodeBuffer) {

        encodeBuffer.encodeCARD32asInt(command.name);
    }

}
