/*
 * Converts the GLX TexGeniv render command between its plain wire form and a compressed stream, in
 * both directions. readBody and writeBody work on an XByteBuffer, and decode and encode work on
 * the compression buffers. Each pair handles coord, then pname, then a list of ints whose length
 * depends on pname, in that order.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_TexGeniv;

@GLXRenderFactory(RawGLrop_TexGeniv.class) 
public final class GLrop_TexGenivFactory implements IRenderCmdFactory<RawGLrop_TexGeniv>{
  public static final GLrop_TexGenivFactory instance = new GLrop_TexGenivFactory();
  
  @Override public RawGLrop_TexGeniv readBody(int length, XByteBuffer buffer) {
    final int coord = (int)buffer.getCARD32asInt();
    
    final int pname = (int)buffer.getCARD32asInt();
    
    // The number of ints comes from GLConstants.findSize(pname), not from length, so pname must be
    // read before the list.
    final int[] params = new int[com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants.findSize(pname)];
    buffer.getLISTofINT32(params);
    return new RawGLrop_TexGeniv(
      com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode.X_GLrop_TexGeniv,
      length,
      coord,
      pname,
      params);
  }

  @Override public void writeBody(RawGLrop_TexGeniv command, XByteBuffer buffer) {
    buffer.putCARD32asInt(command.coord);
    buffer.putCARD32asInt(command.pname);
    // The list is written from the array as it stands, so its size must already match
    // findSize(pname) for readBody to read it back.
    buffer.putLISTofINT32(command.params);
  }

  @Override public RawGLrop_TexGeniv decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer buffer) {
    final int coord = (int)buffer.decodeCARD32asInt();
    
    final int pname = (int)buffer.decodeCARD32asInt();
    
    // Decode sizes the list the same way, from pname, so encode must send pname ahead of the
    // values.
    final int[] params = (int[])buffer.decodeLISTofINT32(
        com.meldavex.rx.xserver.extensions.GLX.protocol.GLConstants.findSize(pname)    
    );
    return new RawGLrop_TexGeniv(
      com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode.X_GLrop_TexGeniv,
      length,
      coord,
      pname,
      params);
  }

  @Override public void encode(RawGLrop_TexGeniv command, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer buffer) {
    buffer.encodeCARD32asInt(command.coord);
    buffer.encodeCARD32asInt(command.pname);
    buffer.encodeLISTofINT32(command.params);
  }
}
