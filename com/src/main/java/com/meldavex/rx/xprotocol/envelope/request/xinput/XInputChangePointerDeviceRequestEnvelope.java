/*
 * Converts an XInput ChangePointerDevice request between its raw form, the plain wire body, the
 * compressed stream and a replay copy. Every path carries the three byte fields xaxis, yaxis and
 * id in that fixed order. The plain body adds one pad byte to make four bytes, and the compressed
 * form leaves the pad out. The static factory pairs the opcodes with these helpers and marks the
 * request as sequenced and synchronous. The instance methods reuse the same static helpers on the
 * wrapped request.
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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputChangePointerDeviceRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputChangePointerDeviceRequestEnvelope extends XRequestEnvelope<RawXInputChangePointerDeviceRequest> {
  /**
   * Builds the raw request from explicit field values, tagged with the given client index and
   * sequence number, then wraps it.
   */
  public static XInputChangePointerDeviceRequestEnvelope create(
    final int aClientIndex,
    final long aClientSequence,
    final byte xaxis,
    final byte yaxis,
    final byte id) {
    final RawXInputChangePointerDeviceRequest request = new RawXInputChangePointerDeviceRequest(aClientIndex, aClientSequence, xaxis, yaxis, id );
    return new XInputChangePointerDeviceRequestEnvelope(request );
  }

  public static XInputChangePointerDeviceRequestEnvelope readBody(
    final int aClientIndex,
    final long aClientSequence,
    final XByteBuffer aInput ) throws ErrorException {
    // The do-while(false) block runs once, and its return ends the method on the first pass. Bytes
    // 0..2 hold xaxis, yaxis and id, and byte 3 is padding, so the input advances 4 bytes.
    do {
      final byte xaxis = aInput.getCARD8asByte();
      final byte yaxis = aInput.getCARD8asByte();
      final byte id = aInput.getCARD8asByte();
      aInput.skipPAD8(1 );

      final RawXInputChangePointerDeviceRequest request = new RawXInputChangePointerDeviceRequest(aClientIndex, aClientSequence, xaxis, yaxis, id );
      return new XInputChangePointerDeviceRequestEnvelope(request );
    } while( false );
  }

  public static void writeBody(
    final RawXInputChangePointerDeviceRequest aRequest,
    final XByteBuffer aOutput ) {
    // Mirrors readBody byte for byte. If the order or the pad count changes here but not in
    // readBody, the 4-byte body no longer round-trips.
    do {
      aOutput.putCARD8asByte(aRequest.xaxis );
      aOutput.putCARD8asByte(aRequest.yaxis );
      aOutput.putCARD8asByte(aRequest.id );
      aOutput.putPAD8(1 );
    } while( false );
  }

  public static XInputChangePointerDeviceRequestEnvelope decode(
    final long aClientSequence,
    final SequenceNumberQueueEntry aRequestCache,
    final ForwarderClientState aCxSideChannel,
    final XDecodeBuffer aInput ) {
    // Reads the fields in the order encode writes them, with no pad. The client index comes from
    // the side-channel state, not from a parameter.
    final byte xaxis = aInput.decodeCARD8asByte();
    final byte yaxis = aInput.decodeCARD8asByte();
    final byte id = aInput.decodeCARD8asByte();
    final RawXInputChangePointerDeviceRequest request = new RawXInputChangePointerDeviceRequest(aCxSideChannel.index, aClientSequence, xaxis, yaxis, id );
    return new XInputChangePointerDeviceRequestEnvelope(request );
  }

  public static void encode(
    final RawXInputChangePointerDeviceRequest aRequest,
    final ForwarderClientState aCxSideChannel,
    final SequenceNumberQueueEntry aRequestCache,
    final XEncodeBuffer aOutput ) {
    aOutput.encodeCARD8asByte(aRequest.xaxis );
    aOutput.encodeCARD8asByte(aRequest.yaxis );
    aOutput.encodeCARD8asByte(aRequest.id );
  }

  /**
   * Pairs the XINPUT major opcode with the ChangePointerDevice minor opcode, and routes reads and
   * decodes to the static helpers above.
   */
  public final static IRequestFactory<RawXInputChangePointerDeviceRequest> factory = new IRequestFactory<RawXInputChangePointerDeviceRequest>() {
    @Override
    public OpCode getMajorOpCode() {
      return OpCode.XINPUT;
    }

    @Override
    public Enum getMinorOpCode() {
      return XInputOpCode.XInputChangePointerDevice;
    }

    @Override
    public boolean hasSequenceNumber() {
      return true;
    }

    @Override
    public boolean isSynchronous() {
      // The envelope's own isSynchronous override also returns true.
      return true;
    }

    @Override
    public XInputChangePointerDeviceRequestEnvelope create(
      final RawXInputChangePointerDeviceRequest aRequest )
    {
      return new XInputChangePointerDeviceRequestEnvelope(aRequest);
    }

    @Override
    public XInputChangePointerDeviceRequestEnvelope readBody(
      final int aClientIndex,
      final long aClientSequence,
      final byte aDetail,
      final int aSize,
      final XByteBuffer aInput)
      throws ErrorException {
      return XInputChangePointerDeviceRequestEnvelope.readBody(
        aClientIndex,
        aClientSequence,
        aInput );
    }

    @Override
    public XInputChangePointerDeviceRequestEnvelope decode(
      final long aClientSequence,
      final SequenceNumberQueueEntry aRequestCache,
      final ForwarderClientState aCxSideChannel,
      final XDecodeBuffer aInput )
    {
      return XInputChangePointerDeviceRequestEnvelope.decode(
        aClientSequence,
        aRequestCache,
        aCxSideChannel,
        aInput );
    }

    @Override
    public RawXInputChangePointerDeviceRequest translate(final RawXInputChangePointerDeviceRequest aRequest, final ITranslator aTranslator) {
      // For replay, takes the client index and sequence number from the translator and copies
      // xaxis, yaxis and id unchanged.
      return new RawXInputChangePointerDeviceRequest(
        aTranslator.getClientIndex(), aTranslator.getSequenceNumber(),
        aRequest.xaxis,
        aRequest.yaxis,
        aRequest.id);
    }

  };

  public XInputChangePointerDeviceRequestEnvelope(RawXInputChangePointerDeviceRequest pRequest) {
    super(pRequest);
  }

  @Override
  public boolean isSynchronous() {
    return true;
  }

  @Override
  public int getSize() {
    // Total size in bytes. writeBody reserves only the 4-byte body, so this class does not write
    // the other 4 of these 8 bytes.
    return 8;
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> aOutput) {
    // need(4) must match the three fields plus one pad byte that the static writeBody puts.
    final XByteBuffer body = aOutput.need(4);
    writeBody(request, body);
  }

  @Override
  public void encode(final ForwarderClientState aCxSideChannel, SequenceNumberQueueEntry aRequestCache, final XEncodeBuffer aOutput) {
    encode(request, aCxSideChannel, aRequestCache, aOutput);
  }

}
