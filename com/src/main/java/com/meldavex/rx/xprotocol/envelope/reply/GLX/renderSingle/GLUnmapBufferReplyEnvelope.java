/*
 * Converts the reply to a GLX UnmapBuffer render-single request between three forms: the raw wire
 * body, read by readBody and written by writeBody; the compressed stream, handled by decode and
 * encode; and the RawGLUnmapBufferReply that the envelope wraps. The factory makes these static
 * methods available under the GLX major opcode and the UnmapBuffer minor opcode. The instance
 * methods pass the wrapped response to the static ones, so each conversion has a single
 * implementation.
 */
package com.meldavex.rx.xprotocol.envelope.reply.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLUnmapBufferReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLUnmapBufferReplyEnvelope extends XReplyEnvelope<RawGLUnmapBufferReply> {

  public static final IReplyFactory<RawGLUnmapBufferReply> factory
    = new IReplyFactory<RawGLUnmapBufferReply>() {
    
      @Override
      public OpCode getMajorOpCode() {
        return OpCode.GLX;
      }
      
      @Override
      public Enum getMinorOpCode() {
        return GLXOpCode.X_GLsop_UnmapBuffer;
      }
      
      @Override
      public GLUnmapBufferReplyEnvelope create(int serverIndex, RawGLUnmapBufferReply reply) {
        return new GLUnmapBufferReplyEnvelope(reply, serverIndex);
      }
  
      // The detail byte and length are dropped because this body has a fixed layout and uses no
      // header byte.
      @Override
      public GLUnmapBufferReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, 
                                                 long sequenceNumber, int length, XByteBuffer buffer) {
        return GLUnmapBufferReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
      }
  
      @Override
      public GLUnmapBufferReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, 
                                               ForwarderClientState clientCache, XDecodeBuffer buffer) {
        return GLUnmapBufferReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
      }
    };
  
  public static GLUnmapBufferReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, 
                                                  int success, int size) {
    RawGLUnmapBufferReply reply = new RawGLUnmapBufferReply(clientIndex, sequenceNumber, success, size);
    return new GLUnmapBufferReplyEnvelope(reply, serverIndex);
  }
  
  /**
   * Reads the 24-byte body: two 32-bit values of 4 bytes each, then 16 padding bytes, which are
   * skipped so the buffer position moves past the whole body.
   */
  public static GLUnmapBufferReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
    
    int success = buffer.getINT32();
    int size = buffer.getINT32();
    buffer.skipPAD8(16);
    
    RawGLUnmapBufferReply reply = new RawGLUnmapBufferReply(clientIndex, sequenceNumber, success, size);
    return new GLUnmapBufferReplyEnvelope(reply, serverIndex);
  }
  
  /**
   * Must keep the field order and widths that readBody expects: 4 + 4 + 16 = 24 bytes.
   */
  public static void writeBody(RawGLUnmapBufferReply response, XByteBuffer buffer) {
    
    buffer.putINT32(response.success);
    buffer.putINT32(response.size);
    buffer.putPAD8(16);
  }
  
  /**
   * Only success and size are read from the compressed stream, in the order encode writes them.
   * The client index and sequence number come from the forwarder's client and request state.
   */
  public static GLUnmapBufferReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, 
                                                  ForwarderClientState clientCache, XDecodeBuffer buffer) {
    
    int success = buffer.decodeINT32();
    int size = buffer.decodeINT32();
    RawGLUnmapBufferReply reply = new RawGLUnmapBufferReply(clientCache.index, requestCache.sequenceNumber, success, size);
    return new GLUnmapBufferReplyEnvelope(reply, serverIndex);
  }
  
  /**
   * Writes success and then size, matching decode; the padding has no counterpart in this form.
   */
  public static void encode(RawGLUnmapBufferReply response, SequenceNumberQueueEntry requestCache, 
                            ForwarderClientState clientCache, XEncodeBuffer buffer) {
    buffer.encodeINT32(response.success);
    buffer.encodeINT32(response.size);
  }

  public GLUnmapBufferReplyEnvelope(RawGLUnmapBufferReply reply, int serverIndex) {
    super(reply, serverIndex);
  }
  
  
  /**
   * The full reply is 32 bytes: the 24 body bytes written by writeBody plus 8 bytes ahead of them
   * that writeBody does not produce.
   */
  @Override
  public int getSize() {
    return 32;
  }
  
  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // Reserves exactly the 24 body bytes that the static writeBody fills.
    XByteBuffer buffer = output.need(24);
    writeBody(response, buffer);
  }
  
  @Override
  public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
    encode(response, requestCache, clientCache, buffer);
  }
  
}
