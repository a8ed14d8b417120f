/*
 * Converts the body of a double-precision matrix-multiply GLX render command, a fixed list of 16
 * FLOAT64 values, between the XByteBuffer wire form, a RawGLrop_MultMatrixd object, and the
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultMatrixd;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_MultMatrixd.class)
public final class GLrop_MultMatrixdFactory implements IRenderCmdFactory<RawGLrop_MultMatrixd>
{
  public static final GLrop_MultMatrixdFactory instance = new GLrop_MultMatrixdFactory();
  
  public RawGLrop_MultMatrixd readBody(int length, XByteBuffer orderedByteInput)
  {
    // The list always holds 16 values, taking 16 * 8 = 128 bytes on the wire, and the array size
    // alone decides how many are read.
    double[] matrix = new double[16];
    orderedByteInput.getLISTofFLOAT64(matrix);
    
    return new RawGLrop_MultMatrixd(GLXRenderOpcode.X_GLrop_MultMatrixd, length, matrix);
  }
  public void writeBody(RawGLrop_MultMatrixd verbose, XByteBuffer orderedByteOutput)
  {
    orderedByteOutput.putLISTofFLOAT64(verbose.matrix);
  }
  
  public RawGLrop_MultMatrixd decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer input)
  {
    double[] matrix = input.decodeLISTofFLOAT64(16);

    return new RawGLrop_MultMatrixd(GLXRenderOpcode.X_GLrop_MultMatrixd, length, matrix);
  }
  public void encode(RawGLrop_MultMatrixd compressed, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer output)
  {
    // Every element of matrix is written, so the array must hold exactly 16 values for decode to
    // read it back.
    output.encodeLISTofFLOAT64(compressed.matrix);

  }
  
}
