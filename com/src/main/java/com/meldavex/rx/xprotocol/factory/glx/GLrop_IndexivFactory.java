package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Indexiv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Factory class to read, write, decode, encode of RawGLrop_Indexiv command.
 * GLrop_IndexivFactory implements the IRenderCmdFactory of RawGLrop_Indexiv and
 * GLrop_IndexivFactory is annotated with GLXRenderFactory annotation.
 *
 */
@GLXRenderFactory(RawGLrop_Indexiv.class)
public final class GLrop_IndexivFactory implements IRenderCmdFactory<RawGLrop_Indexiv>
{
    
    /**
     * Shared instance. No per-request state is held, so one object serves all Indexiv requests.
     */
    public static final GLrop_IndexivFactory instance = new GLrop_IndexivFactory();
    
    public GLrop_IndexivFactory() {
    }
    
    /**
     * Reads command body of RawGLrop_Indexiv and forms RawGLrop_Indexiv instance. 
     * 
     * @param byteSize of the RawGLrop_Indexiv
     * @param bb XByteBuffer instance to read binary data from client.
     * @return formed RawGLrop_Indexiv instance 
     */
    @Override   
    public RawGLrop_Indexiv readBody(int byteSize, XByteBuffer bb)
    {
        // The body is one 4-byte signed integer. It fills a 4-byte slot exactly, so no padding is
        // read.
        int colorIndex = bb.getINT32();
        return new RawGLrop_Indexiv(GLXRenderOpcode.X_GLrop_Indexiv, byteSize, colorIndex);
    }

    /**
     * Methods writes RawGLrop_Indexiv command into binary data buffer.
     * 
     * @param req RawGLrop_Indexiv instance
     * @param bb XByteBuffer writes binary data to server.
     */
    @Override    
    public void writeBody(RawGLrop_Indexiv req, XByteBuffer bb)
    {
        // This writes the same single 4-byte field readBody consumed, keeping the body length
        // unchanged.
        bb.putINT32(req.colorIndex);
    }

    /**
     * Decodes the data read from XDecodeBuffer and forms the RawGLrop_Indexiv structure.
     * 
     * @param byteSize of the RawGLrop_Indexiv
     * @param seqNumCache of SequenceNumberQueueEntry instance
     * @param cmdCache of compressed request
     * @param bb XDecodeBuffer read binary data for decoding.
     * @return  RawGLrop_Indexiv instance
     */
    @Override
    public RawGLrop_Indexiv decode(int byteSize, SequenceNumberQueueEntry seqNumCache, RequestCache cmdCache, XDecodeBuffer bb)
    {
        // decodeINT32 pairs with encodeINT32. If either call changes width, the other must change
        // with it.
        int colorIndex = bb.decodeINT32();
        return new RawGLrop_Indexiv(GLXRenderOpcode.X_GLrop_Indexiv, byteSize, colorIndex);
    }

    /**
     * Encodes the fields of RawGLrop_Indexiv instance and constructs a 
     * compact data.
     * 
     * @param req RawGLrop_Indexiv instance
     * @param seqNumCache of SequenceNumberQueueEntry instance
     * @param cmdsCache of compressed request
     * @param bb XEncodeBuffer encode data into compact form.
     */
    @Override
    public void encode(RawGLrop_Indexiv req, SequenceNumberQueueEntry seqNumCache, RequestCache cmdsCache, XEncodeBuffer bb)
    {
        // This must match decode's single decodeINT32, or later fields in the compressed stream
        // are read from the wrong place.
        bb.encodeINT32(req.colorIndex);
    }
}
