package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib2dv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * As in the float and short variants, this body puts the index before the doubles. readBody and
 * writeBody keep that order; decode and encode carry the doubles first.
 */
@GLXRenderFactory(RawGLrop_VertexAttrib2dv.class)
public final class GLrop_VertexAttrib2dvFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib2dv>
{
  public static final GLrop_VertexAttrib2dvFactory instance = new GLrop_VertexAttrib2dvFactory();

  @Override
  public RawGLrop_VertexAttrib2dv readBody(final int payload_length, final XByteBuffer buf)
  {
    // The index takes 4 bytes and two FLOAT64 values 16 more. That makes a 20-byte body, already a
    // multiple of 4, so no pad follows.
    final int      index           = buf.getCARD32asInt();

    final double[] v               = new double[2];
    buf.getLISTofFLOAT64(v);


    return new RawGLrop_VertexAttrib2dv(GLXRenderOpcode.X_GLrop_VertexAttrib2dvARB, payload_length, v, index);
  }

  @Override
  public void writeBody(final RawGLrop_VertexAttrib2dv data, final XByteBuffer buf)
  {
    buf.putCARD32asInt(data.index);

    buf.putLISTofFLOAT64(data.v);
  }

  @Override
  public RawGLrop_VertexAttrib2dv decode(final int payload_length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buf)
  {
    // The count of 2 is fixed, so data.v must hold exactly two values for encode and decode to
    // stay in step.
    final double[] v               = buf.decodeLISTofFLOAT64(2);
    final int      index           = buf.decodeCARD32asInt();


    return new RawGLrop_VertexAttrib2dv(GLXRenderOpcode.X_GLrop_VertexAttrib2dvARB, payload_length, v, index);
  }

  @Override
  public void encode(final RawGLrop_VertexAttrib2dv data, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buf)
  {
    buf.encodeLISTofFLOAT64(data.v);
    buf.encodeCARD32asInt(data.index);
  }
}
