package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_IndexMask;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Factory class to read, write, decode, encode of RawGLrop_IndexMask command.
 * GLrop_IndexMaskFactory implements the IRenderCmdFactory of RawGLrop_IndexMask and
 * GLrop_IndexMaskFactory is annotated with GLXRenderFactory annotation.
 *
 */
@GLXRenderFactory(RawGLrop_IndexMask.class)
public final class GLrop_IndexMaskFactory implements IRenderCmdFactory<RawGLrop_IndexMask>
{
    
    /**
     * Shared instance. No per-request state is held, so one object serves all IndexMask requests.
     */
    public static final GLrop_IndexMaskFactory instance = new GLrop_IndexMaskFactory();
    
    public GLrop_IndexMaskFactory() {
    }
    
    /**
     * Reads request body of RawGLrop_IndexMask and forms RawGLrop_IndexMask instance. 
     * 
     * @param byteSize of the RawGLrop_IndexMask
     * @param bb XByteBuffer instance to read binary data from client.
     * @return formed RawGLrop_IndexMask instance 
     */
    @Override   
    public RawGLrop_IndexMask readBody(int byteSize, XByteBuffer bb)
    {
        // The body is a single 4-byte signed mask. It needs no padding because it already fills a
        // 4-byte slot.
        int mask = bb.getINT32();
        return new RawGLrop_IndexMask(GLXRenderOpcode.X_GLrop_IndexMask, byteSize, mask);
    }

    /**
     * Methods writes RawGLrop_IndexMask request data into binary data buffer.
     * 
     * @param req RawGLrop_IndexMask instance
     * @param bb XByteBuffer writes binary data to server.
     */
    @Override    
    public void writeBody(RawGLrop_IndexMask req, XByteBuffer bb)
    {
        // This writes the same single field readBody consumed, so the rewritten body keeps its
        // 4-byte length.
        bb.putINT32(req.mask);
    }

    /**
     * Decodes the data read from XDecodeBuffer and forms the RawGLrop_IndexMask structure.
     * 
     * @param byteSize of the RawGLrop_IndexMask
     * @param seqNumCache of SequenceNumberQueueEntry instance
     * @param cmdCache of compressed request
     * @param bb XDecodeBuffer read binary data for decoding.
     * @return  RawGLrop_IndexMask instance
     */
    @Override
    public RawGLrop_IndexMask decode(int byteSize, SequenceNumberQueueEntry seqNumCache, RequestCache cmdCache, XDecodeBuffer bb)
    {
        // The mask is read in the form encode writes it. If either side moves away from INT32, the
        // other must move with it.
        int mask = bb.decodeINT32();
        return new RawGLrop_IndexMask(GLXRenderOpcode.X_GLrop_IndexMask, byteSize, mask);
    }

    /**
     * Encodes the fields of RawGLrop_IndexMask instance and constructs a 
     * compact data.
     * 
     * @param req RawGLrop_IndexMask instance
     * @param seqNumCache of SequenceNumberQueueEntry instance
     * @param cmdsCache of compressed request
     * @param bb XEncodeBuffer encode data into compact form.
     */
    @Override
    public void encode(RawGLrop_IndexMask req, SequenceNumberQueueEntry seqNumCache, RequestCache cmdsCache, XEncodeBuffer bb)
    {
        // This must pair with decode's single decodeINT32 call, or the compressed stream is
        // misread from here on.
        bb.encodeINT32(req.mask);
    }
}
