/*
 * Converts the GLX render command that sets one short vertex attribute to and from a
 * RawGLrop_VertexAttrib1sv record. It works on two streams: the raw X byte stream through readBody
 * and writeBody, and the compressed stream through decode and encode. Each pair must handle the
 * fields in the same order as its partner, which is the index first and then the value.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_VertexAttrib1sv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_VertexAttrib1sv.class)
public final class GLrop_VertexAttrib1svFactory implements IRenderCmdFactory<RawGLrop_VertexAttrib1sv>
{
  /**
   * The class has no fields, so this one shared instance can serve every call.
   */
  public static final GLrop_VertexAttrib1svFactory instance = new GLrop_VertexAttrib1svFactory();

  @Override
  public RawGLrop_VertexAttrib1sv readBody(final int payload_length, final XByteBuffer buf)
  {
    final int   index           = buf.getCARD32asInt();
    final short v               = buf.getINT16();

    // The 4-byte index and 2-byte short make a 6-byte body, and skipping 2 pad bytes brings it to
    // 8, a multiple of 4. Without the skip, the next read would start 2 bytes early.
    buf.skipPAD8(2);


    return new RawGLrop_VertexAttrib1sv(GLXRenderOpcode.X_GLrop_VertexAttrib1svARB, payload_length, index, v);
  }

  @Override
  public void writeBody(final RawGLrop_VertexAttrib1sv data, final XByteBuffer buf)
  {
    buf.putCARD32asInt(data.index);
    buf.putINT16(data.v);

    // Writes the 2 pad bytes that readBody skips, while encode sends none because the compressed
    // stream carries no padding.
    buf.putPAD8(2);
  }

  @Override
  public RawGLrop_VertexAttrib1sv decode(final int payload_length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buf)
  {
    final int   index           = buf.decodeCARD32asInt();
    final short v               = buf.decodeINT16();


    return new RawGLrop_VertexAttrib1sv(GLXRenderOpcode.X_GLrop_VertexAttrib1svARB, payload_length, index, v);
  }

  @Override
  public void encode(final RawGLrop_VertexAttrib1sv data, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XEncodeBuffer buf)
  {
    buf.encodeCARD32asInt(data.index);
    buf.encodeINT16(data.v);
  }
}
