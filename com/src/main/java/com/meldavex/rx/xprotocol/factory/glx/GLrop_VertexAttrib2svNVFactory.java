/*
 * Handles the NV command that carries two short vertex components and builds
 * RawGLrop_VertexAttrib2svNV records. readBody and writeBody convert the raw X bytes, and decode
 * and encode convert the compressed stream. Each method handles the index first and then the two
 * shorts, so a layout change has to be made in both methods of a pair.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib2svNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_VertexAttrib2svNV.class)
public final class GLrop_VertexAttrib2svNVFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib2svNV>
{
  /**
   * The factory holds no state, so this single instance is shared.
   */
  public static final GLrop_VertexAttrib2svNVFactory instance = new GLrop_VertexAttrib2svNVFactory();

  @Override
  public RawGLrop_VertexAttrib2svNV readBody(final int payload_length, final XByteBuffer buf)
  {
    final int     index           = buf.getCARD32asInt();

    // The body is 4 + 2 × 2 = 8 bytes, which is already 4-byte aligned, so no pad follows, unlike
    // the one-short NV command.
    final short[] v               = new short[2];
    buf.getLISTofINT16(v);



    // Only the NV opcode separates this record from the one the ARB short factory builds.
    return new RawGLrop_VertexAttrib2svNV(GLXRenderOpcode.X_GLrop_VertexAttrib2svNV, payload_length, index, v);
  }

  @Override
  public void writeBody(final RawGLrop_VertexAttrib2svNV data, final XByteBuffer buf)
  {
    buf.putCARD32asInt(data.index);
    // The body is written without padding so that it stays the 8 bytes that readBody expects.
    buf.putLISTofINT16(data.v);
  }

  @Override
  public RawGLrop_VertexAttrib2svNV decode(final int payload_length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buf)
  {
    final int     index           = buf.decodeCARD32asInt();
    final short[] v               = buf.decodeLISTofINT16(2);


    return new RawGLrop_VertexAttrib2svNV(GLXRenderOpcode.X_GLrop_VertexAttrib2svNV, payload_length, index, v);
  }

  @Override
  public void encode(final RawGLrop_VertexAttrib2svNV data, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buf)
  {
    // Must write the index before the shorts because decode reads them in that order.
    buf.encodeCARD32asInt(data.index);
    buf.encodeLISTofINT16(data.v);
  }
}
