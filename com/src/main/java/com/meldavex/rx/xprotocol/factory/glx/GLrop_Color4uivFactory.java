/*
 * Converts the GLX render command that carries four unsigned 32-bit integers between its wire body
 * and a RawGLrop_Color4uiv object. readBody and writeBody use the plain XByteBuffer, while decode
 * and encode use the compressor's buffers. Each reader and writer pair must agree on four values
 * in one order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color4uiv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Color4uiv.class)
public final class GLrop_Color4uivFactory implements IRenderCmdFactory<RawGLrop_Color4uiv> {

   /**
    * Shared instance; the class has no fields, so one instance handles all commands.
    */
   public static final GLrop_Color4uivFactory instance = new GLrop_Color4uivFactory();

   @Override
   public RawGLrop_Color4uiv readBody( final int length, final XByteBuffer buffer ) {
      // The CARD32 values are kept in Java ints, so a value above 2147483647 shows as negative,
      // for example 4294967295 as -1. Convert with Integer.toUnsignedLong when the unsigned number
      // is needed.
      int[] v = new int[4];
      buffer.getLISTofCARD32asInt( v );
      return new RawGLrop_Color4uiv( GLXRenderOpcode.X_GLrop_Color4uiv, length, v );
   }//End of readBody

   @Override
   public void writeBody( RawGLrop_Color4uiv command, XByteBuffer buffer ) {
      buffer.putLISTofCARD32asInt( command.v );
   }

   @Override
   public RawGLrop_Color4uiv decode( final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer ) {
      // Exactly four values are decoded, matching the four ints that encode writes.
      int[] v = buffer.decodeLISTofCARD32asInt( 4 );
      return new RawGLrop_Color4uiv( GLXRenderOpcode.X_GLrop_Color4uiv, length, v );
   }

   @Override
   public void encode( RawGLrop_Color4uiv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer ) {
      buffer.encodeLISTofCARD32asInt( command.v );
   }

}
