/*
 * Moves a ClearColor render command body, four 32-bit floats ordered red, green, blue, alpha,
 * between wire or compressed form and a RawGLrop_ClearColor object. readBody mirrors writeBody,
 * and decode mirrors encode. Changing the order in one method of a pair would shuffle the channels
 * when read back by the other. length is not part of the body and is only passed into the object.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ClearColor;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ClearColor.class)
public final class GLrop_ClearColorFactory implements IRenderCmdFactory<RawGLrop_ClearColor>
{
   /**
    * Always consumes four floats, 16 bytes, whatever value length has.
    */
   @Override
   public RawGLrop_ClearColor readBody(int length, XByteBuffer buffer)
   {
      float red = buffer.getFLOAT32();
      float green = buffer.getFLOAT32();
      float blue = buffer.getFLOAT32();
      float alpha = buffer.getFLOAT32();
      
      
      
      return new RawGLrop_ClearColor(GLXRenderOpcode.X_GLrop_ClearColor,length,red,green,blue,alpha);
   }

   @Override
   public void writeBody(RawGLrop_ClearColor command, XByteBuffer buffer)
   {
      buffer.putFLOAT32(command.red);
      buffer.putFLOAT32(command.green);
      buffer.putFLOAT32(command.blue);
      buffer.putFLOAT32(command.alpha);
   }
   
   /**
    * Shared instance; the factory is stateless.
    */
   public final static GLrop_ClearColorFactory instance = new GLrop_ClearColorFactory();

   /**
    * Ignores the sequence-number and request-cache arguments and decodes the channels in encode's
    * order; length must come from the caller.
    */
   @Override
   public RawGLrop_ClearColor decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
   {
      float red = buffer.decodeFLOAT32();
      float green = buffer.decodeFLOAT32();
      float blue = buffer.decodeFLOAT32();
      float alpha = buffer.decodeFLOAT32();
      return new RawGLrop_ClearColor(GLXRenderOpcode.X_GLrop_ClearColor,length,red,green,blue,alpha);
   }

   @Override
   public void encode(RawGLrop_ClearColor command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
   {
      buffer.encodeFLOAT32(command.red);
      buffer.encodeFLOAT32(command.green);
      buffer.encodeFLOAT32(command.blue);
      buffer.encodeFLOAT32(command.alpha);
   }
}
