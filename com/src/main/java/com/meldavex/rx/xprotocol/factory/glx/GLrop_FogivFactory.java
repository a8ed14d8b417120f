/*
 * Converts the fog render command that carries a CARD32 pname and a list of INT32 values between
 * record and wire forms, with readBody and writeBody on the plain buffer and decode and encode on
 * the compressor's buffers. No count is sent for the list: both readers compute it from pname with
 * GLConstants.findSize, and both writers emit command.params whole. The two sides agree only when
 * params.length equals findSize(pname).
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Fogiv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Fogiv.class)
public final class GLrop_FogivFactory implements IRenderCmdFactory<RawGLrop_Fogiv>
{
    /**
     * Shared instance; no other fields, so calls carry no state.
     */
    public static final GLrop_FogivFactory instance = new GLrop_FogivFactory();

    @Override
    public RawGLrop_Fogiv readBody(int length, XByteBuffer buffer)
    {
        // pname: CARD32
        final int pname = buffer.getCARD32asInt();

        // params: LISTofINT32
        final int[] params = new int[GLConstants.findSize(pname)];
        // The array was sized from pname before this read; for a pname whose findSize gives 1, one
        // INT32 is read, 4 bytes, for an 8-byte body with pname.
        buffer.getLISTofINT32(params);

        return new RawGLrop_Fogiv(GLXRenderOpcode.X_GLrop_Fogiv, length, pname, params);
    }

    /**
     * Writes all of command.params without a count, so the receiving reader must arrive at the
     * same length from pname.
     */
    @Override
    public void writeBody(RawGLrop_Fogiv command, XByteBuffer buffer)
    {
        // pname: CARD32
        buffer.putCARD32asInt(command.pname);

        // params: LISTofINT32
        buffer.putLISTofINT32(command.params);
    }

    @Override
    public RawGLrop_Fogiv decode(int length, SequenceNumberQueueEntry seqNumCache,
                                 RequestCache requestCache, XDecodeBuffer buffer)
    {
        // pname: CARD32
        final int pname = buffer.decodeCARD32asInt();

        // params: LISTofINT32
        final int[] params = buffer.decodeLISTofINT32(GLConstants.findSize(pname));

        // decode derives the list length from the pname decoded just before it, so pname has to be
        // decoded first.
        return new RawGLrop_Fogiv(GLXRenderOpcode.X_GLrop_Fogiv, length, pname, params);
    }

    /**
     * encode emits the array as held; if its length differs from findSize(pname), the decoder
     * reads a different number of ints than were sent and every later field shifts.
     */
    @Override
    public void encode(RawGLrop_Fogiv command, SequenceNumberQueueEntry seqNumCache,
                       RequestCache requestCache, XEncodeBuffer buffer)
    {
        // pname: CARD32
        buffer.encodeCARD32asInt(command.pname);

        // params: LISTofINT32
        buffer.encodeLISTofINT32(command.params);
    }
}
