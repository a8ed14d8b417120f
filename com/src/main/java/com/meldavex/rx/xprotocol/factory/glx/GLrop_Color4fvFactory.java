/*
 * Converts the GLX render command that carries four 32-bit floats between its wire body and a
 * RawGLrop_Color4fv object. readBody and writeBody move the values through the plain XByteBuffer,
 * while decode and encode move the same values through the compressor's XDecodeBuffer and
 * XEncodeBuffer. Each pair must handle the values in the same order and count, or the other side
 * reads a shifted body.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color4fv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Color4fv.class)
public final class GLrop_Color4fvFactory implements IRenderCmdFactory<RawGLrop_Color4fv> {

   /**
    * The class has no instance fields, so this one shared instance can serve every command.
    */
   public static final GLrop_Color4fvFactory instance = new GLrop_Color4fvFactory();

   @Override
   public RawGLrop_Color4fv readBody( final int length, final XByteBuffer buffer ) {
      // The body always holds exactly four floats, 16 bytes. The length argument is passed on to
      // the command but does not size the read.
      final float[] v = new float[4];
      buffer.getLISTofFLOAT32( v );
      return new RawGLrop_Color4fv( GLXRenderOpcode.X_GLrop_Color4fv, length, v );

   }//End of readBody

   @Override
   public void writeBody( RawGLrop_Color4fv command, XByteBuffer buffer ) {
      buffer.putLISTofFLOAT32( command.v );
   }

   @Override
   public RawGLrop_Color4fv decode( final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer ) {
      // The count of 4 must match the four floats that encode writes from command.v.
      final float[] v = buffer.decodeLISTofFLOAT32( 4 );
      return new RawGLrop_Color4fv( GLXRenderOpcode.X_GLrop_Color4fv, length, v );
   }

   @Override
   public void encode( RawGLrop_Color4fv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer ) {
      buffer.encodeLISTofFLOAT32( command.v );
   }
}
