/*
 * Converts an XInput DeviceBell request between its raw form, the plain wire body, the compressed
 * stream and a replay copy. Four one-byte fields travel in the order id, feedbackId,
 * feedbackClass, percent. They fill the four-byte body with no padding, and the compressed stream
 * carries them in the same order. On every path, percent goes through the INT8 accessors while the
 * other three use the CARD8 ones. The factory supplies the opcodes, marks the request sequenced
 * and not synchronous, and delegates to the static helpers, as the instance methods do.
 */
package com.meldavex.rx.xprotocol.envelope.request.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputDeviceBellRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputDeviceBellRequestEnvelope extends XRequestEnvelope<RawXInputDeviceBellRequest> {
  /**
   * Wraps a raw request built from the given client index, sequence number and four field values.
   */
  public static XInputDeviceBellRequestEnvelope create(
    final int aClientIndex,
    final long aClientSequence,
    final byte id,
    final int feedbackId,
    final int feedbackClass,
    final int percent) {
    final RawXInputDeviceBellRequest request = new RawXInputDeviceBellRequest(aClientIndex, aClientSequence, id, feedbackId, feedbackClass, percent );
    return new XInputDeviceBellRequestEnvelope(request );
  }

  public static XInputDeviceBellRequestEnvelope readBody(
    final int aClientIndex,
    final long aClientSequence,
    final XByteBuffer aInput ) throws ErrorException {
    // Runs once and consumes exactly bytes 0..3, so no pad skip is needed.
    do {
      final byte id = aInput.getCARD8asByte();
      final int feedbackId = aInput.getCARD8asInt();
      final int feedbackClass = aInput.getCARD8asInt();
      // percent is the only field read with the INT8 accessor instead of CARD8. writeBody, decode
      // and encode use the INT8 counterparts for it too, so a change to its signedness must touch
      // all four methods.
      final int percent = aInput.getINT8asInt();

      final RawXInputDeviceBellRequest request = new RawXInputDeviceBellRequest(aClientIndex, aClientSequence, id, feedbackId, feedbackClass, percent );
      return new XInputDeviceBellRequestEnvelope(request );
    } while( false );
  }

  public static void writeBody(
    final RawXInputDeviceBellRequest aRequest,
    final XByteBuffer aOutput ) {
    // Byte-for-byte mirror of readBody, writing four fields and no padding.
    do {
      aOutput.putCARD8asByte(aRequest.id );
      aOutput.putCARD8asInt(aRequest.feedbackId );
      aOutput.putCARD8asInt(aRequest.feedbackClass );
      aOutput.putINT8asInt(aRequest.percent );
    } while( false );
  }

  public static XInputDeviceBellRequestEnvelope decode(
    final long aClientSequence,
    final SequenceNumberQueueEntry aRequestCache,
    final ForwarderClientState aCxSideChannel,
    final XDecodeBuffer aInput ) {
    // Decodes in encode's order. The client index comes from the side-channel state.
    final byte id = aInput.decodeCARD8asByte();
    final int feedbackId = aInput.decodeCARD8asInt();
    final int feedbackClass = aInput.decodeCARD8asInt();
    final int percent = aInput.decodeINT8asInt();
    final RawXInputDeviceBellRequest request = new RawXInputDeviceBellRequest(aCxSideChannel.index, aClientSequence, id, feedbackId, feedbackClass, percent );
    return new XInputDeviceBellRequestEnvelope(request );
  }

  public static void encode(
    final RawXInputDeviceBellRequest aRequest,
    final ForwarderClientState aCxSideChannel,
    final SequenceNumberQueueEntry aRequestCache,
    final XEncodeBuffer aOutput ) {
    aOutput.encodeCARD8asByte(aRequest.id );
    aOutput.encodeCARD8asInt(aRequest.feedbackId );
    aOutput.encodeCARD8asInt(aRequest.feedbackClass );
    aOutput.encodeINT8asInt(aRequest.percent );
  }

  public final static IRequestFactory<RawXInputDeviceBellRequest> factory = new IRequestFactory<RawXInputDeviceBellRequest>() {
    @Override
    public OpCode getMajorOpCode() {
      return OpCode.XINPUT;
    }

    @Override
    public Enum getMinorOpCode() {
      return XInputOpCode.XInputDeviceBell;
    }

    @Override
    public boolean hasSequenceNumber() {
      return true;
    }

    @Override
    public boolean isSynchronous() {
      // Not synchronous. The envelope has no isSynchronous override of its own.
      return false;
    }

    @Override
    public XInputDeviceBellRequestEnvelope create(
      final RawXInputDeviceBellRequest aRequest )
    {
      return new XInputDeviceBellRequestEnvelope(aRequest);
    }

    @Override
    public XInputDeviceBellRequestEnvelope readBody(
      final int aClientIndex,
      final long aClientSequence,
      final byte aDetail,
      final int aSize,
      final XByteBuffer aInput)
      throws ErrorException {
      return XInputDeviceBellRequestEnvelope.readBody(
        aClientIndex,
        aClientSequence,
        aInput );
    }

    @Override
    public XInputDeviceBellRequestEnvelope decode(
      final long aClientSequence,
      final SequenceNumberQueueEntry aRequestCache,
      final ForwarderClientState aCxSideChannel,
      final XDecodeBuffer aInput )
    {
      return XInputDeviceBellRequestEnvelope.decode(
        aClientSequence,
        aRequestCache,
        aCxSideChannel,
        aInput );
    }

    @Override
    public RawXInputDeviceBellRequest translate(final RawXInputDeviceBellRequest aRequest, final ITranslator aTranslator) {
      // For replay, copies all four fields unchanged and takes only the client index and sequence
      // number from the translator.
      return new RawXInputDeviceBellRequest(
        aTranslator.getClientIndex(), aTranslator.getSequenceNumber(),
        aRequest.id,
        aRequest.feedbackId,
        aRequest.feedbackClass,
        aRequest.percent);
    }

  };

  public XInputDeviceBellRequestEnvelope(RawXInputDeviceBellRequest pRequest) {
    super(pRequest);
  }

  @Override
  public int getSize() {
    // Total size of 8 bytes, of which writeBody fills the 4-byte body.
    return 8;
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> aOutput) {
    // Reserves the four bytes written by the static writeBody.
    final XByteBuffer body = aOutput.need(4);
    writeBody(request, body);
  }

  @Override
  public void encode(final ForwarderClientState aCxSideChannel, SequenceNumberQueueEntry aRequestCache, final XEncodeBuffer aOutput) {
    encode(request, aCxSideChannel, aRequestCache, aOutput);
  }

}
