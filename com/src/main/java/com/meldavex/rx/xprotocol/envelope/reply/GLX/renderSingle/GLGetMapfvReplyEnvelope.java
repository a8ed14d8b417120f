/*
 * Converts the reply to a GLX GetMapfv request between the raw wire layout (readBody, writeBody)
 * and a compressed form without padding (decode, encode). Every path works on a RawGLGetMapfvReply
 * holding a count n and either one float (n == 1) or an array of n floats. The factory matches the
 * GLX major opcode and the GetMapfv minor opcode and forwards bodies to the static methods.
 * getSize, readBody and writeBody share one layout, and writeBody relies on getSize for the number
 * of bytes it reserves.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetMapfvReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetMapfvReplyEnvelope extends XReplyEnvelope<RawGLGetMapfvReply> {

  public static final IReplyFactory<RawGLGetMapfvReply> factory = new IReplyFactory<RawGLGetMapfvReply>() {

     @Override
     public OpCode getMajorOpCode() {
       return OpCode.GLX;
     }

     @Override
     public Enum getMinorOpCode() {
       return GLXOpCode.X_GLsop_GetMapfv;
     }

     @Override
     public GLGetMapfvReplyEnvelope create(int serverIndex, RawGLGetMapfvReply response) {
       return new GLGetMapfvReplyEnvelope(response, serverIndex);
     }

     @Override
     public GLGetMapfvReplyEnvelope readBody(int serverIndex, int clientIndex, byte data, long sequenceNumber, int length, XByteBuffer body) {
       return GLGetMapfvReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, body);
     }

     @Override
     public GLGetMapfvReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
       return GLGetMapfvReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
     }

  };

  public GLGetMapfvReplyEnvelope(RawGLGetMapfvReply response, int serverIndex) {
     super(response, serverIndex);
  }

    /**
     * Counts 16 bytes ahead of the variable part. One value adds 4 + 12, giving 32; n = 3 adds 16
     * + 3 * 4, giving 44. For n != 1 the size follows params.length, so params must be set.
     */
    public static int getSize(RawGLGetMapfvReply response) {
      int size = 16;
        size += response.single.n == 1 ? 4 : 0; // field
        size += response.single.n == 1 ? 12 : 0; // pad
        size += response.single.n != 1 ? 16 : 0; // pad
        size += response.single.n != 1 ? 4 * response.single.params.length : 0; // field
      return size;
    }

  public static GLGetMapfvReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, RawGLXNewSingleFloat single) {
    RawGLGetMapfvReply response = new RawGLGetMapfvReply(clientIndex, sequenceNumber, single);
    return new GLGetMapfvReplyEnvelope(response, serverIndex);
  }

  /**
   * The pad sizes keep both shapes aligned: a single float is followed by 12 pad bytes, while a
   * list is preceded by 16 pad bytes.
   */
  public static GLGetMapfvReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int data, XByteBuffer buffer) {
    buffer.skipPAD8(4);
    int n = buffer.getCARD32asInt();
    float param = n == 1 ? buffer.getFLOAT32() : 0;
    if (n == 1){ buffer.skipPAD8(12);}
    if (n != 1){ buffer.skipPAD8(16);}
    // A count below 0 or above the passed length stops the read before the float array is
    // allocated; n == 1 skips this check, and n == 0 yields an empty array.
    if (n != 1 && (n < 0 || n > data)){ throw new IllegalArgumentException("GetMapfv reply count " + n + " exceeds reply length " + data);}
    // For n != 1, param is left at 0; for n == 1, params is left null.
    float[] params = n != 1 ? new float[n] : null;
    if (n != 1){ buffer.getLISTofFLOAT32(params);}
    RawGLXNewSingleFloat single = new RawGLXNewSingleFloat(n, param, params);
    RawGLGetMapfvReply response = new RawGLGetMapfvReply(clientIndex, sequenceNumber, single);
    return new GLGetMapfvReplyEnvelope(response, serverIndex);
  }

  /**
   * Emits getSize(response) - 8 bytes: 24 for one value, and 4 + 4 + 16 + 12 = 36 for three.
   */
  public static void writeBody(RawGLGetMapfvReply response, XByteBuffer buffer) {
    buffer.putPAD8(4);
    buffer.putCARD32asInt(response.single.n);
    if (response.single.n == 1){ buffer.putFLOAT32(response.single.param);}
    if (response.single.n == 1){ buffer.putPAD8(12);}
    if (response.single.n != 1){ buffer.putPAD8(16);}
    if (response.single.n != 1){ buffer.putLISTofFLOAT32(response.single.params);}
  }

  /**
   * Only the count and the values travel in the compressed form; the client index and sequence
   * number are taken from clientCache and requestCache.
   */
  public static GLGetMapfvReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
    int n = buffer.decodeCARD32asInt();
    float param = n == 1 ? buffer.decodeFLOAT32() : 0;
    // The list is read with n as its count, so whatever encode wrote must hold n floats.
    float[] params = n != 1 ? buffer.decodeLISTofFLOAT32(n) : null;
    RawGLXNewSingleFloat single = new RawGLXNewSingleFloat(n, param, params);
    RawGLGetMapfvReply response = new RawGLGetMapfvReply(clientCache.index, requestCache.sequenceNumber, single);
    return new GLGetMapfvReplyEnvelope(response, serverIndex);
  }

  /**
   * The field order and the n == 1 branch must match decode exactly, or the stream falls out of
   * step.
   */
  public static void encode(RawGLGetMapfvReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
    buffer.encodeCARD32asInt(response.single.n);
    if (response.single.n == 1){ buffer.encodeFLOAT32(response.single.param);}
    if (response.single.n != 1){ buffer.encodeLISTofFLOAT32(response.single.params);}
  }

  @Override
  public int getSize() {
    return getSize(response);
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // Reserves only the body bytes that the static writeBody fills, which is getSize minus 8.
    XByteBuffer buffer = output.need(getSize()-8);
    writeBody(response, buffer);
  }

  @Override
  public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
    encode(response, requestCache, clientCache, buffer);
  }


}
