/*
 * Converts one GLX single request that carries a context tag, an object and a parameter name
 * between raw X bytes (readBody/writeBody), the compressed stream (decode/encode) and replay
 * (translate), wrapping the raw request object in an envelope. The static factory gives generic
 * request handling the GLX major and minor opcodes and the sequence-number and synchronous flags,
 * and routes its readBody and decode hooks to the static methods of the same names. All four
 * readers and writers handle the same three CARD32 fields in the order tag, object, pname, so a
 * change to one must be mirrored in the other three.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetObjectParameteriv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetObjectParameteriv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetObjectParameterivEnvelope extends XRequestEnvelope<RawGLsop_GetObjectParameteriv> {

  /**
   * Stateless descriptor shared by all instances; its create, readBody and decode hooks all yield
   * this envelope type, so callers holding only the factory can rebuild the request from any of
   * its forms.
   */
  public static final IRequestFactory<RawGLsop_GetObjectParameteriv> factory = new IRequestFactory<RawGLsop_GetObjectParameteriv>() {

    @Override
    public OpCode getMajorOpCode() {
      return OpCode.GLX;
    }

    @Override
    public Enum getMinorOpCode() {
      return GLXOpCode.X_GLsop_GetObjectParameterivARB;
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
    public GLsop_GetObjectParameterivEnvelope create(
        RawGLsop_GetObjectParameteriv request) {
      return new GLsop_GetObjectParameterivEnvelope(request);
    }

    // Delegates to the static readBody, which consumes exactly 12 bytes from the buffer.
    @Override
    public GLsop_GetObjectParameterivEnvelope readBody(int clientIndex,
        long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
      return GLsop_GetObjectParameterivEnvelope.readBody(clientIndex,
          sequenceNumber, buffer);
    }

    @Override
    public GLsop_GetObjectParameterivEnvelope decode(long sequenceNumber,
        SequenceNumberQueueEntry requestCache,
        ForwarderClientState clientCache, XDecodeBuffer buffer) {
      return GLsop_GetObjectParameterivEnvelope.decode(sequenceNumber,
          requestCache, clientCache, buffer);
    }

    // Rebuilds the request for replay with the translator's client index and sequence number while
    // carrying over the recorded tag and data unchanged, so only the numbering follows the current
    // session.
    @Override
    public RawGLsop_GetObjectParameteriv translate(
        RawGLsop_GetObjectParameteriv request, ITranslator translator) {
      return new RawGLsop_GetObjectParameteriv(translator.getClientIndex(),
          translator.getSequenceNumber(), request.tag, request.data);
    }

  };

  public static GLsop_GetObjectParameterivEnvelope create(int clientIndex,
      long sequenceNumber, int tag, RawGL_GetObjectParameteriv data) {
    RawGLsop_GetObjectParameteriv request = new RawGLsop_GetObjectParameteriv(
        clientIndex, sequenceNumber, tag, data);
    return new GLsop_GetObjectParameterivEnvelope(request);
  }

  public static GLsop_GetObjectParameterivEnvelope readBody(int clientIndex,
      long sequenceNumber, XByteBuffer buffer) throws ErrorException {
    // Field order here must match writeBody, decode and encode: tag first, then object, then
    // pname.
    int tag = buffer.getCARD32asInt();
    int object = buffer.getCARD32asInt();
    int pname = buffer.getCARD32asInt();
    RawGL_GetObjectParameteriv data = new RawGL_GetObjectParameteriv(object, pname);

    RawGLsop_GetObjectParameteriv request = new RawGLsop_GetObjectParameteriv(
        clientIndex, sequenceNumber, tag, data);

    return new GLsop_GetObjectParameterivEnvelope(request);
  }

  public static void writeBody(RawGLsop_GetObjectParameteriv request,
      XByteBuffer buffer) {
    buffer.putCARD32asInt(request.tag);
    buffer.putCARD32asInt(request.data.object);
    buffer.putCARD32asInt(request.data.pname);
  }

  /**
   * Reads the compressed stream in the same order as readBody reads raw bytes; the client index
   * comes from clientCache.index rather than a parameter, so the result belongs to whichever
   * client state the caller passes in.
   */
  public static GLsop_GetObjectParameterivEnvelope decode(long sequenceNumber,
      SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
      XDecodeBuffer buffer) {
    int tag = buffer.decodeCARD32asInt();
    int object = buffer.decodeCARD32asInt();
    int pname = buffer.decodeCARD32asInt();
    RawGL_GetObjectParameteriv data = new RawGL_GetObjectParameteriv(object, pname);

    RawGLsop_GetObjectParameteriv request = new RawGLsop_GetObjectParameteriv(
            clientCache.index, sequenceNumber, tag, data);

    return new GLsop_GetObjectParameterivEnvelope(request);
  }

  /**
   * Emits the three fields in the order decode reads them; swapping any two would make the peer
   * take an object value as a pname or a tag.
   */
  public static void encode(RawGLsop_GetObjectParameteriv request,
      ForwarderClientState clientCache,
      SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    buffer.encodeCARD32asInt(request.tag);
    buffer.encodeCARD32asInt(request.data.object);
    buffer.encodeCARD32asInt(request.data.pname);
  }
  
  public GLsop_GetObjectParameterivEnvelope(RawGLsop_GetObjectParameteriv request) {
    super(request);
  }

  /**
   * Whole request length in bytes: 4 bytes not written by this class plus the 12-byte body, that
   * is 4 + 3 × 4 = 16.
   */
  @Override
  public int getSize() {
    return 16;
  }

  /**
   * Reserves exactly the 12 body bytes before writing; if a field is added, this reservation and
   * getSize must grow together.
   */
  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    XByteBuffer buffer = output.need(12);
    writeBody(request, buffer);
  }

  /**
   * Matches the factory's isSynchronous; the two answers must change together.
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
