package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Indexfv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Factory class to read, write, decode, encode of RawGLrop_Indexfv command.
 * GLrop_IndexfvFactory implements the IRenderCmdFactory of RawGLrop_Indexfv and
 * GLrop_IndexfvFactory is annotated with GLXRenderFactory annotation.
 *
 */
@GLXRenderFactory(RawGLrop_Indexfv.class)
public final class GLrop_IndexfvFactory implements IRenderCmdFactory<RawGLrop_Indexfv>
{
    
    /**
     * Shared instance. No per-request state is held, so one object serves all Indexfv requests.
     */
    public static final GLrop_IndexfvFactory instance = new GLrop_IndexfvFactory();
    
    public GLrop_IndexfvFactory() {
    }
    
    /**
     * Reads request body of RawGLrop_Indexfv and forms RawGLrop_Indexfv instance. 
     * 
     * @param byteSize of the RawGLrop_Indexfv
     * @param bb XByteBuffer instance to read binary data from client.
     * @return formed RawGLrop_Indexfv instance 
     */
    @Override   
    public RawGLrop_Indexfv readBody(int byteSize, XByteBuffer bb)
    {
        // The body is one 4-byte float. It needs no pad bytes because it fills a whole 4-byte slot
        // on its own.
        float colorIndex = bb.getFLOAT32();
        return new RawGLrop_Indexfv(GLXRenderOpcode.X_GLrop_Indexfv, byteSize, colorIndex);
    }

    /**
     * Methods writes RawGLrop_Indexfv request body into binary data buffer.
     * 
     * @param req RawGLrop_Indexfv instance
     * @param bb XByteBuffer writes binary data to server.
     */
    @Override    
    public void writeBody(RawGLrop_Indexfv req, XByteBuffer bb)
    {
        // This writes the same 4 bytes readBody consumed, so a rewritten body keeps its original
        // length.
        bb.putFLOAT32(req.colorIndex);
    }

    /**
     * Decodes the data read from XDecodeBuffer and forms the RawGLrop_Indexfv structure.
     * 
     * @param byteSize of the RawGLrop_Indexfv
     * @param seqNumCache of SequenceNumberQueueEntry instance
     * @param cmdCache of compressed request
     * @param bb XDecodeBuffer read binary data for decoding.
     * @return  RawGLrop_Indexfv instance
     */
    @Override
    public RawGLrop_Indexfv decode(int byteSize, SequenceNumberQueueEntry seqNumCache, RequestCache cmdCache, XDecodeBuffer bb)
    {
        // decodeFLOAT32 pairs with encodeFLOAT32. A width mismatch between the two would misalign
        // every later value in the stream.
        float colorIndex = bb.decodeFLOAT32();
        return new RawGLrop_Indexfv(GLXRenderOpcode.X_GLrop_Indexfv, byteSize, colorIndex);
    }

    /**
     * Encodes the fields of RawGLrop_Indexfv instance and constructs a 
     * compact data.
     * 
     * @param req RawGLrop_Indexfv instance
     * @param seqNumCache of SequenceNumberQueueEntry instance
     * @param cmdsCache of compressed request
     * @param bb XEncodeBuffer encode data into compact form.
     */
    @Override
    public void encode(RawGLrop_Indexfv req, SequenceNumberQueueEntry seqNumCache, RequestCache cmdsCache, XEncodeBuffer bb)
    {
        // This must stay FLOAT32 to match decode. The float keeps its 4-byte form through
        // compression.
        bb.encodeFLOAT32(req.colorIndex);
    }
}
