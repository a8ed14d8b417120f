/*
 * Converts the body of a GLX LineStipple render command, an INT32 factor and a CARD16 pattern,
 * between raw X bytes and the compressed stream. On the raw side the 16-bit pattern is followed by
 * 2 pad bytes. decode and encode carry only the two values, so padding is added or dropped only by
 * readBody and writeBody.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LineStipple;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(
    RawGLrop_LineStipple.class
)
public final class GLrop_LineStippleFactory implements IRenderCmdFactory<RawGLrop_LineStipple> {
  /**
   * Shared instance; the class keeps no state.
   */
  public static final GLrop_LineStippleFactory instance = new GLrop_LineStippleFactory();

  @Override
  public RawGLrop_LineStipple readBody(final int length, final XByteBuffer buffer) {
    final int factor;
    factor = buffer.getINT32();
    // pattern is held in a Java short, so CARD16 values above 32767 appear negative. writeBody
    // puts the same 16 bits back from that short.
    final short pattern = buffer.getCARD16asShort();
    // Skipping the 2 pad bytes makes the read consume the full body of 4 + 2 + 2 = 8 bytes.
    buffer.skipPAD8(2);
    return new RawGLrop_LineStipple(GLXRenderOpcode.X_GLrop_LineStipple, length, factor, pattern);
  }

  @Override
  public void writeBody(final RawGLrop_LineStipple command, final XByteBuffer buffer) {
    buffer.putINT32(command.factor);
    buffer.putCARD16asShort(command.pattern);
    // Writes the same 2 pad bytes, so the output has the 8-byte layout readBody expects.
    buffer.putPAD8(2);
  }

  @Override
  public RawGLrop_LineStipple decode(final int length, final SequenceNumberQueueEntry seqNumCache,
        final RequestCache requestCache, final XDecodeBuffer buffer) {

    // No padding is decoded, since encode writes none.
    final int factor = buffer.decodeINT32();
    final short pattern = buffer.decodeCARD16asShort();
    return new RawGLrop_LineStipple(GLXRenderOpcode.X_GLrop_LineStipple, length, factor, pattern);
  }

  @Override
  public void encode(final RawGLrop_LineStipple command, final SequenceNumberQueueEntry seqNumCache,
        final RequestCache requestCache, final XEncodeBuffer buffer) {

    buffer.encodeINT32(command.factor);
    buffer.encodeCARD16asShort(command.pattern);
  }
}
