/*
 * Converts the XInput ChangeFeedbackControl request between three forms: its padded wire form, its
 * compact compressed-stream form and the raw request object. It also supplies the factory that
 * binds the request to its major and minor opcodes. readBody and writeBody handle the wire layout,
 * and decode and encode handle the compact layout with every pad left out. Each of these reads or
 * writes a fixed header and then exactly one payload block, chosen by the feedback class id.
 * getSize computes the wire length from that same id, and the instance methods pass the held
 * request to the static ones.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawBELL_FEEDBACK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFEEDBACK_CLASS;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawINTEGER_FEEDBACK_CTL;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawKBD_FEEDBACK_CTL;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawLED_FEEDBACK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawPTR_FEEDBACK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSTRING_FEEDBACK_CTL;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputChangeFeedbackControlRequest;
import com.meldavex.rx.xserver.dix.device.feedback.keyboard.AutoRepeatMode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.CLASSID;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputChangeFeedbackControlRequestEnvelope extends XRequestEnvelope<RawXInputChangeFeedbackControlRequest> {
  /**
   * Binds the request to the XINPUT major opcode and its minor opcode, and declares that it has a
   * sequence number and is not synchronous.
   */
  public static final IRequestFactory<RawXInputChangeFeedbackControlRequest> factory = new IRequestFactory<RawXInputChangeFeedbackControlRequest>() {
    public OpCode getMajorOpCode() {
      return OpCode.XINPUT;
    }

    public Enum getMinorOpCode() {
      return XInputOpCode.XInputChangeFeedbackControl;
    }

    public boolean hasSequenceNumber() {
      return true;
    }

    public boolean isSynchronous() {
      return false;
    }


    public XInputChangeFeedbackControlRequestEnvelope create(RawXInputChangeFeedbackControlRequest request) {
      return new XInputChangeFeedbackControlRequestEnvelope(request);
    }

    // The detail byte is dropped here. The length is passed on, but the static readBody picks the
    // payload from the feedback class id alone and never reads it.
    public XInputChangeFeedbackControlRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
      return XInputChangeFeedbackControlRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
    }

    public XInputChangeFeedbackControlRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
      return XInputChangeFeedbackControlRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
    }

    // Builds a new request with the translator's client index and sequence number, passing mask,
    // id, classId and the feedback class object through unchanged.
    public RawXInputChangeFeedbackControlRequest translate(RawXInputChangeFeedbackControlRequest request, ITranslator translator) {
      RawXInputChangeFeedbackControlRequest translatedRequest = new RawXInputChangeFeedbackControlRequest(
              translator.getClientIndex(),
              translator.getSequenceNumber(),
              request.mask,
              request.id,
              request.classId,
              request.feedbackClass);

      return translatedRequest;
    }

  };

  /**
   * Returns the wire length in bytes. The base of 16 is 4 leading bytes that writeBody does not
   * emit, plus its 12 fixed bytes: mask 4, id 1, classId 1, pad 2, feedback class id 1, feedback
   * id 1 and length 2.
   */
  public static int getSize(RawXInputChangeFeedbackControlRequest request) {
    int size = 16;
    // Keyboard payload is keycode 1, auto-repeat 1, click 1, bell percent 1, pitch 2, duration 2,
    // LED mask 4 and LED value 4, giving 16 bytes.
    if (request.feedbackClass.classId == 0) {
      size += 16;
    }
    if (request.feedbackClass.classId == 1) {
      // Pointer payload is 2 pad bytes plus three CARD16 values.
      size += 8;
    }
    if (request.feedbackClass.classId == 2) {
      // String payload is 2 pad bytes and a CARD16 count, then 4 bytes per keysym, so 3 keysyms
      // give 16 + 4 + 12 = 32. The size uses the array length, while writeBody writes nkeysyms as
      // the count, so the two are expected to match.
      size += 4;

      size += 4 * request.feedbackClass.stringFeedback.keysyms.length;

    }
    if (request.feedbackClass.classId == 3) {
      size += 4;
    }
    if (request.feedbackClass.classId == 4) {
      size += 8;
    }
    // Bell payload is percent 1, pad 3, pitch 2 and duration 2.
    if (request.feedbackClass.classId == 5) {
      size += 8;
    }
    // A class id outside 0 to 5 adds nothing and leaves 16.
    return size;
  }

  public static XInputChangeFeedbackControlRequestEnvelope create(int clientIndex, long sequenceNumber, int mask, byte id, byte classId, RawFEEDBACK_CLASS feedbackClass) {
    RawXInputChangeFeedbackControlRequest request = new RawXInputChangeFeedbackControlRequest(clientIndex, sequenceNumber, mask, id, classId, feedbackClass);
    return new XInputChangeFeedbackControlRequestEnvelope(request);
  }

  /**
   * Reads the padded wire body. Exactly one payload block runs, selected by the feedback class id
   * rather than the request's own classId byte. The other five sub-objects stay null, and an id
   * outside 0 to 5 reads no payload at all.
   */
  public static XInputChangeFeedbackControlRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException {
    int mask = buffer.getCARD32asInt();
    byte id = buffer.getCARD8asByte();
    byte classId = buffer.getCARD8asByte();
    buffer.skipPAD8(2);


    // Feedback header is class id, feedback id and the CARD16 length. The length is stored as read
    // and is not used to bound or skip the payload.
    byte feedbackClassId = buffer.getCARD8asByte();
    byte feedbackId = buffer.getCARD8asByte();
    int feedbackLength = buffer.getCARD16();



    RawKBD_FEEDBACK_CTL kbdFeedback = null;
    // Reads 16 bytes, matching getSize. Click and bell percent are signed INT8, and pitch and
    // duration are signed INT16.
    if (feedbackClassId == (0)) {
      byte value = buffer.getCARD8asByte();
      RawKEYCODE keyCode = new RawKEYCODE(value);
      byte autoRepeatMode = buffer.getCARD8asByte();
      int keyClickPercent = buffer.getINT8asInt();
      int bellPercent = buffer.getINT8asInt();
      int bellPitch = buffer.getINT16asInt();
      int bellDuration = buffer.getINT16asInt();
      int ledMask = buffer.getCARD32asInt();
      int ledValue = buffer.getCARD32asInt();


      kbdFeedback = new RawKBD_FEEDBACK_CTL(keyCode, autoRepeatMode, keyClickPercent, bellPercent, bellPitch, bellDuration, ledMask, ledValue);
    }

    RawPTR_FEEDBACK ptrFeedback = null;
    if (feedbackClassId == (1)) {
      // The pointer block starts with 2 pad bytes before its three CARD16 values.
      buffer.skipPAD8(2);
      int accelNum = buffer.getCARD16();
      int accelDenom = buffer.getCARD16();
      int threshhold = buffer.getCARD16();


      ptrFeedback = new RawPTR_FEEDBACK(accelNum, accelDenom, threshhold);
    }

    RawSTRING_FEEDBACK_CTL stringFeedback = null;
    if (feedbackClassId == (2)) {
      buffer.skipPAD8(2);
      // The CARD16 count sizes the array, so 0 yields an empty list and at most 65535 keysyms are
      // read.
      int nkeysyms = buffer.getCARD16();
      int keysyms[] = new int[nkeysyms];
      buffer.getLISTofCARD32asInt(keysyms);



      stringFeedback = new RawSTRING_FEEDBACK_CTL(nkeysyms, keysyms);
    }

    RawINTEGER_FEEDBACK_CTL integerFeedback = null;
    if (feedbackClassId == (3)) {
      int value = buffer.getINT32();


      integerFeedback = new RawINTEGER_FEEDBACK_CTL(value);
    }

    RawLED_FEEDBACK ledFeedback = null;
    if (feedbackClassId == (4)) {
      int ledMask = buffer.getCARD32asInt();
      int ledValues = buffer.getCARD32asInt();


      ledFeedback = new RawLED_FEEDBACK(ledMask, ledValues);
    }

    RawBELL_FEEDBACK bellFeedback = null;
    if (feedbackClassId == (5)) {
      // Percent is one byte followed by 3 pad bytes before pitch.
      int percent = buffer.getCARD8asInt();
      buffer.skipPAD8(3);
      int pitch = buffer.getCARD16();
      int duration = buffer.getCARD16();


      bellFeedback = new RawBELL_FEEDBACK(percent, pitch, duration);
    }

    // All six sub-object slots are passed, and at most the one matching feedbackClassId is
    // non-null.
    RawFEEDBACK_CLASS feedbackClass = new RawFEEDBACK_CLASS(feedbackClassId, feedbackId, feedbackLength, kbdFeedback, ptrFeedback, stringFeedback, integerFeedback, ledFeedback, bellFeedback);



    RawXInputChangeFeedbackControlRequest request = new RawXInputChangeFeedbackControlRequest(clientIndex, sequenceNumber, mask, id, classId, feedbackClass);
    return new XInputChangeFeedbackControlRequestEnvelope(request);
  }

  /**
   * Writes the layout readBody reads. The stored feedback length is written as is, not recomputed
   * from the payload. The sub-object for the stored class id must be non-null, or dereferencing it
   * throws NullPointerException.
   */
  public static void writeBody(RawXInputChangeFeedbackControlRequest request, XByteBuffer buffer) {
    buffer.putCARD32asInt(request.mask);
    buffer.putCARD8asByte(request.id);
    buffer.putCARD8asByte(request.classId);
    buffer.putPAD8(2);


    // The payload below is chosen by this feedback class id, not by the request's classId byte
    // written above.
    buffer.putCARD8asByte(request.feedbackClass.classId);


    buffer.putCARD8asByte(request.feedbackClass.feedbackId);


    buffer.putCARD16(request.feedbackClass.length);





    if (request.feedbackClass.classId == (0)) {
      buffer.putCARD8asByte(request.feedbackClass.kbdFeedback.keyCode.value);


      buffer.putCARD8asByte(request.feedbackClass.kbdFeedback.autoRepeatMode);


      buffer.putINT8asInt(request.feedbackClass.kbdFeedback.keyClickPercent);


      buffer.putINT8asInt(request.feedbackClass.kbdFeedback.bellPercent);


      buffer.putINT16asInt(request.feedbackClass.kbdFeedback.bellPitch);


      buffer.putINT16asInt(request.feedbackClass.kbdFeedback.bellDuration);


      buffer.putCARD32asInt(request.feedbackClass.kbdFeedback.ledMask);


      buffer.putCARD32asInt(request.feedbackClass.kbdFeedback.ledValue);


    }

    if (request.feedbackClass.classId == (1)) {
      buffer.putPAD8(2);


      buffer.putCARD16(request.feedbackClass.ptrFeedback.accelNum);


      buffer.putCARD16(request.feedbackClass.ptrFeedback.accelDenom);


      buffer.putCARD16(request.feedbackClass.ptrFeedback.threshhold);


    }

    // Writes the stored count, then every element of the keysyms array. getSize counted the array,
    // so the count and array length are expected to agree.
    if (request.feedbackClass.classId == (2)) {
      buffer.putPAD8(2);


      buffer.putCARD16(request.feedbackClass.stringFeedback.nkeysyms);


      buffer.putLISTofCARD32asInt(request.feedbackClass.stringFeedback.keysyms);


    }

    if (request.feedbackClass.classId == (3)) {
      buffer.putINT32(request.feedbackClass.integerFeedback.value);


    }

    if (request.feedbackClass.classId == (4)) {
      buffer.putCARD32asInt(request.feedbackClass.ledFeedback.ledMask);


      buffer.putCARD32asInt(request.feedbackClass.ledFeedback.ledValues);


    }

    if (request.feedbackClass.classId == (5)) {
      buffer.putCARD8asInt(request.feedbackClass.bellFeedback.percent);


      buffer.putPAD8(3);


      buffer.putCARD16(request.feedbackClass.bellFeedback.pitch);


      buffer.putCARD16(request.feedbackClass.bellFeedback.duration);


    }

  }

  /**
   * Reads the compact form: the readBody fields without any pad. The feedback class id and
   * auto-repeat mode are decoded as enum values, and the keycode goes through a per-client byte
   * cache. The client index is taken from clientCache.
   */
  public static XInputChangeFeedbackControlRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
    int mask = buffer.decodeCARD32asInt();
    byte id = buffer.decodeCARD8asByte();
    byte classId = buffer.decodeCARD8asByte();

    // Decoded against the CLASSID enum, the same class encode passes, so both sides map the byte
    // the same way.
    byte feedbackClassId = buffer.decodeENUMasByte(CLASSID.class);
    byte feedbackId = buffer.decodeCARD8asByte();
    int length = buffer.decodeCARD16();


    RawKBD_FEEDBACK_CTL kbdFeedback = null;
    if (feedbackClassId == (0)) {
      // The cache key string and the width of 8 bits must match encode exactly, since this reads
      // back what encode wrote through that cache.
      byte value = buffer.decodeCARD8asByte(clientCache.requestCache.getByteCache("RawXInputChangeFeedbackControlRequest.feedbackClass.kbdFeedback.keyCode.value", 8), 8);
      RawKEYCODE keyCode = new RawKEYCODE(value);
      byte autoRepeatMode = buffer.decodeENUMasByte(AutoRepeatMode.class);
      int keyClickPercent = buffer.decodeINT8asInt();
      int bellPercent = buffer.decodeINT8asInt();
      int bellPitch = buffer.decodeINT16asInt();
      int bellDuration = buffer.decodeINT16asInt();
      int ledMask = buffer.decodeCARD32asInt();
      int ledValue = buffer.decodeCARD32asInt();

      kbdFeedback = new RawKBD_FEEDBACK_CTL(keyCode, autoRepeatMode, keyClickPercent, bellPercent, bellPitch, bellDuration, ledMask, ledValue);
    }

    RawPTR_FEEDBACK ptrFeedback = null;
    if (feedbackClassId == (1)) {
      int accelNum = buffer.decodeCARD16();
      int accelDenom = buffer.decodeCARD16();
      int threshhold = buffer.decodeCARD16();

      ptrFeedback = new RawPTR_FEEDBACK(accelNum, accelDenom, threshhold);
    }

    RawSTRING_FEEDBACK_CTL stringFeedback = null;
    if (feedbackClassId == (2)) {
      int nkeysyms = buffer.decodeCARD16();
      int keysyms[] = buffer.decodeLISTofCARD32asInt(nkeysyms);

      stringFeedback = new RawSTRING_FEEDBACK_CTL(nkeysyms, keysyms);
    }

    RawINTEGER_FEEDBACK_CTL integerFeedback = null;
    if (feedbackClassId == (3)) {
      int value = buffer.decodeINT32();

      integerFeedback = new RawINTEGER_FEEDBACK_CTL(value);
    }

    RawLED_FEEDBACK ledFeedback = null;
    if (feedbackClassId == (4)) {
      int ledMask = buffer.decodeCARD32asInt();
      int ledValues = buffer.decodeCARD32asInt();

      ledFeedback = new RawLED_FEEDBACK(ledMask, ledValues);
    }

    RawBELL_FEEDBACK bellFeedback = null;
    if (feedbackClassId == (5)) {
      // There is no pad in this form, so pitch follows percent directly.
      int percent = buffer.decodeCARD8asInt();
      int pitch = buffer.decodeCARD16();
      int duration = buffer.decodeCARD16();

      bellFeedback = new RawBELL_FEEDBACK(percent, pitch, duration);
    }

    RawFEEDBACK_CLASS feedbackClass = new RawFEEDBACK_CLASS(feedbackClassId, feedbackId, length, kbdFeedback, ptrFeedback, stringFeedback, integerFeedback, ledFeedback, bellFeedback);

    RawXInputChangeFeedbackControlRequest request = new RawXInputChangeFeedbackControlRequest(clientCache.index, sequenceNumber, mask, id, classId, feedbackClass);
    return new XInputChangeFeedbackControlRequestEnvelope(request);
  }

  /**
   * Writes fields in the order decode reads them, leaving out every pad. A change to field order,
   * enum class or cache key in one of the two methods must be made in the other as well.
   */
  public static void encode(RawXInputChangeFeedbackControlRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    buffer.encodeCARD32asInt(request.mask);
    buffer.encodeCARD8asByte(request.id);
    buffer.encodeCARD8asByte(request.classId);

    buffer.encodeENUMasByte(request.feedbackClass.classId, CLASSID.class);
    buffer.encodeCARD8asByte(request.feedbackClass.feedbackId);
    buffer.encodeCARD16(request.feedbackClass.length);


    if (request.feedbackClass.classId == (0)) {
      buffer.encodeCARD8asByte(request.feedbackClass.kbdFeedback.keyCode.value, clientCache.requestCache.getByteCache("RawXInputChangeFeedbackControlRequest.feedbackClass.kbdFeedback.keyCode.value", 8), 8);

      buffer.encodeENUMasByte(request.feedbackClass.kbdFeedback.autoRepeatMode, AutoRepeatMode.class);
      buffer.encodeINT8asInt(request.feedbackClass.kbdFeedback.keyClickPercent);
      buffer.encodeINT8asInt(request.feedbackClass.kbdFeedback.bellPercent);
      buffer.encodeINT16asInt(request.feedbackClass.kbdFeedback.bellPitch);
      buffer.encodeINT16asInt(request.feedbackClass.kbdFeedback.bellDuration);
      buffer.encodeCARD32asInt(request.feedbackClass.kbdFeedback.ledMask);
      buffer.encodeCARD32asInt(request.feedbackClass.kbdFeedback.ledValue);

    }

    if (request.feedbackClass.classId == (1)) {
      buffer.encodeCARD16(request.feedbackClass.ptrFeedback.accelNum);
      buffer.encodeCARD16(request.feedbackClass.ptrFeedback.accelDenom);
      buffer.encodeCARD16(request.feedbackClass.ptrFeedback.threshhold);

    }

    if (request.feedbackClass.classId == (2)) {
      buffer.encodeCARD16(request.feedbackClass.stringFeedback.nkeysyms);
      buffer.encodeLISTofCARD32asInt(request.feedbackClass.stringFeedback.keysyms);

    }

    if (request.feedbackClass.classId == (3)) {
      buffer.encodeINT32(request.feedbackClass.integerFeedback.value);

    }

    if (request.feedbackClass.classId == (4)) {
      buffer.encodeCARD32asInt(request.feedbackClass.ledFeedback.ledMask);
      buffer.encodeCARD32asInt(request.feedbackClass.ledFeedback.ledValues);

    }

    if (request.feedbackClass.classId == (5)) {
      buffer.encodeCARD8asInt(request.feedbackClass.bellFeedback.percent);

      buffer.encodeCARD16(request.feedbackClass.bellFeedback.pitch);
      buffer.encodeCARD16(request.feedbackClass.bellFeedback.duration);

    }

  }

  public XInputChangeFeedbackControlRequestEnvelope(RawXInputChangeFeedbackControlRequest request) {
    super(request);
  }

  /**
   * Delegates to the static size, so the class-dependent payload is counted.
   */
  public int getSize() {
    return getSize(request);
  }

  /**
   * Requests the size minus the 4 leading bytes the static writeBody does not write. For a pointer
   * feedback that is 24 - 4 = 20, matching 12 fixed bytes plus 8 payload bytes.
   */
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    int size = getSize(request) - 4;
    XByteBuffer buffer = output.need(size);
    writeBody(request, buffer);
  }

  public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    encode(request, clientCache, requestCache, buffer);
  }

}
