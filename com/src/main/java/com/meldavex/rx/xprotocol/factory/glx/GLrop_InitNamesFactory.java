package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_InitNames;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Factory class to read, write, decode, encode of RawGLrop_InitNames command.
 * GLrop_InitNamesFactory implements the IRenderCmdFactory of RawGLrop_InitNames and
 * GLrop_InitNamesFactory is annotated with GLXRenderFactory annotation.
 *
 */
@GLXRenderFactory(RawGLrop_InitNames.class)
public final class GLrop_InitNamesFactory implements IRenderCmdFactory<RawGLrop_InitNames>
{   
    /**
     * Shared instance. No per-request state is held, so one object serves all InitNames requests.
     */
    public static final GLrop_InitNamesFactory instance = new GLrop_InitNamesFactory();
    
    public GLrop_InitNamesFactory() {
    }
    
    /**
     * Reads request body of RawGLrop_InitNames and forms RawGLrop_InitNames instance. 
     * 
     * @param byteSize of the RawGLrop_InitNames
     * @param bb XByteBuffer instance to read binary data from client.
     * @return formed RawGLrop_InitNames instance 
     */
    @Override   
    public RawGLrop_InitNames readBody(int byteSize, XByteBuffer bb)
    {
        // The body carries no fields, so nothing is read from bb. byteSize is passed through
        // unchanged.
        return new RawGLrop_InitNames(GLXRenderOpcode.X_GLrop_InitNames, byteSize);
    }

    /**
     * Methods writes RawGLrop_InitNames request body into binary data buffer.
     * 
     * @param req RawGLrop_InitNames instance
     * @param bb XByteBuffer writes binary data to server.
     */
    @Override    
    public void writeBody(RawGLrop_InitNames req, XByteBuffer bb)
    {
    }

    /**
     * Decodes the data read from XDecodeBuffer and forms the RawGLrop_InitNames structure.
     * 
     * @param byteSize of the RawGLrop_InitNames
     * @param seqNumCache of SequenceNumberQueueEntry instance
     * @param cmdCache of compressed request
     * @param bb XDecodeBuffer read binary data for decoding.
     * @return  RawGLrop_InitNames instance
     */
    @Override
    public RawGLrop_InitNames decode(int byteSize, SequenceNumberQueueEntry seqNumCache, RequestCache cmdCache, XDecodeBuffer bb)
    {
        // Nothing is decoded, because encode writes nothing for this request. Only the opcode and
        // byteSize are rebuilt.
        return new RawGLrop_InitNames(GLXRenderOpcode.X_GLrop_InitNames, byteSize);
    }

    /**
     * Encodes the fields of RawGLrop_InitNames instance and constructs a 
     * compact data.
     * 
     * @param req RawGLrop_InitNames instance
     * @param seqNumCache of SequenceNumberQueueEntry instance
     * @param cmdsCache of compressed request
     * @param bb XEncodeBuffer encode data into compact form.
     */
    @Override
    public void encode(RawGLrop_InitNames req, SequenceNumberQueueEntry seqNumCache, RequestCache cmdsCache, XEncodeBuffer bb)
    {
    }
}
