/*
 * Converts the body of one GL render command between wire form and a RawGLrop_StencilOp object.
 * The body is three CARD32 words: fail, zfail and zpass. readBody and writeBody use an
 * XByteBuffer, and decode and encode use XDecodeBuffer and XEncodeBuffer. All four methods keep
 * the fail, zfail, zpass order, since the words carry no tags and any mismatch would mix up the
 * three actions.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_StencilOp;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

@GLXRenderFactory(RawGLrop_StencilOp.class)
public final class GLrop_StencilOpFactory implements IRenderCmdFactory<RawGLrop_StencilOp>
{
   public final static GLrop_StencilOpFactory instance = new GLrop_StencilOpFactory();

   @Override
   public RawGLrop_StencilOp readBody(int length, XByteBuffer buf)
   {
       // All three words are CARD32, and length passes into the object without being checked
       // against the 12 bytes read here.
       int fail = buf.getCARD32asInt();
       int zfail = buf.getCARD32asInt();
       int zpass = buf.getCARD32asInt();
       return new RawGLrop_StencilOp(GLXRenderOpcode.X_GLrop_StencilOp, length, fail, zfail, zpass);
   }

   @Override
   public void writeBody(RawGLrop_StencilOp cmd, XByteBuffer xb)
   {
       xb.putCARD32asInt(cmd.fail);
       xb.putCARD32asInt(cmd.zfail);
       xb.putCARD32asInt(cmd.zpass);
   }

   @Override
   public RawGLrop_StencilOp decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache reqCache, XDecodeBuffer buf)
   {
       // This decodes in the same order that encode writes, and it sets the same fixed opcode
       // constant as readBody.
       int fail = buf.decodeCARD32asInt();
       int zfail = buf.decodeCARD32asInt();
       int zpass = buf.decodeCARD32asInt();
       return new RawGLrop_StencilOp(GLXRenderOpcode.X_GLrop_StencilOp, length, fail, zfail, zpass);
   }

   @Override
   public void encode(RawGLrop_StencilOp cmd, SequenceNumberQueueEntry seqNumCache, RequestCache reqCache, XEncodeBuffer fs)
   {
       fs.encodeCARD32asInt(cmd.fail);
       fs.encodeCARD32asInt(cmd.zfail);
       fs.encodeCARD32asInt(cmd.zpass);
   }

}
