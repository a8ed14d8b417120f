/*
 * Converts the body of a GLX Lighti render command, light and pname as CARD32 and one INT32 param,
 * between raw X bytes and the compressed stream. readBody and writeBody mirror each other on an
 * XByteBuffer, and decode and encode mirror each other on the compressor buffers. Each pair must
 * keep the order light, pname, param.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Lighti;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(
    RawGLrop_Lighti.class
)
public final class GLrop_LightiFactory implements IRenderCmdFactory<RawGLrop_Lighti> {
  /**
   * Shared instance; the class holds no state, so a single object serves all commands.
   */
  public static final GLrop_LightiFactory instance = new GLrop_LightiFactory();

  /**
   * Fixed 12-byte body of three 4-byte fields. The length argument is passed through to the
   * command and plays no part in reading.
   */
  @Override
  public RawGLrop_Lighti readBody(final int length, final XByteBuffer buffer) {
    final int light;
    light = buffer.getCARD32asInt();
    final int pname = buffer.getCARD32asInt();
    final int param = buffer.getINT32();
    return new RawGLrop_Lighti(GLXRenderOpcode.X_GLrop_Lighti, length, light, pname, param);
  }

  @Override
  public void writeBody(final RawGLrop_Lighti command, final XByteBuffer buffer) {
    buffer.putCARD32asInt(command.light);
    buffer.putCARD32asInt(command.pname);
    buffer.putINT32(command.param);
  }

  @Override
  public RawGLrop_Lighti decode(final int length, final SequenceNumberQueueEntry seqNumCache,
        final RequestCache requestCache, final XDecodeBuffer buffer) {

    final int light = buffer.decodeCARD32asInt();
    final int pname = buffer.decodeCARD32asInt();
    // param goes through the INT32 decoder, not the CARD32 one used for light and pname. encode
    // makes the same choice.
    final int param = buffer.decodeINT32();
    return new RawGLrop_Lighti(GLXRenderOpcode.X_GLrop_Lighti, length, light, pname, param);
  }

  @Override
  public void encode(final RawGLrop_Lighti command, final SequenceNumberQueueEntry seqNumCache,
        final RequestCache requestCache, final XEncodeBuffer buffer) {

    buffer.encodeCARD32asInt(command.light);
    buffer.encodeCARD32asInt(command.pname);
    buffer.encodeINT32(command.param);
  }
}
