package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.IRawGLRenderCmd;

/**
 * Base interface for generic render command decoder/encoder
 */

public interface IRenderCmdFactory<CommandType extends IRawGLRenderCmd> {

    /**
     * Reads RawGLRenderCmd from XByteBuffer
     */
    public CommandType readBody(int length, XByteBuffer buffer);

    /**
     * Writes RawGLRenderCmd to XByteBuffer
     */
    public void writeBody(CommandType cmd, XByteBuffer buffer);

    /**
     * Decode RawGLRenderCmd from XDecodeBuffer
     */
    public CommandType decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer);

    /**
     * Encode RawGLRenderCmd to XEncodeBuffer
     */
    public void encode(CommandType cmd, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer);

}
