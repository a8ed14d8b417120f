package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Invalid;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Factory class to read, write, decode, encode of RawGLrop_Invalid command.
 * GLrop_InvalidFactory implements the IRenderCmdFactory of RawGLrop_Invalid and
 * GLrop_InvalidFactory is annotated with GLXRenderFactory annotation.
 *
 */
@GLXRenderFactory(RawGLrop_Invalid.class)
public final class GLrop_InvalidFactory implements IRenderCmdFactory<RawGLrop_Invalid> 
{
    /**
     * Shared instance. No per-request state is held, so one object serves all Invalid requests.
     */
    public static final GLrop_InvalidFactory instance = new GLrop_InvalidFactory();
    
    public GLrop_InvalidFactory() {
    }
    
    /**
     * Reads request body of RawGLrop_Invalid and forms RawGLrop_Invalid instance. 
     * 
     * @param byteSize of the RawGLrop_Invalid
     * @param bb XByteBuffer instance to read binary data from client.
     * @return formed RawGLrop_Invalid instance 
     */
    @Override   
    public RawGLrop_Invalid readBody(int byteSize, XByteBuffer bb)
    {
        // The list length is (byteSize - 4) / 4, rounded down. For example, 12 gives 2 words, 14
        // also gives 2, and 4 gives an empty list. Below 4 the size is negative and the allocation
        // throws.
        int[] v = new int[( byteSize - 4) >> 2];
        // Fills exactly v.length 32-bit words from bb.
        bb.getLISTofCARD32asInt(v);
        return new RawGLrop_Invalid(GLXRenderOpcode.X_GLrop_Invalid, byteSize, v);
    }

    /**
     * Methods writes RawGLrop_Invalid request body into binary data buffer.
     * 
     * @param req RawGLrop_Invalid instance
     * @param bb XByteBuffer writes binary data to server.
     */
    @Override    
    public void writeBody(RawGLrop_Invalid req, XByteBuffer bb)
    {
        // Writes the whole of req.v, so the written length follows the array length, not byteSize.
        bb.putLISTofCARD32asInt(req.v);
    }

    /**
     * Decodes the data read from XDecodeBuffer and forms the RawGLrop_Invalid structure.
     * 
     * @param byteSize of the RawGLrop_Invalid
     * @param seqNumCache of SequenceNumberQueueEntry instance
     * @param cmdCache of compressed request
     * @param bb XDecodeBuffer read binary data for decoding.
     * @return  RawGLrop_Invalid instance
     */
    @Override
    public RawGLrop_Invalid decode(int byteSize, SequenceNumberQueueEntry seqNumCache, RequestCache cmdCache, XDecodeBuffer bb)
    {
        // Uses the same count formula as readBody. decode recovers the list length only from
        // byteSize.
        int[] v = bb.decodeLISTofCARD32asInt((byteSize - 4) >> 2);
        return new RawGLrop_Invalid(GLXRenderOpcode.X_GLrop_Invalid, byteSize, v);
    }

    /**
     * Encodes the fields of RawGLrop_Invalid instance and constructs a 
     * compact data.
     * 
     * @param req RawGLrop_Invalid instance
     * @param seqNumCache of SequenceNumberQueueEntry instance
     * @param cmdsCache of compressed request
     * @param bb XEncodeBuffer encode data into compact form.
     */
    @Override
    public void encode(RawGLrop_Invalid req, SequenceNumberQueueEntry seqNumCache, RequestCache cmdsCache, XEncodeBuffer bb)
    {
        // The whole array is written. decode reads back (byteSize - 4) >> 2 words, so req.v.length
        // must equal that count for the stream to stay aligned.
        bb.encodeLISTofCARD32asInt(req.v);
    }
}
