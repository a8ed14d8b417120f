/*
 * Converts the body of a GLX render command made of face, pname and an integer parameter list
 * between three forms: the wire form in an XByteBuffer, a RawGLrop_Materialiv object, and the
 * compressed XEncodeBuffer/XDecodeBuffer stream. readBody and decode build the object, while
 * writeBody and encode emit it in the same order: face, pname, then params. The number of
 * parameters is never carried in either form. Both readers derive it from pname through
 * GLConstants.findSize, so pname must be read before the list.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Materialiv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Materialiv.class)
public final class GLrop_MaterialivFactory implements IRenderCmdFactory<RawGLrop_Materialiv>
{
  /**
   * One shared instance serves every request, since the class keeps no per-request fields.
   */
  public static final GLrop_MaterialivFactory instance = new GLrop_MaterialivFactory();
  
  public RawGLrop_Materialiv readBody(int length, XByteBuffer orderedByteInput)
  {
    int face = orderedByteInput.getCARD32asInt();
    int pname = orderedByteInput.getCARD32asInt();
    
    // The array is sized from pname, and that size alone decides how many INT32 values are
    // consumed, which is why pname is read first.
    int[] params = new int[GLConstants.findSize(pname)];
    orderedByteInput.getLISTofINT32(params);

    return new RawGLrop_Materialiv(GLXRenderOpcode.X_GLrop_Materialiv, length, face, pname, params);
  }
  public void writeBody(RawGLrop_Materialiv verbose, XByteBuffer orderedByteOutput)
  {
    orderedByteOutput.putCARD32asInt(verbose.face);
    orderedByteOutput.putCARD32asInt(verbose.pname);
    orderedByteOutput.putLISTofINT32(verbose.params);
  }
  
  public RawGLrop_Materialiv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer input)
  {
    int face = input.decodeCARD32asInt();
    int pname = input.decodeCARD32asInt();
    
    int[] params = input.decodeLISTofINT32(GLConstants.findSize(pname));
    
    return new RawGLrop_Materialiv(GLXRenderOpcode.X_GLrop_Materialiv, length, face, pname, params);

  }
  public void encode(RawGLrop_Materialiv compressed, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer output)
  {
    output.encodeCARD32asInt(compressed.face);  
    output.encodeCARD32asInt(compressed.pname);  
    output.encodeLISTofINT32(compressed.params);

  }
  
}
