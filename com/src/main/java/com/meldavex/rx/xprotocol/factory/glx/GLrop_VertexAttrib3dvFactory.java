package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib3dv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

/**
 * The index precedes the doubles in the body, as in the other double variants; decode and encode
 * carry the doubles first. Reordering any one method breaks round-trips with its pair.
 */
@GLXRenderFactory(RawGLrop_VertexAttrib3dv.class)
public final class GLrop_VertexAttrib3dvFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib3dv>
{
  /**
   * The class holds no per-request state, so this one instance is shared.
   */
  public static final GLrop_VertexAttrib3dvFactory instance = new GLrop_VertexAttrib3dvFactory();

  @Override
  public RawGLrop_VertexAttrib3dv readBody(final int payload_length, final XByteBuffer buf)
  {
    // The index takes 4 bytes and three FLOAT64 values 24 more, so the 28-byte body needs no
    // padding.
    final int      index           = buf.getCARD32asInt();

    final double[] v               = new double[3];
    buf.getLISTofFLOAT64(v);


    return new RawGLrop_VertexAttrib3dv(GLXRenderOpcode.X_GLrop_VertexAttrib3dvARB, payload_length, v, index);
  }

  @Override
  public void writeBody(final RawGLrop_VertexAttrib3dv data, final XByteBuffer buf)
  {
    buf.putCARD32asInt(data.index);

    buf.putLISTofFLOAT64(data.v);
  }

  @Override
  public RawGLrop_VertexAttrib3dv decode(final int payload_length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buf)
  {
    // The count is fixed at 3, so data.v must hold exactly three doubles for encode and decode to
    // stay in step.
    final double[] v               = buf.decodeLISTofFLOAT64(3);
    final int      index           = buf.decodeCARD32asInt();


    return new RawGLrop_VertexAttrib3dv(GLXRenderOpcode.X_GLrop_VertexAttrib3dvARB, payload_length, v, index);
  }

  @Override
  public void encode(final RawGLrop_VertexAttrib3dv data, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buf)
  {
    buf.encodeLISTofFLOAT64(data.v);
    buf.encodeCARD32asInt(data.index);
  }
}
