package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Indexsv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Factory class to read, write, decode, encode of RawGLrop_Indexsv command.
 * GLrop_IndexsvFactory implements the IRenderCmdFactory of RawGLrop_Indexsv and
 * GLrop_IndexsvFactory is annotated with GLXRenderFactory annotation.
 *
 */
@GLXRenderFactory(RawGLrop_Indexsv.class)
public final class GLrop_IndexsvFactory implements IRenderCmdFactory<RawGLrop_Indexsv>
{
    
    /**
     * Shared instance. No per-request state is held, so one object serves all Indexsv requests.
     */
    public static final GLrop_IndexsvFactory instance = new GLrop_IndexsvFactory();
    
    public GLrop_IndexsvFactory() {
    }
    
    /**
     * Reads request body of RawGLrop_Indexsv and forms RawGLrop_Indexsv. 
     * 
     * @param byteSize of the RawGLrop_Indexsv
     * @param bb XByteBuffer instance to read binary data from client.
     * @return formed RawGLrop_Indexsv instance 
     */
    @Override   
    public RawGLrop_Indexsv readBody(int byteSize, XByteBuffer bb)
    {
        // The 2-byte index is followed by 2 pad bytes, making a 4-byte body: 2 + 2.
        short colorIndex = bb.getINT16();
        // Skipping the pad leaves bb at the next 4-byte boundary. Without it, the following
        // request would be read 2 bytes early.
        bb.skipPAD8(2);
        return new RawGLrop_Indexsv(GLXRenderOpcode.X_GLrop_Indexsv, byteSize, colorIndex);
    }

    /**
     * Methods writes RawGLrop_Indexsv request body into binary data buffer.
     * 
     * @param req RawGLrop_Indexsv instance
     * @param bb XByteBuffer writes binary data to server.
     */
    @Override    
    public void writeBody(RawGLrop_Indexsv req, XByteBuffer bb)
    {
        // Writes the index and then the same 2 pad bytes, so the rewritten body is 4 bytes like
        // the one read.
        bb.putINT16(req.colorIndex);
        bb.putPAD8(2);
    }

    /**
     * Decodes the data read from XDecodeBuffer and forms the RawGLrop_Indexsv structure.
     * 
     * @param byteSize of the RawGLrop_Indexsv
     * @param seqNumCache of SequenceNumberQueueEntry instance
     * @param cmdCache of compressed request
     * @param bb XDecodeBuffer read binary data for decoding.
     * @return  RawGLrop_Indexsv instance
     */
    @Override
    public RawGLrop_Indexsv decode(int byteSize, SequenceNumberQueueEntry seqNumCache, RequestCache cmdCache, XDecodeBuffer bb)
    {
        // Only the 2-byte value is decoded. encode sends no padding, so none is read back here.
        short colorIndex = bb.decodeINT16();
        return new RawGLrop_Indexsv(GLXRenderOpcode.X_GLrop_Indexsv, byteSize, colorIndex);
    }

    /**
     * Encodes the fields of RawGLrop_Indexsv instance and constructs a 
     * compact data.
     * 
     * @param req RawGLrop_Indexsv instance
     * @param seqNumCache of SequenceNumberQueueEntry instance
     * @param cmdsCache of compressed request
     * @param bb XEncodeBuffer encode data into compact form.
     */
    @Override
    public void encode(RawGLrop_Indexsv req, SequenceNumberQueueEntry seqNumCache, RequestCache cmdsCache, XEncodeBuffer bb)
    {
        // Only the value is encoded and the pad bytes are left out. decode relies on this and
        // reads exactly one INT16.
        bb.encodeINT16(req.colorIndex);
    }
}
