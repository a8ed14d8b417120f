/*
 * Converts the body of a GLX LightModeliv render command, a CARD32 pname followed by a list of
 * INT32 values, between the plain X byte stream and the compressed stream. No count is read from
 * the input on either path: both readBody and decode work out the list length from pname through
 * GLConstants.findSize, so pname has to be handled first. readBody/writeBody pair over an
 * XByteBuffer and decode/encode pair over the compressor buffers.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_LightModeliv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(
    RawGLrop_LightModeliv.class
)
public final class GLrop_LightModelivFactory implements IRenderCmdFactory<RawGLrop_LightModeliv> {
  /**
   * Shared instance; the class keeps no state, so one object can serve every command.
   */
  public static final GLrop_LightModelivFactory instance = new GLrop_LightModelivFactory();

  @Override
  public RawGLrop_LightModeliv readBody(final int length, final XByteBuffer buffer) {
    final int pname;
    pname = buffer.getCARD32asInt();
    // The number of values depends on pname
    final int[] params = new int[GLConstants.findSize(pname)];
    // The array is filled in place, so exactly params.length values are consumed. For example, if
    // findSize gives 4, the body is 4 + 4 * 4 = 20 bytes.
    buffer.getLISTofINT32(params);
    return new RawGLrop_LightModeliv(GLXRenderOpcode.X_GLrop_LightModeliv, length, pname, params);
  }

  @Override
  public void writeBody(final RawGLrop_LightModeliv command, final XByteBuffer buffer) {
    buffer.putCARD32asInt(command.pname);
    // Writes as many values as the array holds. That count must equal findSize(pname), or a reader
    // that sizes the list from pname loses its place.
    buffer.putLISTofINT32(command.params);
  }

  @Override
  public RawGLrop_LightModeliv decode(final int length, final SequenceNumberQueueEntry seqNumCache,
        final RequestCache requestCache, final XDecodeBuffer buffer) {

    final int pname = buffer.decodeCARD32asInt();
    // Here the count is passed explicitly. In encode, the whole array is handed over instead.
    final int[] params = buffer.decodeLISTofINT32(GLConstants.findSize(pname));
    return new RawGLrop_LightModeliv(GLXRenderOpcode.X_GLrop_LightModeliv, length, pname, params);
  }

  @Override
  public void encode(final RawGLrop_LightModeliv command, final SequenceNumberQueueEntry seqNumCache,
        final RequestCache requestCache, final XEncodeBuffer buffer) {

    buffer.encodeCARD32asInt(command.pname);
    buffer.encodeLISTofINT32(command.params);
  }
}
