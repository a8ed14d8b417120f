/*
 * Converts a ClearDepth render command body, a single 64-bit float, between wire or compressed
 * form and a RawGLrop_ClearDepth object. readBody and writeBody use the plain XByteBuffer, and
 * decode and encode use the compressor buffers. The value stays a double on every path, so no
 * precision is lost to a 32-bit form.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ClearDepth;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ClearDepth.class)
public final class GLrop_ClearDepthFactory implements IRenderCmdFactory<RawGLrop_ClearDepth>
{
   /**
    * Consumes exactly 8 bytes; length is stored but not checked against them.
    */
   @Override
   public RawGLrop_ClearDepth readBody(int length, XByteBuffer buffer)
   {
      double depth = buffer.getFLOAT64();
      
      
      
      return new RawGLrop_ClearDepth(GLXRenderOpcode.X_GLrop_ClearDepth,length,depth);
   }

   @Override
   public void writeBody(RawGLrop_ClearDepth command, XByteBuffer buffer)
   {
      buffer.putFLOAT64(command.depth);
   }
   
   /**
    * Shared instance; the factory holds no state.
    */
   public final static GLrop_ClearDepthFactory instance = new GLrop_ClearDepthFactory();

   /**
    * The caches go unused, and length is supplied by the caller because encode writes only the
    * double.
    */
   @Override
   public RawGLrop_ClearDepth decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
   {
      double depth = buffer.decodeFLOAT64();
      return new RawGLrop_ClearDepth(GLXRenderOpcode.X_GLrop_ClearDepth,length,depth);
   }

   @Override
   public void encode(RawGLrop_ClearDepth command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
   {
      buffer.encodeFLOAT64(command.depth);
   }
}
