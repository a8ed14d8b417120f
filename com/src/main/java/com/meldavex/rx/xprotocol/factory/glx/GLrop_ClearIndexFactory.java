/*
 * Converts a ClearIndex render command body, one 32-bit float, between wire or compressed form and
 * a RawGLrop_ClearIndex object. readBody pairs with writeBody over the plain XByteBuffer, and
 * decode pairs with encode over the compressor buffers. The value is read and written as a float
 * on every path, and length is carried alongside without being checked.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ClearIndex;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ClearIndex.class)
public final class GLrop_ClearIndexFactory implements IRenderCmdFactory<RawGLrop_ClearIndex>
{
   /**
    * Consumes exactly 4 bytes regardless of length.
    */
   @Override
   public RawGLrop_ClearIndex readBody(int length, XByteBuffer buffer)
   {
      float clearValue = buffer.getFLOAT32();
      
      
      
      return new RawGLrop_ClearIndex(GLXRenderOpcode.X_GLrop_ClearIndex,length,clearValue);
   }

   @Override
   public void writeBody(RawGLrop_ClearIndex command, XByteBuffer buffer)
   {
      buffer.putFLOAT32(command.clearValue);
   }
   
   /**
    * Shared instance; the factory is stateless.
    */
   public final static GLrop_ClearIndexFactory instance = new GLrop_ClearIndexFactory();

   /**
    * The caches go unused; length has to come from the caller, since encode emits only the float.
    */
   @Override
   public RawGLrop_ClearIndex decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
   {
      float clearValue = buffer.decodeFLOAT32();
      return new RawGLrop_ClearIndex(GLXRenderOpcode.X_GLrop_ClearIndex,length,clearValue);
   }

   @Override
   public void encode(RawGLrop_ClearIndex command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
   {
      buffer.encodeFLOAT32(command.clearValue);
   }
}
