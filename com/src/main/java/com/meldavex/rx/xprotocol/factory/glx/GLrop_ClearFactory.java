/*
 * Converts a Clear render command body, one signed 32-bit mask, between wire or compressed form
 * and a RawGLrop_Clear object. readBody and writeBody use the plain XByteBuffer, and decode and
 * encode use the compressor buffers. Because the mask is handled as a signed int on both sides,
 * any bit pattern, including one with the top bit set, comes back unchanged.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Clear;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Clear.class)
public final class GLrop_ClearFactory implements IRenderCmdFactory<RawGLrop_Clear>
{
   /**
    * Reads 4 bytes; length is only passed through into the object.
    */
   @Override
   public RawGLrop_Clear readBody(int length, XByteBuffer buffer)
   {
      int mask = buffer.getINT32();
      
      
      
      return new RawGLrop_Clear(GLXRenderOpcode.X_GLrop_Clear,length,mask);
   }

   @Override
   public void writeBody(RawGLrop_Clear command, XByteBuffer buffer)
   {
      buffer.putINT32(command.mask);
   }
   
   /**
    * Shared instance; no per-command state.
    */
   public final static GLrop_ClearFactory instance = new GLrop_ClearFactory();

   /**
    * Does not use the caches, and takes length from the caller because encode writes only the
    * mask.
    */
   @Override
   public RawGLrop_Clear decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
   {
      int mask = buffer.decodeINT32();
      return new RawGLrop_Clear(GLXRenderOpcode.X_GLrop_Clear,length,mask);
   }

   @Override
   public void encode(RawGLrop_Clear command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
   {
      buffer.encodeINT32(command.mask);
   }
}
