/*
 * Converts the fog render command that carries a CARD32 pname and a list of FLOAT32 values between
 * record and wire forms, with readBody and writeBody on the plain buffer and decode and encode on
 * the compressor's buffers. The list length is never written; both readers derive it from pname
 * through GLConstants.findSize, while both writers emit command.params in full. A record therefore
 * round-trips only when params.length equals findSize(pname).
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Fogfv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Fogfv.class)
public final class GLrop_FogfvFactory implements IRenderCmdFactory<RawGLrop_Fogfv>
{
    /**
     * Shared instance; the class holds no state besides this field.
     */
    public static final GLrop_FogfvFactory instance = new GLrop_FogfvFactory();

    @Override
    public RawGLrop_Fogfv readBody(int length, XByteBuffer buffer)
    {
        // pname: CARD32
        final int pname = buffer.getCARD32asInt();

        // params: LISTofFLOAT32
        final float[] params = new float[GLConstants.findSize(pname)];
        // The array is sized from pname before this read, so pname must come first; for a pname
        // whose findSize gives 4, this fills four floats and consumes 16 bytes, making a 20-byte
        // body with pname.
        buffer.getLISTofFLOAT32(params);

        return new RawGLrop_Fogfv(GLXRenderOpcode.X_GLrop_Fogfv, length, pname, params);
    }

    /**
     * Writes every element of command.params with no count in front, so the reader on the other
     * side must reach the same length from pname alone.
     */
    @Override
    public void writeBody(RawGLrop_Fogfv command, XByteBuffer buffer)
    {
        // pname: CARD32
        buffer.putCARD32asInt(command.pname);

        // params: LISTofFLOAT32
        buffer.putLISTofFLOAT32(command.params);
    }

    @Override
    public RawGLrop_Fogfv decode(int length, SequenceNumberQueueEntry seqNumCache,
                                 RequestCache requestCache, XDecodeBuffer buffer)
    {
        // pname: CARD32
        final int pname = buffer.decodeCARD32asInt();

        // params: LISTofFLOAT32
        final float[] params = buffer.decodeLISTofFLOAT32(GLConstants.findSize(pname));

        // decode sizes the list from the pname it just decoded, the same way readBody does, so
        // decoding pname first is required here too.
        return new RawGLrop_Fogfv(GLXRenderOpcode.X_GLrop_Fogfv, length, pname, params);
    }

    /**
     * encode emits the array as held; a params array longer or shorter than findSize(pname) would
     * leave the decoder reading a different number of floats than were sent.
     */
    @Override
    public void encode(RawGLrop_Fogfv command, SequenceNumberQueueEntry seqNumCache,
                       RequestCache requestCache, XEncodeBuffer buffer)
    {
        // pname: CARD32
        buffer.encodeCARD32asInt(command.pname);

        // params: LISTofFLOAT32
        buffer.encodeLISTofFLOAT32(command.params);
    }
}
