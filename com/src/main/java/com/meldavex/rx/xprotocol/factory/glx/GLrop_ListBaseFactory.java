/*
 * Converts the body of a GLX ListBase render command, one CARD32 base value, between raw X bytes
 * and the compressed stream. readBody and writeBody mirror each other on an XByteBuffer, and
 * decode and encode mirror each other on the compressor buffers.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ListBase;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(
    RawGLrop_ListBase.class
)
public final class GLrop_ListBaseFactory implements IRenderCmdFactory<RawGLrop_ListBase> {
  /**
   * Shared instance; no fields, so one object serves every command.
   */
  public static final GLrop_ListBaseFactory instance = new GLrop_ListBaseFactory();

  /**
   * Fixed 4-byte body. The base value is held in an int, so values from 2^31 up appear negative,
   * and length is passed through unchanged.
   */
  @Override
  public RawGLrop_ListBase readBody(final int length, final XByteBuffer buffer) {
    final int base = buffer.getCARD32asInt();
    return new RawGLrop_ListBase(GLXRenderOpcode.X_GLrop_ListBase, length, base);
  }

  @Override
  public void writeBody(final RawGLrop_ListBase command, final XByteBuffer buffer) {
    buffer.putCARD32asInt(command.base);
  }

  @Override
  public RawGLrop_ListBase decode(final int length, final SequenceNumberQueueEntry seqNumCache,
        final RequestCache requestCache, final XDecodeBuffer buffer) {

    // Decoded with the CARD32 decoder to match encodeCARD32asInt in encode below.
    final int base = buffer.decodeCARD32asInt();
    return new RawGLrop_ListBase(GLXRenderOpcode.X_GLrop_ListBase, length, base);
  }

  @Override
  public void encode(final RawGLrop_ListBase command, final SequenceNumberQueueEntry seqNumCache,
        final RequestCache requestCache, final XEncodeBuffer buffer) {

    buffer.encodeCARD32asInt(command.base);
  }
}
