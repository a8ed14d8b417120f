/*
 * Handles the NV command that carries two float vertex components and produces
 * RawGLrop_VertexAttrib2fvNV records. readBody and writeBody convert the raw X bytes, and decode
 * and encode convert the compressed stream. Each method uses the order of the index followed by
 * the two floats, and a change to one method needs a matching change to its partner.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib2fvNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_VertexAttrib2fvNV.class)
public final class GLrop_VertexAttrib2fvNVFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib2fvNV>
{
  /**
   * The factory is stateless, so this instance is shared.
   */
  public static final GLrop_VertexAttrib2fvNVFactory instance = new GLrop_VertexAttrib2fvNVFactory();

  @Override
  public RawGLrop_VertexAttrib2fvNV readBody(final int payload_length, final XByteBuffer buf)
  {
    final int     index           = buf.getCARD32asInt();

    // The body is 4 bytes for the index plus 8 for the two floats, 12 in all, so it is aligned
    // without padding.
    final float[] v               = new float[2];
    buf.getLISTofFLOAT32(v);



    // The NV opcode is the only difference from the record the ARB float factory builds.
    return new RawGLrop_VertexAttrib2fvNV(GLXRenderOpcode.X_GLrop_VertexAttrib2fvNV, payload_length, index, v);
  }

  @Override
  public void writeBody(final RawGLrop_VertexAttrib2fvNV data, final XByteBuffer buf)
  {
    buf.putCARD32asInt(data.index);
    buf.putLISTofFLOAT32(data.v);
  }

  @Override
  public RawGLrop_VertexAttrib2fvNV decode(final int payload_length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buf)
  {
    final int     index           = buf.decodeCARD32asInt();
    // The length of 2 must match the number of floats that encode writes from data.v.
    final float[] v               = buf.decodeLISTofFLOAT32(2);


    return new RawGLrop_VertexAttrib2fvNV(GLXRenderOpcode.X_GLrop_VertexAttrib2fvNV, payload_length, index, v);
  }

  @Override
  public void encode(final RawGLrop_VertexAttrib2fvNV data, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buf)
  {
    buf.encodeCARD32asInt(data.index);
    buf.encodeLISTofFLOAT32(data.v);
  }
}
