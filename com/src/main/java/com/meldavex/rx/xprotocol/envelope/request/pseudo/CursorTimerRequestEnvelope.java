/*
 * Wraps a cursor-timer pseudo request made of a screen number and a serial number. It maps the
 * request to and from a fixed raw layout of two CARD32 values, the compressed stream, and the
 * pseudo-request factory keyed by the cursor-timer minor opcode. Neither field is rewritten during
 * translation, so translate hands back the same request.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawCursorTimerRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

final public class CursorTimerRequestEnvelope extends XRequestEnvelope<RawCursorTimerRequest> {

  public static CursorTimerRequestEnvelope create(int screenNbr, int serialNumber) {
    RawCursorTimerRequest request = new RawCursorTimerRequest(screenNbr, serialNumber);
    return new CursorTimerRequestEnvelope(request);
  }

  public static CursorTimerRequestEnvelope readBody(XByteBuffer buffer) throws ErrorException {
    // The order, screenNbr then serialNumber, must match writeBody, decode and encode. Swapping it
    // in one place would silently exchange the two values.
    int screenNbr = buffer.getCARD32asInt();
    int serialNumber = buffer.getCARD32asInt();
    RawCursorTimerRequest request = new RawCursorTimerRequest(screenNbr, serialNumber);
    return new CursorTimerRequestEnvelope(request);
  }

  public static void writeBody(RawCursorTimerRequest request, XByteBuffer buffer) {
    buffer.putCARD32asInt(request.screenNbr);
    buffer.putCARD32asInt(request.serialNumber);
  }

  public static CursorTimerRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer buffer) {
    int screenNbr = buffer.decodeCARD32asInt();
    int serialNumber = buffer.decodeCARD32asInt();
    RawCursorTimerRequest request = new RawCursorTimerRequest(screenNbr, serialNumber);
    return new CursorTimerRequestEnvelope(request);
  }

  public static void encode(RawCursorTimerRequest request, ForwarderClientState clientCache,
                            SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    // Each value is encoded as a CARD32 in the same order decode reads them, and no caches from
    // the client state are involved.
    buffer.encodeCARD32asInt(request.screenNbr);
    buffer.encodeCARD32asInt(request.serialNumber);
  }

  public CursorTimerRequestEnvelope(RawCursorTimerRequest request) {
    super(request);
  }

  /**
   * Returns false, and the factory agrees, so this request is not treated as carrying a sequence
   * number.
   */
  public boolean hasSequenceNumber() {
    return false;
  }

  /**
   * Fixed size: 8 body bytes for the two CARD32 fields, plus 4 bytes outside the body.
   */
  public int getSize() {
    return 12;
  }

  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // Requests exactly the 8 body bytes, which is getSize minus 4, the same rule the other
    // envelopes use.
    XByteBuffer buffer = output.need(8);
    writeBody(request, buffer);
  }

  public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    encode(request, clientCache, requestCache, buffer);
  }

  @SuppressWarnings({"Convert2Anonymous"})
  public static final IRequestFactory<RawCursorTimerRequest> factory = new IRequestFactory<RawCursorTimerRequest>() {

    public OpCode getMajorOpCode() {
      return OpCode.PSEUDO_REQUEST;
    }

    @SuppressWarnings({"EnumSwitchStatementWhichMissesCases"})
    public Enum getMinorOpCode() {
      return PseudoRequestsOpCode.PSEUDOCursorTimer;
    }

    public boolean hasSequenceNumber() {
      return false;
    }

    public boolean isSynchronous() {
      return false;
    }

    public CursorTimerRequestEnvelope create(RawCursorTimerRequest request) {
      return new CursorTimerRequestEnvelope(request);
    }

    public CursorTimerRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
      // The factory's clientIndex, sequenceNumber, detail and length arguments are not passed on,
      // because this readBody reads exactly two 32-bit fields.
      return CursorTimerRequestEnvelope.readBody(buffer);
    }

    public CursorTimerRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
      return CursorTimerRequestEnvelope.decode(clientCache, buffer);
    }

    public RawCursorTimerRequest translate(RawCursorTimerRequest request, ITranslator translator) {
      // Returned unchanged, because the translator is not consulted for either field.
      return request;
    }
  };
}
