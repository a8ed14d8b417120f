package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LightModelfv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Factory class to read, write, decode, encode of RawGLrop_LightModelfv command.
 * GLrop_LightModelfvFactory implements the IRenderCmdFactory of RawGLrop_LightModelfv and
 * GLrop_LightModelfvFactory is annotated with GLXRenderFactory annotation.
 *
 */
@GLXRenderFactory(RawGLrop_LightModelfv.class)
public final class GLrop_LightModelfvFactory implements IRenderCmdFactory<RawGLrop_LightModelfv>
{
    /**
     * Shared instance. No per-request state is held, so one object serves all LightModelfv
     * requests.
     */
    public static final GLrop_LightModelfvFactory instance = new GLrop_LightModelfvFactory();

    public GLrop_LightModelfvFactory() {
    }

    /**
     * Reads request body of RawGLrop_LightModelfv and forms RawGLrop_LightModelfv instance. 
     * 
     * @param byteSize of the RawGLrop_LightModelfv
     * @param bb XByteBuffer instance to read binary data from client.
     * @return formed RawGLrop_LightModelfv instance
     */
    @Override   
    public RawGLrop_LightModelfv readBody(int byteSize, XByteBuffer bb)
    {
        // pname has to be read first, because it decides how many floats follow.
        int pname = bb.getCARD32asInt();
        // The float count comes from GLConstants.findSize(pname), not from byteSize, so the body
        // length depends on pname alone.
        float[] params = new float[GLConstants.findSize(pname)];
        bb.getLISTofFLOAT32(params);
        return new RawGLrop_LightModelfv(GLXRenderOpcode.X_GLrop_LightModelfv, byteSize, pname, params);
    }

    /**
     * This methods writes RawGLrop_LightModelfv request body into binary data buffer.
     * 
     * @param req RawGLrop_LightModelfv instance
     * @param bb XByteBuffer writes binary data to server.
     */
    @Override    
    public void writeBody(RawGLrop_LightModelfv req, XByteBuffer bb)
    {
        bb.putCARD32asInt(req.pname);
        // Writes params.length floats, taken from the array the request holds rather than
        // recomputed from pname.
        bb.putLISTofFLOAT32(req.params);
    }

    /**
     * Decodes the data read from XDecodeBuffer and forms the RawGLrop_LightModelfv structure.
     * 
     * @param byteSize of the RawGLrop_LightModelfv
     * @param seqNumCache of SequenceNumberQueueEntry instance
     * @param cmdCache of compressed request
     * @param bb XDecodeBuffer read binary data for decoding.
     * @return  RawGLrop_LightModelfv instance
     */
    @Override
    public RawGLrop_LightModelfv decode(int byteSize, SequenceNumberQueueEntry seqNumCache, RequestCache cmdCache, XDecodeBuffer bb)
    {
        int pname = bb.decodeCARD32asInt();
        // Uses the same findSize(pname) lookup as readBody to learn how many floats to decode.
        float[] params = bb.decodeLISTofFLOAT32(GLConstants.findSize(pname));
        return new RawGLrop_LightModelfv(GLXRenderOpcode.X_GLrop_LightModelfv, byteSize, pname, params);
    }

    /**
     * Encodes the fields of RawGLrop_LightModelfv instance and constructs a 
     * compact data.
     * 
     * @param req RawGLrop_LightModelfv instance
     * @param seqNumCache of SequenceNumberQueueEntry instance
     * @param cmdsCache of compressed request
     * @param bb XEncodeBuffer encode data into compact form.
     */
    @Override
    public void encode(RawGLrop_LightModelfv req, SequenceNumberQueueEntry seqNumCache, RequestCache cmdsCache, XEncodeBuffer bb)
    {
        bb.encodeCARD32asInt(req.pname);
        // The whole params array is encoded. decode expects findSize(pname) floats, so the array
        // length must equal that count or later data is misread.
        bb.encodeLISTofFLOAT32(req.params);
    }
}
