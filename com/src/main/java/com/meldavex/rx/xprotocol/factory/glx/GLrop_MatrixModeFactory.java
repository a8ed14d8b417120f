/*
 * Converts the one-field body of a matrix-mode GLX render command between the XByteBuffer wire
 * form, a RawGLrop_MatrixMode object, and the compressed XEncodeBuffer/XDecodeBuffer stream. Both
 * readers take one CARD32 and wrap it in a RawGLConstant. Both writers unwrap it through its value
 * field, so every form carries the same 32-bit number.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MatrixMode;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_MatrixMode.class)
public final class GLrop_MatrixModeFactory implements IRenderCmdFactory<RawGLrop_MatrixMode>
{
  /**
   * This stateless instance is shared by every request of this kind.
   */
  public static final GLrop_MatrixModeFactory instance = new GLrop_MatrixModeFactory();
  
  public RawGLrop_MatrixMode readBody(int length, XByteBuffer orderedByteInput)
  {
    int value = orderedByteInput.getCARD32asInt();
    // Wrapping leaves the number unchanged, and writeBody and encode read it back from mode.value,
    // so a read followed by a write returns the same int.
    RawGLConstant mode = new RawGLConstant(value);
        
    return new RawGLrop_MatrixMode(GLXRenderOpcode.X_GLrop_MatrixMode, length, mode);
  }
  public void writeBody(RawGLrop_MatrixMode verbose, XByteBuffer orderedByteOutput)
  {
    orderedByteOutput.putCARD32asInt(verbose.mode.value);
  }
  
  public RawGLrop_MatrixMode decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer input)
  {
    int value = input.decodeCARD32asInt();
    RawGLConstant mode = new RawGLConstant(value);

    return new RawGLrop_MatrixMode(GLXRenderOpcode.X_GLrop_MatrixMode, length, mode);
  }
  public void encode(RawGLrop_MatrixMode compressed, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer output)
  {
    output.encodeCARD32asInt(compressed.mode.value);  

  }
  
}
