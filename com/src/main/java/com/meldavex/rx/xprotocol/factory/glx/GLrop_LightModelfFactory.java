package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LightModelf;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Factory class to read, write, decode, encode of RawGLrop_LightModelf request.
 * GLrop_LightModelfFactory implements the IRenderCmdFactory of RawGLrop_LightModelf and
 * GLrop_LightModelfFactory is annotated with GLXRenderFactory annotation.
 *
 */
@GLXRenderFactory(RawGLrop_LightModelf.class)
public final class GLrop_LightModelfFactory implements IRenderCmdFactory<RawGLrop_LightModelf>
{
    /**
     * Shared instance. No per-request state is held, so one object serves all LightModelf
     * requests.
     */
    public static final GLrop_LightModelfFactory instance = new GLrop_LightModelfFactory();

    public GLrop_LightModelfFactory() {
    }

    /**
     * Reads request body of RawGLrop_LightModelf and forms RawGLrop_LightModelf. 
     * 
     * @param byteSize of the RawGLrop_LightModelf
     * @param bb XByteBuffer instance to read binary data from client.
     * @return formed RawGLrop_LightModelf instance 
     */
    @Override   
    public RawGLrop_LightModelf readBody(int byteSize, XByteBuffer bb)
    {
        // The body is pname followed by one float, 8 bytes in all. Both fill 4-byte slots, so no
        // padding is read.
        int pname = bb.getCARD32asInt();
        float param = bb.getFLOAT32();
        return new RawGLrop_LightModelf(GLXRenderOpcode.X_GLrop_LightModelf, byteSize, pname, param);
    }

    /**
     * This methods writes RawGLrop_LightModelf request body into binary data buffer.
     * 
     * @param req RawGLrop_LightModelf instance
     * @param bb XByteBuffer writes binary data to server.
     */
    @Override    
    public void writeBody(RawGLrop_LightModelf req, XByteBuffer bb)
    {
        // Writes pname then param, the same order readBody uses, so the rewritten body matches the
        // one read.
        bb.putCARD32asInt(req.pname);
        bb.putFLOAT32(req.param);
    }

    /**
     * Decodes the data read from XDecodeBuffer and forms the RawGLrop_LightModelf structure.
     * 
     * @param byteSize of the RawGLrop_LightModelf
     * @param seqNumCache of SequenceNumberQueueEntry instance
     * @param cmdCache of compressed request
     * @param bb XDecodeBuffer read binary data for decoding.
     * @return  RawGLrop_LightModelf instance
     */
    @Override
    public RawGLrop_LightModelf decode(int byteSize, SequenceNumberQueueEntry seqNumCache, RequestCache cmdCache, XDecodeBuffer bb)
    {
        // pname comes first, in the same order encode uses. Swapping the two calls would turn the
        // float bits into pname.
        int pname = bb.decodeCARD32asInt();
        float param = bb.decodeFLOAT32();
        return new RawGLrop_LightModelf(GLXRenderOpcode.X_GLrop_LightModelf, byteSize, pname, param);
    }

    /**
     * Encodes the fields of RawGLrop_LightModelf instance and constructs a 
     * compact data.
     * 
     * @param req RawGLrop_LightModelf instance
     * @param seqNumCache of SequenceNumberQueueEntry instance
     * @param cmdsCache of compressed request
     * @param bb XEncodeBuffer encode data into compact form.
     */
    @Override
    public void encode(RawGLrop_LightModelf req, SequenceNumberQueueEntry seqNumCache, RequestCache cmdsCache, XEncodeBuffer bb)
    {
        // Must keep the order pname, then param, to match decode. Neither field carries padding.
        bb.encodeCARD32asInt(req.pname);
        bb.encodeFLOAT32(req.param);
    }
}
