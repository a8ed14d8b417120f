/*
 * Converts the body of a GLX Lightfv render command, light and pname as CARD32 followed by a list
 * of FLOAT32 values, between raw X bytes and the compressed stream. The list carries no count of
 * its own. Both readers size it with GLConstants.findSize(pname), so light and pname must precede
 * it on every path. readBody/writeBody pair over an XByteBuffer and decode/encode pair over the
 * compressor buffers.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Lightfv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(
    RawGLrop_Lightfv.class
)
public final class GLrop_LightfvFactory implements IRenderCmdFactory<RawGLrop_Lightfv> {
  /**
   * Shared instance; no fields, so one object serves every command.
   */
  public static final GLrop_LightfvFactory instance = new GLrop_LightfvFactory();

  @Override
  public RawGLrop_Lightfv readBody(final int length, final XByteBuffer buffer) {
    final int light;
    light = buffer.getCARD32asInt();
    final int pname;
    pname = buffer.getCARD32asInt();
    // The value count comes from pname alone. For example, if findSize gives 4, the body is 8 + 4
    // * 4 = 24 bytes. getLISTofFLOAT32 then fills this array in place.
    final float[] params = new float[GLConstants.findSize(pname)];
    buffer.getLISTofFLOAT32(params);
    return new RawGLrop_Lightfv(GLXRenderOpcode.X_GLrop_Lightfv, length, light, pname, params);
  }

  @Override
  public void writeBody(final RawGLrop_Lightfv command, final XByteBuffer buffer) {
    buffer.putCARD32asInt(command.light);
    buffer.putCARD32asInt(command.pname);
    // Emits every element of params. The array length must match findSize(pname) for the reading
    // side to consume the same number.
    buffer.putLISTofFLOAT32(command.params);
  }

  @Override
  public RawGLrop_Lightfv decode(final int length, final SequenceNumberQueueEntry seqNumCache,
        final RequestCache requestCache, final XDecodeBuffer buffer) {

    final int light = buffer.decodeCARD32asInt();
    final int pname = buffer.decodeCARD32asInt();
    // The count is computed again from the just-decoded pname. encode therefore only needs to send
    // the values themselves.
    final float[] params = buffer.decodeLISTofFLOAT32(GLConstants.findSize(pname));
    return new RawGLrop_Lightfv(GLXRenderOpcode.X_GLrop_Lightfv, length, light, pname, params);
  }

  @Override
  public void encode(final RawGLrop_Lightfv command, final SequenceNumberQueueEntry seqNumCache,
        final RequestCache requestCache, final XEncodeBuffer buffer) {

    buffer.encodeCARD32asInt(command.light);
    buffer.encodeCARD32asInt(command.pname);
    buffer.encodeLISTofFLOAT32(command.params);
  }
}
