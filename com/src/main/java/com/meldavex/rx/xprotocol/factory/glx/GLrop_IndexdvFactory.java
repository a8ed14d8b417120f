package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Indexdv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Factory class to read, write, decode, encode of RawGLrop_Indexdv command.
 * GLrop_IndexdvFactory implements the IRenderCmdFactory of RawGLrop_Indexdv and
 * GLrop_IndexdvFactory is annotated with GLXRenderFactory annotation.
 *
 */
@GLXRenderFactory(RawGLrop_Indexdv.class)
public final class GLrop_IndexdvFactory implements IRenderCmdFactory<RawGLrop_Indexdv>
{
    
    /**
     * Shared instance. No per-request state is held, so one object serves all Indexdv requests.
     */
    public static final GLrop_IndexdvFactory instance = new GLrop_IndexdvFactory();
    
    public GLrop_IndexdvFactory() {
    }
    
    /**
     * Reads request body of RawGLrop_Indexdv and forms RawGLrop_Indexdv structure. 
     * 
     * @param byteSize of the RawGLrop_Indexdv
     * @param bb XByteBuffer instance to read binary data from client.
     * @return formed RawGLrop_Indexdv instance 
     */
    @Override   
    public RawGLrop_Indexdv readBody(int byteSize, XByteBuffer bb)
    {
        // The body is one 8-byte double. No pad follows, because 8 bytes already keep the 4-byte
        // alignment.
        double colorIndex = bb.getFLOAT64();
        return new RawGLrop_Indexdv(GLXRenderOpcode.X_GLrop_Indexdv, byteSize, colorIndex);
    }

    /**
     * Methods writes RawGLrop_Indexdv request data into binary data buffer.
     * 
     * @param req RawGLrop_Indexdv instance
     * @param bb XByteBuffer writes binary data to server.
     */
    @Override    
    public void writeBody(RawGLrop_Indexdv req, XByteBuffer bb)
    {
        // This writes back the same 8 bytes readBody consumed, so the body length is unchanged.
        bb.putFLOAT64(req.colorIndex);
    }

    /**
     * Decodes the data read from XDecodeBuffer and forms the RawGLrop_Indexdv structure.
     * 
     * @param byteSize of the RawGLrop_Indexdv
     * @param seqNumCache of SequenceNumberQueueEntry instance
     * @param cmdCache of compressed request
     * @param bb XDecodeBuffer read binary data for decoding.
     * @return  RawGLrop_Indexdv instance
     */
    @Override
    public RawGLrop_Indexdv decode(int byteSize, SequenceNumberQueueEntry seqNumCache, RequestCache cmdCache, XDecodeBuffer bb)
    {
        // decodeFLOAT64 pairs with encodeFLOAT64. Changing either side to a 4-byte form would drop
        // precision and shift every value that follows.
        double colorIndex = bb.decodeFLOAT64();
        return new RawGLrop_Indexdv(GLXRenderOpcode.X_GLrop_Indexdv, byteSize, colorIndex);
    }

    /**
     * Encodes the fields of RawGLrop_Indexdv instance and constructs a 
     * compact data.
     * 
     * @param req RawGLrop_Indexdv instance
     * @param seqNumCache of SequenceNumberQueueEntry instance
     * @param cmdsCache of compressed request
     * @param bb XEncodeBuffer encode data into compact form.
     */
    @Override
    public void encode(RawGLrop_Indexdv req, SequenceNumberQueueEntry seqNumCache, RequestCache cmdsCache, XEncodeBuffer bb)
    {
        // This must stay FLOAT64 to match decode. The value crosses the compressed stream with its
        // full double width.
        bb.encodeFLOAT64(req.colorIndex);
    }
}
