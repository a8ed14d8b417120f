/*
 * Converts the NV command that sets one short vertex attribute to and from a
 * RawGLrop_VertexAttrib1svNV record. readBody and writeBody handle the raw X bytes, and decode and
 * encode handle the compressed stream. Each pair handles the index first and then the value, and a
 * change to one method needs the same change to its partner.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib1svNV;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_VertexAttrib1svNV.class)
public final class GLrop_VertexAttrib1svNVFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib1svNV>
{
  /**
   * The factory holds no state, so this single instance can be shared by all callers.
   */
  public static final GLrop_VertexAttrib1svNVFactory instance = new GLrop_VertexAttrib1svNVFactory();

  @Override
  public RawGLrop_VertexAttrib1svNV readBody(final int payload_length, final XByteBuffer buf)
  {
    final int   index           = buf.getCARD32asInt();
    final short v               = buf.getINT16();

    // The body is 4 + 2 = 6 bytes, and the 2 pad bytes skipped here round it up to 8 so that it
    // stays 4-byte aligned.
    buf.skipPAD8(2);


    // The opcode set on the record is the only thing that separates it from the ARB short
    // command's record.
    return new RawGLrop_VertexAttrib1svNV(GLXRenderOpcode.X_GLrop_VertexAttrib1svNV, payload_length, index, v);
  }

  @Override
  public void writeBody(final RawGLrop_VertexAttrib1svNV data, final XByteBuffer buf)
  {
    buf.putCARD32asInt(data.index);
    buf.putINT16(data.v);

    // Must match the skipPAD8(2) in readBody, or the written body would be 6 bytes where 8 are
    // read.
    buf.putPAD8(2);
  }

  @Override
  public RawGLrop_VertexAttrib1svNV decode(final int payload_length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buf)
  {
    final int   index           = buf.decodeCARD32asInt();
    final short v               = buf.decodeINT16();


    return new RawGLrop_VertexAttrib1svNV(GLXRenderOpcode.X_GLrop_VertexAttrib1svNV, payload_length, index, v);
  }

  @Override
  public void encode(final RawGLrop_VertexAttrib1svNV data, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buf)
  {
    buf.encodeCARD32asInt(data.index);
    buf.encodeINT16(data.v);
  }
}
