/*
 * Converts the GLX render command that carries four unsigned bytes between its wire body and a
 * RawGLrop_Color4ubv object. readBody and writeBody go through the plain XByteBuffer, and decode
 * and encode go through the compressor's buffers. Both directions carry the same four values in
 * order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_Color4ubv;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_Color4ubv.class)
public final class GLrop_Color4ubvFactory implements IRenderCmdFactory<RawGLrop_Color4ubv> {

   /**
    * Shared instance; the class keeps no state, so one instance serves every command.
    */
   public static final GLrop_Color4ubvFactory instance = new GLrop_Color4ubvFactory();

   @Override
   public RawGLrop_Color4ubv readBody( final int length, final XByteBuffer buffer ) {
      // The values are unsigned on the wire but held in Java bytes, so 255 reads back as -1 and
      // 128 as -128. Callers must mask with 0xFF to get the unsigned number.
      byte[] v = new byte[4];
      buffer.getLISTofINT8( v, true );
      return new RawGLrop_Color4ubv( GLXRenderOpcode.X_GLrop_Color4ubv, length, v );
   }//End of readBody

   @Override
   public void writeBody( RawGLrop_Color4ubv command, XByteBuffer buffer ) {
      buffer.putLISTofINT8( command.v, true );
   }

   @Override
   public RawGLrop_Color4ubv decode( final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer ) {
      // The count of 4 must equal the length of command.v that encode sends.
      byte[] v = buffer.decodeLISTofINT8( 4 );
      return new RawGLrop_Color4ubv( GLXRenderOpcode.X_GLrop_Color4ubv, length, v );
   }

   @Override
   public void encode( RawGLrop_Color4ubv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer ) {
      buffer.encodeLISTofINT8( command.v );
   }
}
