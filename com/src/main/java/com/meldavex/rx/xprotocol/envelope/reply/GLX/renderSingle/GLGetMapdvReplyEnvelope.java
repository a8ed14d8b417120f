/*
 * Converts the reply to a GLX GetMapdv request between its raw wire layout and a compact
 * compressed form. readBody and writeBody handle the wire layout, and decode and encode handle the
 * compressed stream. All four build or consume a RawGLGetMapdvReply whose single part holds a
 * count n and either one double (when n == 1) or an array of n doubles (any other n). The static
 * factory lets the reply dispatch choose this class by the GLX major opcode and GetMapdv minor
 * opcode. getSize, readBody and writeBody must keep the same field order and padding, because
 * writeBody sizes its output from getSize.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleDouble;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetMapdvReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetMapdvReplyEnvelope extends XReplyEnvelope<RawGLGetMapdvReply> {

  public static final IReplyFactory<RawGLGetMapdvReply> factory = new IReplyFactory<RawGLGetMapdvReply>() {

     @Override
     public OpCode getMajorOpCode() {
       return OpCode.GLX;
     }

     @Override
     public Enum getMinorOpCode() {
       return GLXOpCode.X_GLsop_GetMapdv;
     }

     @Override
     public GLGetMapdvReplyEnvelope create(int serverIndex, RawGLGetMapdvReply response) {
       return new GLGetMapdvReplyEnvelope(response, serverIndex);
     }

     @Override
     public GLGetMapdvReplyEnvelope readBody(int serverIndex, int clientIndex, byte data, long sequenceNumber, int length, XByteBuffer body) {
       return GLGetMapdvReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, body);
     }

     @Override
     public GLGetMapdvReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
       return GLGetMapdvReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
     }

  };

  public GLGetMapdvReplyEnvelope(RawGLGetMapdvReply response, int serverIndex) {
     super(response, serverIndex);
  }

    /**
     * Gives the total reply size in bytes, including 16 bytes ahead of the variable part. One
     * value gives 16 + 8 + 8 = 32, and n = 3 gives 16 + 16 + 3 * 8 = 56. When n != 1 the size is
     * taken from params.length, so params must be non-null and its length decides what is sent.
     */
    public static int getSize(RawGLGetMapdvReply response) {
      int size = 16;
        size += response.single.n == 1 ? 8 : 0; // field
        size += response.single.n == 1 ? 8 : 0; // pad
        size += response.single.n != 1 ? 16 : 0; // pad
        size += response.single.n != 1 ? 8 * response.single.params.length : 0; // field
      return size;
    }

  public static GLGetMapdvReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, RawGLXNewSingleDouble single) {
    RawGLGetMapdvReply response = new RawGLGetMapdvReply(clientIndex, sequenceNumber, single);
    return new GLGetMapdvReplyEnvelope(response, serverIndex);
  }

  /**
   * Reads fields in the order writeBody puts them: 4 pad bytes, the count, then either the double
   * and 8 pad bytes, or 16 pad bytes and the list.
   */
  public static GLGetMapdvReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int data, XByteBuffer buffer) {
    buffer.skipPAD8(4);
    int n = buffer.getCARD32asInt();
    double param = n == 1 ? buffer.getFLOAT64() : 0;
    if (n == 1){ buffer.skipPAD8(8);}
    if (n != 1){ buffer.skipPAD8(16);}
    // Only the list case is checked. A negative count, or one above the passed length, is rejected
    // before any array is allocated; n == 0 passes and gives an empty array.
    if (n != 1 && (n < 0 || n > data)){ throw new IllegalArgumentException("GetMapdv reply count " + n + " exceeds reply length " + data);}
    // Exactly one of param and params carries data: param stays 0 when n != 1, and params stays
    // null when n == 1.
    double[] params = n != 1 ? new double[n] : null;
    if (n != 1){ buffer.getLISTofFLOAT64(params);}
    RawGLXNewSingleDouble single = new RawGLXNewSingleDouble(n, param, params);
    RawGLGetMapdvReply response = new RawGLGetMapdvReply(clientIndex, sequenceNumber, single);
    return new GLGetMapdvReplyEnvelope(response, serverIndex);
  }

  /**
   * Fills exactly getSize(response) - 8 bytes: 4 + 4 + 8 + 8 = 24 for one value, and 4 + 4 + 16 +
   * 24 = 48 for n = 3.
   */
  public static void writeBody(RawGLGetMapdvReply response, XByteBuffer buffer) {
    buffer.putPAD8(4);
    buffer.putCARD32asInt(response.single.n);
    if (response.single.n == 1){ buffer.putFLOAT64(response.single.param);}
    if (response.single.n == 1){ buffer.putPAD8(8);}
    if (response.single.n != 1){ buffer.putPAD8(16);}
    if (response.single.n != 1){ buffer.putLISTofFLOAT64(response.single.params);}
  }

  /**
   * The compressed form holds only the count and the values, with no padding. The client index and
   * sequence number come from clientCache and requestCache rather than from the stream.
   */
  public static GLGetMapdvReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
    int n = buffer.decodeCARD32asInt();
    double param = n == 1 ? buffer.decodeFLOAT64() : 0;
    double[] params = n != 1 ? buffer.decodeLISTofFLOAT64(n) : null;
    RawGLXNewSingleDouble single = new RawGLXNewSingleDouble(n, param, params);
    RawGLGetMapdvReply response = new RawGLGetMapdvReply(clientCache.index, requestCache.sequenceNumber, single);
    return new GLGetMapdvReplyEnvelope(response, serverIndex);
  }

  /**
   * Writes fields in the order decode reads them, choosing the single value or the list by the
   * same n == 1 test.
   */
  public static void encode(RawGLGetMapdvReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
    buffer.encodeCARD32asInt(response.single.n);
    if (response.single.n == 1){ buffer.encodeFLOAT64(response.single.param);}
    if (response.single.n != 1){ buffer.encodeLISTofFLOAT64(response.single.params);}
  }

  @Override
  public int getSize() {
    return getSize(response);
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // Asks for room for the body only, getSize minus the 8 bytes that writeBody does not produce.
    XByteBuffer buffer = output.need(getSize()-8);
    writeBody(response, buffer);
  }

  @Override
  public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
    encode(response, requestCache, clientCache, buffer);
  }


}
