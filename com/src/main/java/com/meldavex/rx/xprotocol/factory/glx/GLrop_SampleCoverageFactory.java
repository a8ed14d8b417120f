/*
 * Converts the body of a GLX render command made of a 32-bit float and a one-byte flag between raw
 * wire bytes and the compressor's coded form. The raw layout pads the flag with three bytes, while
 * the compressed layout drops that padding and codes the flag as an XBoolean enumeration. readBody
 * pairs with writeBody and decode with encode, and each pair must keep the same field order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_SampleCoverage;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_SampleCoverage.class)
public final class GLrop_SampleCoverageFactory implements IRenderCmdFactory<RawGLrop_SampleCoverage>
{
    public static final GLrop_SampleCoverageFactory instance = new GLrop_SampleCoverageFactory();

    @Override
    public RawGLrop_SampleCoverage readBody(final int length, final XByteBuffer byteBuffer)
    {
        final float value = byteBuffer.getFLOAT32();
        final byte invert = byteBuffer.getCARD8asByte();
        // Skips three pad bytes so the body spans 8 bytes (4 for the float, 1 for the flag, 3 of
        // padding), which leaves the buffer positioned past the whole body.
        byteBuffer.skipPAD8(3);
        return new RawGLrop_SampleCoverage(GLXRenderOpcode.X_GLrop_SampleCoverage, length, value, invert);
    }

    @Override
    public void writeBody(final RawGLrop_SampleCoverage value, final XByteBuffer byteBuffer)
    {
        byteBuffer.putFLOAT32(value.value);
        byteBuffer.putCARD8asByte(value.invert);
        // Writes the three pad bytes that readBody skips, keeping the raw body at 8 bytes, a
        // multiple of four.
        byteBuffer.putPAD8(3);
    }

    @Override
    public RawGLrop_SampleCoverage decode(final int length, final SequenceNumberQueueEntry seqNumCache,
                                          final RequestCache requestCache,
                                          final XDecodeBuffer xDecodeBuffer)
    {
        final float value = xDecodeBuffer.decodeFLOAT32();
        // The flag is decoded as an XBoolean enum rather than a plain byte, and no pad bytes
        // follow because encode never writes any.
        final byte invert = xDecodeBuffer.decodeENUMasByte(XBoolean.class);
        return new RawGLrop_SampleCoverage(GLXRenderOpcode.X_GLrop_SampleCoverage, length, value, invert);
    }

    @Override
    public void encode(final RawGLrop_SampleCoverage value, final SequenceNumberQueueEntry seqNumCache,
                       final RequestCache requestCache,
                       final XEncodeBuffer xEncodeBuffer)
    {
        xEncodeBuffer.encodeFLOAT32(value.value);
        // Must name the same enum class as decode so that both ends code the flag byte the same
        // way.
        xEncodeBuffer.encodeENUMasByte(value.invert, XBoolean.class);
    }
}
