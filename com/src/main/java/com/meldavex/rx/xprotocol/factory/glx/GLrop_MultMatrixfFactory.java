/*
 * Converts the body of a single-precision matrix-multiply GLX render command, a fixed list of 16
 * FLOAT32 values, between the XByteBuffer wire form, a RawGLrop_MultMatrixf object, and the
 * compressed XEncodeBuffer/XDecodeBuffer stream. The count is fixed in code rather than read from
 * the request, so length is only carried through to the object.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultMatrixf;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_MultMatrixf.class)
public final class GLrop_MultMatrixfFactory implements IRenderCmdFactory<RawGLrop_MultMatrixf>
{
  public static final GLrop_MultMatrixfFactory instance = new GLrop_MultMatrixfFactory();
  
  public RawGLrop_MultMatrixf readBody(int length, XByteBuffer orderedByteInput)
  {
    // The list always holds 16 values, taking 16 * 4 = 64 bytes on the wire, and the array size
    // alone decides how many are read.
    float[] matrix = new float[16];
    orderedByteInput.getLISTofFLOAT32(matrix);
    
    return new RawGLrop_MultMatrixf(GLXRenderOpcode.X_GLrop_MultMatrixf, length, matrix);
  }
  public void writeBody(RawGLrop_MultMatrixf verbose, XByteBuffer orderedByteOutput)
  {
    orderedByteOutput.putLISTofFLOAT32(verbose.matrix);
  }
  
  public RawGLrop_MultMatrixf decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer input)
  {
    float[] matrix = input.decodeLISTofFLOAT32(16);

    return new RawGLrop_MultMatrixf(GLXRenderOpcode.X_GLrop_MultMatrixf, length, matrix);
  }
  public void encode(RawGLrop_MultMatrixf compressed, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer output)
  {
    // Every element of matrix is written, so the array must hold exactly 16 values for decode to
    // read it back.
    output.encodeLISTofFLOAT32(compressed.matrix);

  }
  
}
