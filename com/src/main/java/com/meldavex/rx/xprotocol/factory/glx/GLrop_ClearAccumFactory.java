/*
 * Carries a ClearAccum render command body, four 32-bit floats in red, green, blue, alpha order,
 * between wire or compressed form and a RawGLrop_ClearAccum object. readBody and writeBody use the
 * plain XByteBuffer, and decode and encode use the compressor buffers. Both pairs must keep the
 * same field order so that each side reads back what the other wrote.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ClearAccum;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ClearAccum.class)
public final class GLrop_ClearAccumFactory implements IRenderCmdFactory<RawGLrop_ClearAccum>
{
   /**
    * Reads exactly 16 bytes whatever length says; length is only stored in the result.
    */
   @Override
   public RawGLrop_ClearAccum readBody(int length, XByteBuffer buffer)
   {
      float red = buffer.getFLOAT32();
      float green = buffer.getFLOAT32();
      float blue = buffer.getFLOAT32();
      float alpha = buffer.getFLOAT32();
      
      
      
      return new RawGLrop_ClearAccum(GLXRenderOpcode.X_GLrop_ClearAccum,length,red,green,blue,alpha);
   }

   @Override
   public void writeBody(RawGLrop_ClearAccum command, XByteBuffer buffer)
   {
      buffer.putFLOAT32(command.red);
      buffer.putFLOAT32(command.green);
      buffer.putFLOAT32(command.blue);
      buffer.putFLOAT32(command.alpha);
   }
   
   /**
    * Shared instance; no state is kept between calls.
    */
   public final static GLrop_ClearAccumFactory instance = new GLrop_ClearAccumFactory();

   /**
    * The caches are not used. The four floats are decoded in the same order encode writes them,
    * and length is taken from the caller because it is not part of the encoded body.
    */
   @Override
   public RawGLrop_ClearAccum decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
   {
      float red = buffer.decodeFLOAT32();
      float green = buffer.decodeFLOAT32();
      float blue = buffer.decodeFLOAT32();
      float alpha = buffer.decodeFLOAT32();
      return new RawGLrop_ClearAccum(GLXRenderOpcode.X_GLrop_ClearAccum,length,red,green,blue,alpha);
   }

   @Override
   public void encode(RawGLrop_ClearAccum command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
   {
      buffer.encodeFLOAT32(command.red);
      buffer.encodeFLOAT32(command.green);
      buffer.encodeFLOAT32(command.blue);
      buffer.encodeFLOAT32(command.alpha);
   }
}
