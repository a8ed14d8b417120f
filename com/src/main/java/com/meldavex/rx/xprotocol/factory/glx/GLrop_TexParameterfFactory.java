/*
 * Converts the body of a GLX render command that sets one float texture parameter between wire
 * form and a RawGLrop_TexParameterf object: readBody and writeBody use an XByteBuffer, decode and
 * encode use the compressor buffers. The body is three 4-byte fields in fixed order, target, pname
 * and param, with no padding and no variable-length part.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexParameterf;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_TexParameterf.class)
public final class GLrop_TexParameterfFactory implements IRenderCmdFactory<RawGLrop_TexParameterf>
{
  /**
   * Single shared instance; the factory keeps no state of its own.
   */
  public final static GLrop_TexParameterfFactory instance = new GLrop_TexParameterfFactory();
  /**
   * Reads exactly 12 bytes; length sizes nothing here and is only stored in the result.
   */
  @Override
  public RawGLrop_TexParameterf readBody(int length, XByteBuffer buffer)
  {
    //  target: CARD32 4
    int target = buffer.getCARD32asInt();
    //  pname: CARD32 4
    int pname = buffer.getCARD32asInt();
    //  param: FLOAT32 4
    float param = buffer.getFLOAT32();
    
    // Unlike the 3D texture image factory, target stays a plain int here rather than a
    // RawGLConstant.
    return new RawGLrop_TexParameterf(GLXRenderOpcode.X_GLrop_TexParameterf, length, target,pname,param);
  }
   
  @Override
  public void writeBody(RawGLrop_TexParameterf command, XByteBuffer buffer)
  {
    // target: CARD32 ------------------------------------- 4
    buffer.putCARD32asInt(command.target);
    // pname: CARD32 ------------------------------------- 4
    buffer.putCARD32asInt(command.pname);
    // param: FLOAT32 ------------------------------------- 4
    buffer.putFLOAT32(command.param);
    
  }

  /**
   * Decodes the same three fields as readBody, with no padding in between.
   */
  @Override
  public RawGLrop_TexParameterf decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
  {
    //  target: CARD32 4
    int target = buffer.decodeCARD32asInt();
    //  pname: CARD32 4
    int pname = buffer.decodeCARD32asInt();
    //  param: FLOAT32 4
    float param = buffer.decodeFLOAT32();
    
    return new RawGLrop_TexParameterf(GLXRenderOpcode.X_GLrop_TexParameterf, length, target,pname,param);
  }

  /**
   * Writes the three fields in the order decode reads them; any reordering here would break that
   * pairing.
   */
  @Override
  public void encode(RawGLrop_TexParameterf command,
      SequenceNumberQueueEntry seqNumCache, RequestCache requestCache,
      XEncodeBuffer buffer)
  {
    // target: CARD32 ---------------------------------------------------------------- 4
    buffer.encodeCARD32asInt(command.target);
    // pname: CARD32 ---------------------------------------------------------------- 4
    buffer.encodeCARD32asInt(command.pname);
    // param: FLOAT32 ---------------------------------------------------------------- 4
    buffer.encodeFLOAT32(command.param);
    
  }

}
