/*
 * Reads and writes the NV command that carries two double vertex components, in both raw X byte
 * form and compressed form, and builds RawGLrop_VertexAttrib2dvNV records from them. readBody and
 * writeBody share one field order, and decode and encode share another. Each method must therefore
 * stay in step with its partner, not with the other pair.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib2dvNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * Same layout as the VertexAttrib2dv factory, with the index ahead of the doubles. Only the opcode
 * passed to the record differs.
 */
@GLXRenderFactory(RawGLrop_VertexAttrib2dvNV.class)
public final class GLrop_VertexAttrib2dvNVFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib2dvNV>
{
  public static final GLrop_VertexAttrib2dvNVFactory instance = new GLrop_VertexAttrib2dvNVFactory();

  @Override
  public RawGLrop_VertexAttrib2dvNV readBody(final int payload_length, final XByteBuffer buf)
  {
    // The 4-byte index plus 2 × 8 bytes of doubles gives 20 bytes, aligned without padding.
    final int      index           = buf.getCARD32asInt();

    // The fixed length of 2 sets how many doubles are read, and payload_length is not used for
    // this.
    final double[] v               = new double[2];
    buf.getLISTofFLOAT64(v);


    // The constructor takes the values before the index, which is the reverse of the order in
    // which they were just read.
    return new RawGLrop_VertexAttrib2dvNV(GLXRenderOpcode.X_GLrop_VertexAttrib2dvNV, payload_length, v, index);
  }

  @Override
  public void writeBody(final RawGLrop_VertexAttrib2dvNV data, final XByteBuffer buf)
  {
    buf.putCARD32asInt(data.index);

    buf.putLISTofFLOAT64(data.v);
  }

  @Override
  public RawGLrop_VertexAttrib2dvNV decode(final int payload_length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buf)
  {
    // Here the doubles are read before the index, unlike in readBody, because encode writes the
    // list first.
    final double[] v               = buf.decodeLISTofFLOAT64(2);
    final int      index           = buf.decodeCARD32asInt();


    // The resulting record is the same as the one readBody builds, even though the compressed
    // stream supplied the fields in a different order.
    return new RawGLrop_VertexAttrib2dvNV(GLXRenderOpcode.X_GLrop_VertexAttrib2dvNV, payload_length, v, index);
  }

  @Override
  public void encode(final RawGLrop_VertexAttrib2dvNV data, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buf)
  {
    // Must stay list then index to match decode; swapping these lines would make decode read the
    // index bytes as a double.
    buf.encodeLISTofFLOAT64(data.v);
    buf.encodeCARD32asInt(data.index);
  }
}
