/*
 * Converts a GLX single request holding a context tag and a map value between raw X bytes, the
 * compressed stream and replay, with the raw request kept inside an envelope. The static factory
 * provides the GLX major and minor opcodes and the sequence-number and synchronous flags, and
 * sends its readBody and decode hooks to the static methods of the same names. Each path handles
 * two CARD32 values, tag then map, so readBody, writeBody, decode and encode must all agree on
 * that order.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetPixelMapusv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetPixelMapusvEnvelope extends XRequestEnvelope<RawGLsop_GetPixelMapusv> {

  /**
   * Stateless descriptor shared by all instances; create, readBody and decode each hand back this
   * envelope type.
   */
  public static final IRequestFactory<RawGLsop_GetPixelMapusv> factory = new IRequestFactory<RawGLsop_GetPixelMapusv>() {

    @Override
    public OpCode getMajorOpCode() {
      return OpCode.GLX;
    }

    @Override
    public Enum getMinorOpCode() {
      return GLXOpCode.X_GLsop_GetPixelMapusv;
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
    public GLsop_GetPixelMapusvEnvelope create(
        RawGLsop_GetPixelMapusv request) {
      return new GLsop_GetPixelMapusvEnvelope(request);
    }

    // Delegates to the static readBody, which reads exactly 8 bytes.
    @Override
    public GLsop_GetPixelMapusvEnvelope readBody(int clientIndex,
        long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
      return GLsop_GetPixelMapusvEnvelope.readBody(clientIndex,
          sequenceNumber, buffer);
    }

    @Override
    public GLsop_GetPixelMapusvEnvelope decode(long sequenceNumber,
        SequenceNumberQueueEntry requestCache,
        ForwarderClientState clientCache, XDecodeBuffer buffer) {
      return GLsop_GetPixelMapusvEnvelope.decode(sequenceNumber,
          requestCache, clientCache, buffer);
    }

    // Creates the replayed request with the translator's client index and sequence number, copying
    // over the recorded tag and map unchanged.
    @Override
    public RawGLsop_GetPixelMapusv translate(
        RawGLsop_GetPixelMapusv request, ITranslator translator) {
      return new RawGLsop_GetPixelMapusv(translator.getClientIndex(),
          translator.getSequenceNumber(), request.tag, request.map);
    }

  };

  public static GLsop_GetPixelMapusvEnvelope create(int clientIndex,
      long sequenceNumber, int tag, int map) {
    RawGLsop_GetPixelMapusv request = new RawGLsop_GetPixelMapusv(
        clientIndex, sequenceNumber, tag, map);
    return new GLsop_GetPixelMapusvEnvelope(request);
  }

  public static GLsop_GetPixelMapusvEnvelope readBody(int clientIndex,
      long sequenceNumber, XByteBuffer buffer) throws ErrorException {
    // Tag is read first and map second; writeBody, decode and encode depend on this same order.
    int tag = buffer.getCARD32asInt();
    int map = buffer.getCARD32asInt();

    RawGLsop_GetPixelMapusv request = new RawGLsop_GetPixelMapusv(
        clientIndex, sequenceNumber, tag, map);

    return new GLsop_GetPixelMapusvEnvelope(request);
  }

  public static void writeBody(RawGLsop_GetPixelMapusv request,
      XByteBuffer buffer) {
    buffer.putCARD32asInt(request.tag);
    buffer.putCARD32asInt(request.map);
  }

  /**
   * Compressed-stream version of readBody; the client index is taken from clientCache.index, so
   * the request belongs to the client state the caller provides.
   */
  public static GLsop_GetPixelMapusvEnvelope decode(long sequenceNumber,
      SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
      XDecodeBuffer buffer) {
    int tag = buffer.decodeCARD32asInt();
    int map = buffer.decodeCARD32asInt();

    RawGLsop_GetPixelMapusv request = new RawGLsop_GetPixelMapusv(
            clientCache.index, sequenceNumber, tag, map);

    return new GLsop_GetPixelMapusvEnvelope(request);
  }

  /**
   * Writes tag then map as decode reads them; changing the order would swap the two values on the
   * other side.
   */
  public static void encode(RawGLsop_GetPixelMapusv request,
      ForwarderClientState clientCache,
      SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    buffer.encodeCARD32asInt(request.tag);
    buffer.encodeCARD32asInt(request.map);
  }
  
  public GLsop_GetPixelMapusvEnvelope(RawGLsop_GetPixelMapusv request) {
    super(request);
  }

  /**
   * Full request length: 4 bytes not written by this class plus the 8-byte body of two CARD32
   * fields, 4 + 2 × 4 = 12.
   */
  @Override
  public int getSize() {
    return 12;
  }

  /**
   * Reserves the 8 body bytes, a figure that must stay equal to getSize minus 4.
   */
  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    XByteBuffer buffer = output.need(8);
    writeBody(request, buffer);
  }

  /**
   * Has to give the same answer as the factory's isSynchronous.
   */
  @Override
  public boolean isSynchronous() {
    return true;
  }

  @Override
  public void encode(ForwarderClientState clientState,
      SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    encode(request, clientState, requestCache, buffer);
  }

}
