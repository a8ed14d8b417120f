/*
 * Converts the body of one GL render command between wire form and a RawGLrop_StencilMaskSeparate
 * object. The body is two CARD32 words: face, then mask. readBody and writeBody use an
 * XByteBuffer, and decode and encode use XDecodeBuffer and XEncodeBuffer. All four methods keep
 * face before mask, and swapping them in one method only would hand the peer the mask as the face.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_StencilMaskSeparate;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_StencilMaskSeparate.class)
public final class GLrop_StencilMaskSeparateFactory implements IRenderCmdFactory<RawGLrop_StencilMaskSeparate>
{
   public final static GLrop_StencilMaskSeparateFactory instance = new GLrop_StencilMaskSeparateFactory();

   @Override
   public RawGLrop_StencilMaskSeparate readBody(int length, XByteBuffer buf)
   {
       // Both words use the CARD32 getter, and length is only carried into the object, not checked
       // against the two words read.
       int face = buf.getCARD32asInt();
       int mask = buf.getCARD32asInt();
       return new RawGLrop_StencilMaskSeparate(GLXRenderOpcode.X_GLrop_StencilMaskSeparate, length, face, mask);
   }

   @Override
   public void writeBody(RawGLrop_StencilMaskSeparate cmd, XByteBuffer xb)
   {
       xb.putCARD32asInt(cmd.face);
       xb.putCARD32asInt(cmd.mask);
   }

   @Override
   public RawGLrop_StencilMaskSeparate decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache reqCache, XDecodeBuffer buf)
   {
       // This reads face then mask, the same order encode writes them, so encoded values decode
       // back unchanged.
       int face = buf.decodeCARD32asInt();
       int mask = buf.decodeCARD32asInt();
       return new RawGLrop_StencilMaskSeparate(GLXRenderOpcode.X_GLrop_StencilMaskSeparate, length, face, mask);
   }

   @Override
   public void encode(RawGLrop_StencilMaskSeparate cmd, SequenceNumberQueueEntry seqNumCache, RequestCache reqCache, XEncodeBuffer fs)
   {
       fs.encodeCARD32asInt(cmd.face);
       fs.encodeCARD32asInt(cmd.mask);
   }

}
