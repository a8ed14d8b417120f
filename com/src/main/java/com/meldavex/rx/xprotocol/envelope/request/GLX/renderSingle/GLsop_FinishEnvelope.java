/*
 * Wraps a GLX Finish single request whose whole body is one 32-bit context tag, and marks it
 * synchronous both in the factory and in the instance. The request moves between client bytes
 * (readBody), server bytes (writeBody), the compressed forwarder stream (decode and encode) and a
 * replayed copy (translate). Callers reach it through the static factory, keyed by major and minor
 * opcode. Both the factory and the instance methods forward to the static helpers of the same
 * names.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_Finish;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

// RequestOpCode: GLX
// RequestMinorOpCode: X_GLsop_Finish
// DefaultSize: 8
// Synchronous: true
public final class GLsop_FinishEnvelope extends XRequestEnvelope<RawGLsop_Finish> {
  /**
   * Stateless descriptor. It reports that the request takes a sequence number and is synchronous.
   */
  public static final IRequestFactory<RawGLsop_Finish> factory = new IRequestFactory<RawGLsop_Finish>() {
    @Override
    public OpCode getMajorOpCode() {
      return OpCode.GLX;
    }

    @Override
    public Enum getMinorOpCode() {
      return GLXOpCode.X_GLsop_Finish;
    }

    @Override
    public boolean hasSequenceNumber() {
      return true;
    }

    @Override
    public boolean isSynchronous() {
      return true;
    }

    @Override
    public GLsop_FinishEnvelope create(RawGLsop_Finish request) {
      return new GLsop_FinishEnvelope(request);
    }

    @Override
    public GLsop_FinishEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
      return GLsop_FinishEnvelope.readBody(clientIndex, sequenceNumber, buffer);
    }

    @Override
    public GLsop_FinishEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
      return GLsop_FinishEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
    }

    @Override
    public RawGLsop_Finish translate(RawGLsop_Finish request, ITranslator translator) {
      // Keeps only the tag and takes the client index and sequence number from the translator, so
      // replay uses the playback numbering.
      return new RawGLsop_Finish(translator.getClientIndex(), translator.getSequenceNumber(), request.tag);
    }
    };

  /**
   * Builds an envelope from a tag alone, without reading any buffer.
   */
  public static GLsop_FinishEnvelope create(int clientIndex, long sequenceNumber, int tag) {
    RawGLsop_Finish request = null;
    {
      request = new RawGLsop_Finish(clientIndex, sequenceNumber, tag);
    }

    return new GLsop_FinishEnvelope(request);
  }

  public static GLsop_FinishEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
    RawGLsop_Finish request = null;
    {
      // The tag is the only body field read.
      int tag = buffer.getCARD32asInt();
      request = new RawGLsop_Finish(clientIndex, sequenceNumber, tag);
    }

    return new GLsop_FinishEnvelope(request);
  }

  public static void writeBody(RawGLsop_Finish request, XByteBuffer buffer) {
    // Writes the single tag word, which matches readBody.
    buffer.putCARD32asInt(request.tag);
  }

  public static GLsop_FinishEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
    RawGLsop_Finish request = null;
    {
      // Reads the one CARD32 that encode writes. The client index comes from clientCache.index.
      int tag = buffer.decodeCARD32asInt();
      request = new RawGLsop_Finish(clientCache.index, sequenceNumber, tag);
    }

    return new GLsop_FinishEnvelope(request);
  }

  public static void encode(RawGLsop_Finish request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    // Must stay the exact mirror of decode to keep the compressed stream in step.
    buffer.encodeCARD32asInt(request.tag);
  }

  public GLsop_FinishEnvelope(RawGLsop_Finish request) {
    super(request);
  }

  @Override
  public boolean isSynchronous() {
    // Agrees with the factory's isSynchronous, so a caller asking either one gets true.
    return true;
  }

  @Override
  public int getSize() {
    // 8 bytes in total: the 4-byte tag body plus 4 bytes that this class does not write.
    return 8;
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // Reserves exactly the 4 tag bytes before the static writeBody fills them.
    XByteBuffer buffer = output.need(4);
    GLsop_FinishEnvelope.writeBody(request, buffer);
  }

  @Override
  public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    GLsop_FinishEnvelope.encode(request, clientCache, requestCache, buffer);
  }
}
