/*
 * Converts the XInput ChangeKeyboardDevice request, whose only field is a one-byte device id,
 * between its wire form, its compressed-stream form and the raw request object. It also supplies
 * the factory that binds it to its opcodes. The wire body is the id plus 3 pad bytes, while the
 * compressed form carries the id alone. The instance methods pass the held request to the static
 * ones.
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
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputChangeKeyboardDeviceRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputChangeKeyboardDeviceRequestEnvelope extends XRequestEnvelope<RawXInputChangeKeyboardDeviceRequest> {
  public static final IRequestFactory<RawXInputChangeKeyboardDeviceRequest> factory = new IRequestFactory<RawXInputChangeKeyboardDeviceRequest>() {
    public OpCode getMajorOpCode() {
      return OpCode.XINPUT;
    }

    public Enum getMinorOpCode() {
      return XInputOpCode.XInputChangeKeyboardDevice;
    }

    public boolean hasSequenceNumber() {
      return true;
    }

    // Reported as synchronous, the same answer the envelope's own isSynchronous override gives.
    public boolean isSynchronous() {
      return true;
    }


    public XInputChangeKeyboardDeviceRequestEnvelope create(RawXInputChangeKeyboardDeviceRequest request) {
      return new XInputChangeKeyboardDeviceRequestEnvelope(request);
    }

    // Detail and length are not passed on, because the body size is fixed.
    public XInputChangeKeyboardDeviceRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
      return XInputChangeKeyboardDeviceRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
    }

    public XInputChangeKeyboardDeviceRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
      return XInputChangeKeyboardDeviceRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
    }

    // Only client index and sequence number come from the translator, and the device id is kept.
    public RawXInputChangeKeyboardDeviceRequest translate(RawXInputChangeKeyboardDeviceRequest request, ITranslator translator) {
      RawXInputChangeKeyboardDeviceRequest translatedRequest = new RawXInputChangeKeyboardDeviceRequest(
              translator.getClientIndex(),
              translator.getSequenceNumber(),
              request.id);

      return translatedRequest;
    }

  };

  public static XInputChangeKeyboardDeviceRequestEnvelope create(int clientIndex, long sequenceNumber, byte id) {
    RawXInputChangeKeyboardDeviceRequest request = new RawXInputChangeKeyboardDeviceRequest(clientIndex, sequenceNumber, id);
    return new XInputChangeKeyboardDeviceRequestEnvelope(request);
  }

  /**
   * Reads the 4-byte body: the id, then 3 pad bytes.
   */
  public static XInputChangeKeyboardDeviceRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
    byte id = buffer.getCARD8asByte();
    buffer.skipPAD8(3);



    RawXInputChangeKeyboardDeviceRequest request = new RawXInputChangeKeyboardDeviceRequest(clientIndex, sequenceNumber, id);
    return new XInputChangeKeyboardDeviceRequestEnvelope(request);
  }

  /**
   * Must emit exactly 4 bytes, the amount the instance writeBody requests from the output.
   */
  public static void writeBody(RawXInputChangeKeyboardDeviceRequest request, XByteBuffer buffer) {
    buffer.putCARD8asByte(request.id);
    buffer.putPAD8(3);


  }

  /**
   * Pads are not part of the compressed form, so only the id is decoded. The client index comes
   * from clientCache.
   */
  public static XInputChangeKeyboardDeviceRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
    byte id = buffer.decodeCARD8asByte();

    RawXInputChangeKeyboardDeviceRequest request = new RawXInputChangeKeyboardDeviceRequest(clientCache.index, sequenceNumber, id);
    return new XInputChangeKeyboardDeviceRequestEnvelope(request);
  }

  /**
   * Mirrors decode with one byte and no padding, so the two stay in step.
   */
  public static void encode(RawXInputChangeKeyboardDeviceRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    buffer.encodeCARD8asByte(request.id);

  }

  public XInputChangeKeyboardDeviceRequestEnvelope(RawXInputChangeKeyboardDeviceRequest request) {
    super(request);
  }

  public boolean isSynchronous() {
    return true;
  }

  /**
   * The total is 8 bytes: 4 leading bytes not written by writeBody plus its 4-byte body.
   */
  public int getSize() {
    return 8;
  }

  /**
   * Requests getSize minus those 4 leading bytes, which is the 4 bytes the static writeBody fills.
   */
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    XByteBuffer buffer = output.need(4);
    writeBody(request, buffer);
  }

  public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    encode(request, clientCache, requestCache, buffer);
  }

}
