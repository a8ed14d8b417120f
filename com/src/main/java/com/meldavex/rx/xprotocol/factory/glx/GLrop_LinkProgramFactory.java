/*
 * Converts the body of a GLX LinkProgram render command, one CARD32 program value, between raw X
 * bytes and the compressed stream. readBody and writeBody work on an XByteBuffer, and decode and
 * encode work on the compressor buffers. Both reading paths tag the command with the
 * X_GLrop_LinkProgramARB opcode.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LinkProgram;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(
    RawGLrop_LinkProgram.class
)
public final class GLrop_LinkProgramFactory implements IRenderCmdFactory<RawGLrop_LinkProgram> {
  /**
   * Shared instance; the class keeps no state, so one object serves all commands.
   */
  public static final GLrop_LinkProgramFactory instance = new GLrop_LinkProgramFactory();

  /**
   * The body is one 4-byte CARD32 held in an int, so values from 2^31 up appear negative in Java.
   * length is only copied into the command.
   */
  @Override
  public RawGLrop_LinkProgram readBody(final int length, final XByteBuffer buffer) {
    final int program = buffer.getCARD32asInt();
    return new RawGLrop_LinkProgram(GLXRenderOpcode.X_GLrop_LinkProgramARB, length, program);
  }

  @Override
  public void writeBody(final RawGLrop_LinkProgram command, final XByteBuffer buffer) {
    buffer.putCARD32asInt(command.program);
  }

  @Override
  public RawGLrop_LinkProgram decode(final int length, final SequenceNumberQueueEntry seqNumCache,
        final RequestCache requestCache, final XDecodeBuffer buffer) {

    // Same opcode as readBody, so a command decoded here matches one read from raw bytes.
    final int program = buffer.decodeCARD32asInt();
    return new RawGLrop_LinkProgram(GLXRenderOpcode.X_GLrop_LinkProgramARB, length, program);
  }

  @Override
  public void encode(final RawGLrop_LinkProgram command, final SequenceNumberQueueEntry seqNumCache,
        final RequestCache requestCache, final XEncodeBuffer buffer) {

    buffer.encodeCARD32asInt(command.program);
  }
}
