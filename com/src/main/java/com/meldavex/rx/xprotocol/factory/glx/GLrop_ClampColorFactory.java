/*
 * Carries a ClampColor render command body, two 32-bit words in the order target then clamp,
 * between wire or compressed form and a RawGLrop_ClampColor object. readBody pairs with writeBody,
 * and decode pairs with encode; each pair handles the two words in the same order, so swapping
 * them on one side would swap the fields on the other. The object is built with the
 * X_GLrop_ClampColorARB opcode, and length is stored as given.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ClampColor;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ClampColor.class)
public final class GLrop_ClampColorFactory implements IRenderCmdFactory<RawGLrop_ClampColor>
{
   @Override
   public RawGLrop_ClampColor readBody(int length, XByteBuffer buffer)
   {
      int target = buffer.getCARD32asInt();
      int clamp = buffer.getCARD32asInt();
      
      
      
      return new RawGLrop_ClampColor(GLXRenderOpcode.X_GLrop_ClampColorARB,length,target,clamp);
   }

   @Override
   public void writeBody(RawGLrop_ClampColor command, XByteBuffer buffer)
   {
      buffer.putCARD32asInt(command.target);
      buffer.putCARD32asInt(command.clamp);
   }
   
   /**
    * Shared instance; the factory holds no per-command state.
    */
   public final static GLrop_ClampColorFactory instance = new GLrop_ClampColorFactory();

   /**
    * Ignores the sequence-number and request-cache arguments. length comes from the caller,
    * because encode writes only the two words.
    */
   @Override
   public RawGLrop_ClampColor decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer)
   {
      int target = buffer.decodeCARD32asInt();
      int clamp = buffer.decodeCARD32asInt();
      return new RawGLrop_ClampColor(GLXRenderOpcode.X_GLrop_ClampColorARB,length,target,clamp);
   }

   @Override
   public void encode(RawGLrop_ClampColor command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer)
   {
      buffer.encodeCARD32asInt(command.target);
      buffer.encodeCARD32asInt(command.clamp);
   }
}
