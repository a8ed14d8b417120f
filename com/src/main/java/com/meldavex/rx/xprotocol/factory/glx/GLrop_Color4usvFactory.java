/*
 * Converts the GLX render command that carries four unsigned 16-bit integers between its wire body
 * and a RawGLrop_Color4usv object. readBody and writeBody use the plain XByteBuffer, and decode
 * and encode use the compressor's buffers. Both sides of each pair must carry four values in the
 * same order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color4usv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Color4usv.class)
public final class GLrop_Color4usvFactory implements IRenderCmdFactory<RawGLrop_Color4usv> {

   /**
    * Shared instance; the class has no state, so one instance is used for every command.
    */
   public static final GLrop_Color4usvFactory instance = new GLrop_Color4usvFactory();

   @Override
   public RawGLrop_Color4usv readBody( final int length, final XByteBuffer buffer ) {
      // The CARD16 values are held in Java shorts, so 65535 appears as -1 and 32768 as -32768.
      // Mask with 0xFFFF to get the unsigned number. The body is fixed at 8 bytes.
      short[] v = new short[4];
      buffer.getLISTofCARD16asShort( v );
      return new RawGLrop_Color4usv( GLXRenderOpcode.X_GLrop_Color4usv, length, v );
   }//End of readBody

   @Override
   public void writeBody( RawGLrop_Color4usv command, XByteBuffer buffer ) {
      buffer.putLISTofCARD16asShort( command.v );
   }

   @Override
   public RawGLrop_Color4usv decode( final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer ) {
      // The count of 4 must match the four shorts that encode sends from command.v.
      short[] v = buffer.decodeLISTofCARD16asShort( 4 );
      return new RawGLrop_Color4usv( GLXRenderOpcode.X_GLrop_Color4usv, length, v );
   }

   @Override
   public void encode( RawGLrop_Color4usv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer ) {
      buffer.encodeLISTofCARD16asShort( command.v );
   }

}
