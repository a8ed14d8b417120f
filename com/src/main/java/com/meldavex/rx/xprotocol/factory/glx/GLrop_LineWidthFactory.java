/*
 * Converts the body of a GLX LineWidth render command, a single FLOAT32 width, between raw X bytes
 * and the compressed stream. readBody and writeBody work on an XByteBuffer, and decode and encode
 * work on the compressor buffers.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LineWidth;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(
    RawGLrop_LineWidth.class
)
public final class GLrop_LineWidthFactory implements IRenderCmdFactory<RawGLrop_LineWidth> {
  /**
   * Shared instance; with no fields, one object can serve every command.
   */
  public static final GLrop_LineWidthFactory instance = new GLrop_LineWidthFactory();

  /**
   * The body is one 4-byte float. The length argument is copied into the command unchanged and is
   * not checked against those 4 bytes.
   */
  @Override
  public RawGLrop_LineWidth readBody(final int length, final XByteBuffer buffer) {
    final float width = buffer.getFLOAT32();
    return new RawGLrop_LineWidth(GLXRenderOpcode.X_GLrop_LineWidth, length, width);
  }

  @Override
  public void writeBody(final RawGLrop_LineWidth command, final XByteBuffer buffer) {
    buffer.putFLOAT32(command.width);
  }

  @Override
  public RawGLrop_LineWidth decode(final int length, final SequenceNumberQueueEntry seqNumCache,
        final RequestCache requestCache, final XDecodeBuffer buffer) {

    // The width is decoded as a FLOAT32 to match encodeFLOAT32 in encode, and the command gets the
    // fixed LineWidth opcode.
    final float width = buffer.decodeFLOAT32();
    return new RawGLrop_LineWidth(GLXRenderOpcode.X_GLrop_LineWidth, length, width);
  }

  @Override
  public void encode(final RawGLrop_LineWidth command, final SequenceNumberQueueEntry seqNumCache,
        final RequestCache requestCache, final XEncodeBuffer buffer) {

    buffer.encodeFLOAT32(command.width);
  }
}
