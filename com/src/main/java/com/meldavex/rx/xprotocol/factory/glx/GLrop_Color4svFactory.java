/*
 * Converts the GLX render command that carries four signed 16-bit integers between its wire body
 * and a RawGLrop_Color4sv object. readBody and writeBody handle the plain wire form through
 * XByteBuffer, and decode and encode handle the compressed form. The two sides of each pair must
 * agree on four INT16 values in the same order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color4sv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Color4sv.class)
public final class GLrop_Color4svFactory implements IRenderCmdFactory<RawGLrop_Color4sv> {

   /**
    * Shared instance; the class has no fields, so one instance is enough for all commands.
    */
   public static final GLrop_Color4svFactory instance = new GLrop_Color4svFactory();

   @Override
   public RawGLrop_Color4sv readBody( final int length, final XByteBuffer buffer ) {
      // Four INT16 values make an 8-byte body. The size is fixed here and not taken from length.
      short[] v = new short[4];
      buffer.getLISTofINT16( v );
      return new RawGLrop_Color4sv( GLXRenderOpcode.X_GLrop_Color4sv, length, v );
   }//End of readBody

   @Override
   public void writeBody( RawGLrop_Color4sv command, XByteBuffer buffer ) {
      buffer.putLISTofINT16( command.v );
   }

   @Override
   public RawGLrop_Color4sv decode( final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer ) {
      // Decodes exactly four values, matching the four shorts that encode sends from command.v.
      short[] v = buffer.decodeLISTofINT16( 4 );
      return new RawGLrop_Color4sv( GLXRenderOpcode.X_GLrop_Color4sv, length, v );
   }

   @Override
   public void encode( RawGLrop_Color4sv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer ) {
      buffer.encodeLISTofINT16( command.v );
   }

}
