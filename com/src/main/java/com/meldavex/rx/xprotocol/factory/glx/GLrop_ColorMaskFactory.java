/*
 * Converts the GLX render command that carries four one-byte mask flags, r, g, b and a, between
 * its wire body and a RawGLrop_ColorMask object. readBody and writeBody copy the four bytes
 * unchanged through XByteBuffer. decode and encode treat each byte as an XBoolean enumeration
 * value in the compressor's stream. In all four methods the order r, g, b, a is fixed, and each
 * reader must mirror its writer exactly.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_ColorMask;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_ColorMask.class)
public final class GLrop_ColorMaskFactory implements IRenderCmdFactory<RawGLrop_ColorMask> {

   /**
    * Shared instance; the class keeps no fields, so one instance serves every command.
    */
   public static final GLrop_ColorMaskFactory instance = new GLrop_ColorMaskFactory();

   @Override
   public RawGLrop_ColorMask readBody( final int length, final XByteBuffer buffer ) {
      // The four CARD8 flags make a 4-byte body. They are read raw, so any byte value passes
      // through here unchanged.
      byte r = buffer.getCARD8asByte();
      byte g = buffer.getCARD8asByte();
      byte b = buffer.getCARD8asByte();
      byte a = buffer.getCARD8asByte();
      return new RawGLrop_ColorMask( GLXRenderOpcode.X_GLrop_ColorMask, length, r, g, b, a );
   }

   @Override
   public void writeBody( RawGLrop_ColorMask command, XByteBuffer buffer ) {
      // Must write in the same r, g, b, a order that readBody reads.
      buffer.putCARD8asByte( command.r );
      buffer.putCARD8asByte( command.g );
      buffer.putCARD8asByte( command.b );
      buffer.putCARD8asByte( command.a );
   }

   @Override
   public RawGLrop_ColorMask decode( final int length, final SequenceNumberQueueEntry seqNumCache, final RequestCache requestCache, final XDecodeBuffer buffer ) {
      // Each flag is decoded as an XBoolean enumeration value rather than as a raw byte. This
      // works only if encode used the same enumeration class for the same field.
      byte r = buffer.decodeENUMasByte( XBoolean.class );
      byte g = buffer.decodeENUMasByte( XBoolean.class );
      byte b = buffer.decodeENUMasByte( XBoolean.class );
      byte a = buffer.decodeENUMasByte( XBoolean.class );
      return new RawGLrop_ColorMask( GLXRenderOpcode.X_GLrop_ColorMask, length, r, g, b, a );
   }

   @Override
   public void encode( RawGLrop_ColorMask command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer ) {
      // Encoding through XBoolean assumes each field holds a value of that enumeration. The order
      // must stay r, g, b, a to match decode.
      buffer.encodeENUMasByte( command.r, XBoolean.class );
      buffer.encodeENUMasByte( command.g, XBoolean.class );
      buffer.encodeENUMasByte( command.b, XBoolean.class );
      buffer.encodeENUMasByte( command.a, XBoolean.class );
   }
}
