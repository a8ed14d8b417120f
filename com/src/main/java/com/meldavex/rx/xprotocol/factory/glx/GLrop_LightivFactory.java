/*
 * Converts the body of a GLX Lightiv render command, light and pname as CARD32 followed by a list
 * of INT32 values, between raw X bytes and the compressed stream. The list length is never read
 * from input. readBody and decode each derive it from pname with GLConstants.findSize, so light
 * and pname must be handled before the list. readBody/writeBody pair over an XByteBuffer and
 * decode/encode pair over the compressor buffers.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Lightiv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(
    RawGLrop_Lightiv.class
)
public final class GLrop_LightivFactory implements IRenderCmdFactory<RawGLrop_Lightiv> {
  /**
   * Shared instance; no fields, so one object can serve every command.
   */
  public static final GLrop_LightivFactory instance = new GLrop_LightivFactory();

  @Override
  public RawGLrop_Lightiv readBody(final int length, final XByteBuffer buffer) {
    final int light;
    light = buffer.getCARD32asInt();
    final int pname = buffer.getCARD32asInt();
    // The number of values depends on pname
    final int[] params = new int[GLConstants.findSize(pname)];
    // Filled in place, consuming params.length values. For example, if findSize gives 3, the body
    // is 8 + 3 * 4 = 20 bytes.
    buffer.getLISTofINT32(params);
    return new RawGLrop_Lightiv(GLXRenderOpcode.X_GLrop_Lightiv, length, light, pname, params);
  }

  @Override
  public void writeBody(final RawGLrop_Lightiv command, final XByteBuffer buffer) {
    buffer.putCARD32asInt(command.light);
    buffer.putCARD32asInt(command.pname);
    // Writes the whole array. Its length must equal findSize(pname), or the readers, which size
    // the list from pname, fall out of step.
    buffer.putLISTofINT32(command.params);
  }

  @Override
  public RawGLrop_Lightiv decode(final int length, final SequenceNumberQueueEntry seqNumCache,
        final RequestCache requestCache, final XDecodeBuffer buffer) {

    final int light = buffer.decodeCARD32asInt();
    final int pname = buffer.decodeCARD32asInt();
    // Count passed explicitly from pname, while encode sends the array as it stands.
    final int[] params = buffer.decodeLISTofINT32(GLConstants.findSize(pname));
    return new RawGLrop_Lightiv(GLXRenderOpcode.X_GLrop_Lightiv, length, light, pname, params);
  }

  @Override
  public void encode(final RawGLrop_Lightiv command, final SequenceNumberQueueEntry seqNumCache,
        final RequestCache requestCache, final XEncodeBuffer buffer) {

    buffer.encodeCARD32asInt(command.light);
    buffer.encodeCARD32asInt(command.pname);
    buffer.encodeLISTofINT32(command.params);
  }
}
