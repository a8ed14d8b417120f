/*
 * Converts a ClearStencil render command body, one signed 32-bit value, between wire or compressed
 * form and a RawGLrop_ClearStencil object. readBody and writeBody use the plain XByteBuffer, and
 * decode and encode use the compressor buffers. Both directions use the signed INT32 accessors, so
 * negative values and values with the high bit set round-trip unchanged.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ClearStencil;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ClearStencil.class)
public final class GLrop_ClearStencilFactory implements IRenderCmdFactory<RawGLrop_ClearStencil>
{
   /**
    * Reads 4 bytes; length is stored in the result but does not limit or extend the read.
    */
   @Override
   public RawGLrop_ClearStencil readBody(int length, XByteBuffer buffer)
   {
      int stencilBufferClearValue = buffer.getINT32();
      
      
      
      return new RawGLrop_ClearStencil(GLXRenderOpcode.X_GLrop_ClearStencil,length,stencilBufferClearValue);
   }

   @Override
   public void writeBody(RawGLrop_ClearStencil command, XByteBuffer buffer)
   {
      buffer.putINT32(command.stencilBufferClearValue);
   }
   
   /**
    * Shared instance; the factory holds no state.
    */
   public final static GLrop_ClearStencilFactory instance = new GLrop_ClearStencilFactory();

   /**
    * Ignores the sequence-number and request-cache arguments; length comes from the caller because
    * encode writes only the stencil value.
    */
   @Override
   public RawGLrop_ClearStencil decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
   {
      int stencilBufferClearValue = buffer.decodeINT32();
      return new RawGLrop_ClearStencil(GLXRenderOpcode.X_GLrop_ClearStencil,length,stencilBufferClearValue);
   }

   @Override
   public void encode(RawGLrop_ClearStencil command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
   {
      buffer.encodeINT32(command.stencilBufferClearValue);
   }
}
