/*
 * Converts the body of a min/max GLX render command, made of target, internal format and a
 * one-byte sink flag, between the XByteBuffer wire form, a RawGLrop_Minmax object, and the
 * compressed XEncodeBuffer/XDecodeBuffer stream. The two streams differ in layout. On the wire the
 * sink byte is followed by three pad bytes. The compressed form drops that padding and codes sink
 * as an XBoolean enum. Each reader must stay in step with its matching writer.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Minmax;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Minmax.class)
public final class GLrop_MinmaxFactory implements IRenderCmdFactory<RawGLrop_Minmax>
{
  public static final GLrop_MinmaxFactory instance = new GLrop_MinmaxFactory();
  
  public RawGLrop_Minmax readBody(int length, XByteBuffer orderedByteInput)
  {
    int target = orderedByteInput.getCARD32asInt();
    int internalformat = orderedByteInput.getCARD32asInt();
    byte sink = orderedByteInput.getCARD8asByte();
    // These are the three pad bytes after sink, making 4 + 4 + 1 + 3 = 12 body bytes. writeBody
    // emits the same three.
    orderedByteInput.skipPAD8(3);

    return new RawGLrop_Minmax(GLXRenderOpcode.X_GLrop_Minmax, length, target, internalformat, sink);
  }
  public void writeBody(RawGLrop_Minmax verbose, XByteBuffer orderedByteOutput)
  {
    orderedByteOutput.putCARD32asInt(verbose.target);
    orderedByteOutput.putCARD32asInt(verbose.internalformat);
    orderedByteOutput.putCARD8asByte(verbose.sink);
    orderedByteOutput.putPAD8(3);
  }
  
  public RawGLrop_Minmax decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer input)
  {
    int target = input.decodeCARD32asInt();
    int internalformat = input.decodeCARD32asInt();
    // The compressed form has no padding here, and encode must pass the same enum class or the two
    // sides read different widths.
    byte sink = input.decodeENUMasByte(XBoolean.class);

    return new RawGLrop_Minmax(GLXRenderOpcode.X_GLrop_Minmax, length, target, internalformat, sink);
  }
  public void encode(RawGLrop_Minmax compressed, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer output)
  {
    output.encodeCARD32asInt(compressed.target);  
    output.encodeCARD32asInt(compressed.internalformat);  
    output.encodeENUMasByte(compressed.sink, XBoolean.class);

  }
  
}
