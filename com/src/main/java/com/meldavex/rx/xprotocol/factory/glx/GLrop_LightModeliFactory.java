/*
 * Converts the body of a GLX LightModeli render command, one CARD32 pname followed by one INT32
 * param, between the plain X byte stream and the compressed stream. readBody and writeBody mirror
 * each other over an XByteBuffer, and decode and encode mirror each other over the compressor
 * buffers. Each pair must visit the fields in the same order, pname then param, or every later
 * value shifts.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LightModeli;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(
    RawGLrop_LightModeli.class
)
public final class GLrop_LightModeliFactory implements IRenderCmdFactory<RawGLrop_LightModeli> {
  /**
   * Shared instance: the class has no fields of its own, so one object can serve every command.
   */
  public static final GLrop_LightModeliFactory instance = new GLrop_LightModeliFactory();

  /**
   * The body is a fixed 8 bytes, 4 for pname and 4 for param. The length argument is copied into
   * the command as given and does not limit how much is read.
   */
  @Override
  public RawGLrop_LightModeli readBody(final int length, final XByteBuffer buffer) {
    final int pname;
    pname = buffer.getCARD32asInt();
    final int param = buffer.getINT32();
    return new RawGLrop_LightModeli(GLXRenderOpcode.X_GLrop_LightModeli, length, pname, param);
  }

  @Override
  public void writeBody(final RawGLrop_LightModeli command, final XByteBuffer buffer) {
    buffer.putCARD32asInt(command.pname);
    buffer.putINT32(command.param);
  }

  @Override
  public RawGLrop_LightModeli decode(final int length, final SequenceNumberQueueEntry seqNumCache,
        final RequestCache requestCache, final XDecodeBuffer buffer) {

    // Same field order as encode below. The command is rebuilt with the fixed LightModeli opcode,
    // not one taken from the stream.
    final int pname = buffer.decodeCARD32asInt();
    final int param = buffer.decodeINT32();
    return new RawGLrop_LightModeli(GLXRenderOpcode.X_GLrop_LightModeli, length, pname, param);
  }

  @Override
  public void encode(final RawGLrop_LightModeli command, final SequenceNumberQueueEntry seqNumCache,
        final RequestCache requestCache, final XEncodeBuffer buffer) {

    buffer.encodeCARD32asInt(command.pname);
    buffer.encodeINT32(command.param);
  }
}
