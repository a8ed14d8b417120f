package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Histogram;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Factory class to read, write, decode, encode of RawGLrop_Histogram command.
 * GLrop_HistogramFactory implements the IRenderCmdFactory of RawGLrop_Histogram and
 * GLrop_HistogramFactory is annotated with GLXRenderFactory annotation.
 *
 */
@GLXRenderFactory(RawGLrop_Histogram.class)
public final class GLrop_HistogramFactory implements IRenderCmdFactory<RawGLrop_Histogram>
{
    /**
     * Shared instance. The factory keeps no fields, so one object can serve every Histogram
     * request.
     */
    public static final GLrop_HistogramFactory instance = new GLrop_HistogramFactory();
    
    public GLrop_HistogramFactory() {
    }
    
    
    /**
     * Reads request body of RawGLrop_Histogram and forms RawGLrop_Histogram instance. 
     * 
     * @param byteSize of the RawGLrop_Histogram
     * @param bb XByteBuffer instance to read binary data from client.
     * @return formed RawGLrop_Histogram instance 
     */
    @Override   
    public RawGLrop_Histogram readBody(int byteSize, XByteBuffer bb)
    {
        // The wire order is target, width, internalformat, sink, then 3 pad bytes. writeBody must
        // put the fields in this same order.
        int target = bb.getCARD32asInt();
        int width = bb.getINT32();
        int internalformat = bb.getCARD32asInt();
        byte sink = bb.getCARD8asByte();
        // The one-byte sink and 3 pad bytes fill a 4-byte slot, so the body is 16 bytes: 4 + 4 + 4
        // + 1 + 3.
        bb.skipPAD8(3);
        return new RawGLrop_Histogram(GLXRenderOpcode.X_GLrop_Histogram, byteSize, target, width, internalformat, sink);
    }

    /**
     * Methods writes RawGLrop_Histogram request body into binary data buffer.
     * 
     * @param req RawGLrop_Histogram instance
     * @param bb XByteBuffer writes binary data to server.
     */
    @Override    
    public void writeBody(RawGLrop_Histogram req, XByteBuffer bb)
    {
        // This mirrors readBody field for field, including the 3 pad bytes, so a body that is read
        // and rewritten keeps its 16-byte length.
        bb.putCARD32asInt(req.target);
        bb.putINT32(req.width);
        bb.putCARD32asInt(req.internalformat);
        bb.putCARD8asByte(req.sink);
        bb.putPAD8(3);
    }

    /**
     * Decodes the data read from XDecodeBuffer and forms the RawGLrop_Histogram structure.
     * 
     * @param byteSize of the RawGLrop_Histogram
     * @param seqNumCache of SequenceNumberQueueEntry instance
     * @param cmdCache of compressed request
     * @param bb XDecodeBuffer read binary data for decoding.
     * @return  RawGLrop_Histogram instance
     */
    @Override
    public RawGLrop_Histogram decode(int byteSize, SequenceNumberQueueEntry seqNumCache, RequestCache cmdCache, XDecodeBuffer bb)
    {
        // No padding is read here because encode writes none. The four fields must stay in the
        // same order as in encode.
        int target = bb.decodeCARD32asInt();
        int width = bb.decodeINT32();
        int internalformat = bb.decodeCARD32asInt();
        // sink goes through the XBoolean enum coding. encode must name the same enum class, or the
        // two streams stop matching from this field on.
        byte sink = bb.decodeENUMasByte(XBoolean.class);
        return new RawGLrop_Histogram(GLXRenderOpcode.X_GLrop_Histogram, byteSize, target, width, internalformat, sink);
    }

    /**
     * Encodes the fields of RawGLrop_Histogram instance and constructs a 
     * compact data.
     * 
     * @param req RawGLrop_Histogram instance
     * @param seqNumCache of SequenceNumberQueueEntry instance
     * @param cmdsCache of compressed request
     * @param bb XEncodeBuffer encode data into compact form.
     */
    @Override
    public void encode(RawGLrop_Histogram req, SequenceNumberQueueEntry seqNumCache, RequestCache cmdsCache, XEncodeBuffer bb)
    {
        bb.encodeCARD32asInt(req.target);
        bb.encodeINT32(req.width);
        bb.encodeCARD32asInt(req.internalformat);
        bb.encodeENUMasByte(req.sink, XBoolean.class);
    }
}
