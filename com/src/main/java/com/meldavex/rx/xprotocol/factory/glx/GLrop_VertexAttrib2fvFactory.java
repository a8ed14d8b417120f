/*
 * Converts the command that sets a vertex attribute from two floats to and from a
 * RawGLrop_VertexAttrib2fv record. readBody and writeBody handle the raw X bytes, and decode and
 * encode handle the compressed stream. All four methods keep the same order, with the index first
 * and then the pair of floats.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib2fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_VertexAttrib2fv.class)
public final class GLrop_VertexAttrib2fvFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib2fv>
{
  /**
   * The factory has no fields, so one instance is enough for every call.
   */
  public static final GLrop_VertexAttrib2fvFactory instance = new GLrop_VertexAttrib2fvFactory();

  @Override
  public RawGLrop_VertexAttrib2fv readBody(final int payload_length, final XByteBuffer buf)
  {
    final int     index           = buf.getCARD32asInt();

    // The 4-byte index and 2 × 4 bytes of floats make a 12-byte body, already a multiple of 4, so
    // no pad is skipped after the list.
    final float[] v               = new float[2];
    buf.getLISTofFLOAT32(v);



    // The index comes before the values here, which matches the order on the wire.
    return new RawGLrop_VertexAttrib2fv(GLXRenderOpcode.X_GLrop_VertexAttrib2fvARB, payload_length, index, v);
  }

  @Override
  public void writeBody(final RawGLrop_VertexAttrib2fv data, final XByteBuffer buf)
  {
    buf.putCARD32asInt(data.index);
    buf.putLISTofFLOAT32(data.v);
  }

  @Override
  public RawGLrop_VertexAttrib2fv decode(final int payload_length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buf)
  {
    final int     index           = buf.decodeCARD32asInt();
    // Unlike the double commands, the compressed stream carries the index first, so encode must
    // write it first as well.
    final float[] v               = buf.decodeLISTofFLOAT32(2);


    return new RawGLrop_VertexAttrib2fv(GLXRenderOpcode.X_GLrop_VertexAttrib2fvARB, payload_length, index, v);
  }

  @Override
  public void encode(final RawGLrop_VertexAttrib2fv data, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buf)
  {
    buf.encodeCARD32asInt(data.index);
    buf.encodeLISTofFLOAT32(data.v);
  }
}
