/*
 * Converts the body of a GLX Lightf render command, light and pname as CARD32 and one FLOAT32
 * param, between raw X bytes and the compressed stream. readBody and writeBody work on an
 * XByteBuffer, and decode and encode work on the compressor buffers. Both pairs must visit the
 * fields in the same order, light, pname, param, since nothing in the body marks where one field
 * ends.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Lightf;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(
    RawGLrop_Lightf.class
)
public final class GLrop_LightfFactory implements IRenderCmdFactory<RawGLrop_Lightf> {
  /**
   * Shared instance; the class keeps no state, so one object serves all commands.
   */
  public static final GLrop_LightfFactory instance = new GLrop_LightfFactory();

  /**
   * Fixed 12-byte body: 4 bytes for light, 4 for pname and 4 for param. length is only copied into
   * the command.
   */
  @Override
  public RawGLrop_Lightf readBody(final int length, final XByteBuffer buffer) {
    final int light;
    light = buffer.getCARD32asInt();
    final int pname = buffer.getCARD32asInt();
    final float param = buffer.getFLOAT32();
    return new RawGLrop_Lightf(GLXRenderOpcode.X_GLrop_Lightf, length, light, pname, param);
  }

  @Override
  public void writeBody(final RawGLrop_Lightf command, final XByteBuffer buffer) {
    buffer.putCARD32asInt(command.light);
    buffer.putCARD32asInt(command.pname);
    buffer.putFLOAT32(command.param);
  }

  @Override
  public RawGLrop_Lightf decode(final int length, final SequenceNumberQueueEntry seqNumCache,
        final RequestCache requestCache, final XDecodeBuffer buffer) {

    final int light = buffer.decodeCARD32asInt();
    final int pname = buffer.decodeCARD32asInt();
    // decodeFLOAT32 is matched by encodeFLOAT32 in encode. Changing the type on one side without
    // the other misreads param.
    final float param = buffer.decodeFLOAT32();
    return new RawGLrop_Lightf(GLXRenderOpcode.X_GLrop_Lightf, length, light, pname, param);
  }

  @Override
  public void encode(final RawGLrop_Lightf command, final SequenceNumberQueueEntry seqNumCache,
        final RequestCache requestCache, final XEncodeBuffer buffer) {

    buffer.encodeCARD32asInt(command.light);
    buffer.encodeCARD32asInt(command.pname);
    buffer.encodeFLOAT32(command.param);
  }
}
