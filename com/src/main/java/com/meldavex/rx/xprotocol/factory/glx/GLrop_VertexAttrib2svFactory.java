/*
 * Converts the command that sets a vertex attribute from two shorts to and from a
 * RawGLrop_VertexAttrib2sv record. The raw X bytes go through readBody and writeBody, and the
 * compressed stream goes through decode and encode. All four methods use the same order, with the
 * index first and then the two shorts.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib2sv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_VertexAttrib2sv.class)
public final class GLrop_VertexAttrib2svFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib2sv>
{
  /**
   * The class has no fields, so this one instance serves every caller.
   */
  public static final GLrop_VertexAttrib2svFactory instance = new GLrop_VertexAttrib2svFactory();

  @Override
  public RawGLrop_VertexAttrib2sv readBody(final int payload_length, final XByteBuffer buf)
  {
    final int     index           = buf.getCARD32asInt();

    // The 4-byte index plus 2 × 2 bytes of shorts gives an 8-byte body. That is already a multiple
    // of 4, so, unlike the one-short command, no 2-byte pad is skipped.
    final short[] v               = new short[2];
    buf.getLISTofINT16(v);



    // The ARB opcode is fixed here, because the raw body does not carry it.
    return new RawGLrop_VertexAttrib2sv(GLXRenderOpcode.X_GLrop_VertexAttrib2svARB, payload_length, index, v);
  }

  @Override
  public void writeBody(final RawGLrop_VertexAttrib2sv data, final XByteBuffer buf)
  {
    buf.putCARD32asInt(data.index);
    // No pad is written because the 8-byte body is already aligned, and adding one would make the
    // output longer than what readBody consumes.
    buf.putLISTofINT16(data.v);
  }

  @Override
  public RawGLrop_VertexAttrib2sv decode(final int payload_length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buf)
  {
    final int     index           = buf.decodeCARD32asInt();
    // This reads in the same order encode writes, with the index first and then exactly 2 shorts.
    final short[] v               = buf.decodeLISTofINT16(2);


    return new RawGLrop_VertexAttrib2sv(GLXRenderOpcode.X_GLrop_VertexAttrib2svARB, payload_length, index, v);
  }

  @Override
  public void encode(final RawGLrop_VertexAttrib2sv data, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buf)
  {
    buf.encodeCARD32asInt(data.index);
    buf.encodeLISTofINT16(data.v);
  }
}
