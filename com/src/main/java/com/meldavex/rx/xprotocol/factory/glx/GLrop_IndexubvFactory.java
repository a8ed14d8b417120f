package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Indexubv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Factory class to read, write, decode, encode of RawGLrop_Indexubv command.
 * GLrop_IndexubvFactory implements the IRenderCmdFactory of RawGLrop_Indexubv and
 * GLrop_IndexubvFactory is annotated with GLXRenderFactory annotation.
 *
 */
@GLXRenderFactory(RawGLrop_Indexubv.class)
public final class GLrop_IndexubvFactory implements IRenderCmdFactory<RawGLrop_Indexubv>
{
    
    /**
     * Shared instance. No per-request state is held, so one object serves all Indexubv requests.
     */
    public static final GLrop_IndexubvFactory instance = new GLrop_IndexubvFactory();
    
    public GLrop_IndexubvFactory() {
    }
    
    /**
     * Reads request body of RawGLrop_Indexubv and forms RawGLrop_Indexubv instance. 
     * 
     * @param byteSize of the RawGLrop_Indexubv
     * @param bb XByteBuffer instance to read binary data from client.
     * @return formed RawGLrop_Indexubv instance 
     */
    @Override   
    public RawGLrop_Indexubv readBody(int byteSize, XByteBuffer bb)
    {
        // The index is held in a Java byte, which is signed, so an index of 200 appears here as
        // -56.
        byte colorIndex = bb.getINT8();
        // One value byte plus 3 pad bytes make a 4-byte body. Skipping the pad keeps bb on the
        // next 4-byte boundary.
        bb.skipPAD8(3);
        return new RawGLrop_Indexubv(GLXRenderOpcode.X_GLrop_Indexubv, byteSize, colorIndex);
    }

    /**
     * Methods writes RawGLrop_Indexubv request body into binary data buffer.
     * 
     * @param req RawGLrop_Indexubv instance
     * @param bb XByteBuffer writes binary data to server.
     */
    @Override    
    public void writeBody(RawGLrop_Indexubv req, XByteBuffer bb)
    {
        // Writes the single byte and then the same 3 pad bytes, so the body stays 4 bytes long.
        bb.putINT8(req.colorIndex);
        bb.putPAD8(3);
    }

    /**
     * Decodes the data read from XDecodeBuffer and forms the RawGLrop_Indexubv structure.
     * 
     * @param byteSize of the RawGLrop_Indexubv
     * @param seqNumCache of SequenceNumberQueueEntry instance
     * @param cmdCache of compressed request
     * @param bb XDecodeBuffer read binary data for decoding.
     * @return  RawGLrop_Indexubv instance
     */
    @Override
    public RawGLrop_Indexubv decode(int byteSize, SequenceNumberQueueEntry seqNumCache, RequestCache cmdCache, XDecodeBuffer bb)
    {
        // Only the one value byte is decoded. encode sends no padding, so none is read back.
        byte colorIndex = bb.decodeINT8();
        return new RawGLrop_Indexubv(GLXRenderOpcode.X_GLrop_Indexubv, byteSize, colorIndex);
    }

    /**
     * Encodes the fields of RawGLrop_Indexubv instance and constructs a 
     * compact data.
     * 
     * @param req RawGLrop_Indexubv instance
     * @param seqNumCache of SequenceNumberQueueEntry instance
     * @param cmdsCache of compressed request
     * @param bb XEncodeBuffer encode data into compact form.
     */
    @Override
    public void encode(RawGLrop_Indexubv req, SequenceNumberQueueEntry seqNumCache, RequestCache cmdsCache, XEncodeBuffer bb)
    {
        // Encodes just the byte without padding. This must pair with decode's single decodeINT8
        // call.
        bb.encodeINT8(req.colorIndex);
    }
}
