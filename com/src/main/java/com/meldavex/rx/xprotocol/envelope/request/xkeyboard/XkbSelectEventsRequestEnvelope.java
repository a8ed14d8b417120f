/*
 * Converts the XKB SelectEvents request between three forms: raw protocol bytes, a Raw request
 * object, and a compressed stream that depends on shared caches. readBody parses the body bytes,
 * writeBody writes them back, and getSize gives the total length for a request. decode and encode
 * handle the compressed stream and must mirror each other exactly. After the fixed fields, each
 * group of optional fields is present only when its event type is set in a details mask. That mask
 * is taken from affectWhich without MapNotify and minus clear and selectAll, and it decides the
 * layout, the size and the padding in every path. The factory connects these static methods to the
 * generic request dispatch.
 */
package com.meldavex.rx.xprotocol.envelope.request.xkeyboard;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawIntegerParam;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawDEVICE_SPEC;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofAXNDetail;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofBellDetail;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofControls;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofEVENT_TYPE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofMapPart;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofNKNDetails;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofNameDetail16;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofStatePart;
import com.meldavex.rx.xserver.clientconnector.event.xkeyboard.XkbMinorEventCode;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbSelectEventsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.Enumerations;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope around a RawXkbSelectEventsRequest; instance methods delegate to the static methods
 * below using the wrapped request.
 */
public final class XkbSelectEventsRequestEnvelope extends XRequestEnvelope<RawXkbSelectEventsRequest> {
  /**
   * Registered factory for this request. It ties the X_KEYBOARD major opcode and the
   * XkbSelectEvents minor opcode to this envelope's parse, decode and translate paths.
   */
  public static final IRequestFactory<RawXkbSelectEventsRequest> factory = new IRequestFactory<RawXkbSelectEventsRequest>() {

    public final OpCode getMajorOpCode() { return OpCode.X_KEYBOARD; }

    public final Enum getMinorOpCode() { return XKeyboardOpCode.XkbSelectEvents; }

    // Each request of this kind takes a sequence number on the connection.
    public final boolean hasSequenceNumber() { return true; }

    // Reported as not synchronous, so callers are not told to wait on a reply for it.
    public final boolean isSynchronous() { return false; }

    public final XkbSelectEventsRequestEnvelope create(final RawXkbSelectEventsRequest request) {
      return new XkbSelectEventsRequestEnvelope(request);
    }

    // The detail byte from the request header is not passed on, because this request's body layout
    // depends only on the fields read inside readBody.
    public final XkbSelectEventsRequestEnvelope readBody(int clientIndex, long request_sequence_number, byte detail, int request_length, final XByteBuffer body) throws ErrorException {
      return XkbSelectEventsRequestEnvelope.readBody(clientIndex, request_sequence_number, request_length, body);
    }

    public final XkbSelectEventsRequestEnvelope decode(long request_sequence_number, final SequenceNumberQueueEntry requestCacheData, ForwarderClientState clientCache, final XDecodeBuffer decoder) {
      return XkbSelectEventsRequestEnvelope.decode(request_sequence_number, requestCacheData, clientCache, decoder);
    }

    // Builds a new raw request that takes its client index and sequence number from the
    // translator. All other field references are reused unchanged from the incoming request, so
    // only the identity of the request changes.
    public final RawXkbSelectEventsRequest translate(final RawXkbSelectEventsRequest rawRequest, final ITranslator translator) {
      return new RawXkbSelectEventsRequest(translator.getClientIndex(), translator.getSequenceNumber(), rawRequest.deviceSpec, rawRequest.affectWhich, rawRequest.clear, rawRequest.selectAll, rawRequest.affectMap, rawRequest.map, rawRequest.detailsMask, rawRequest.nknAffected, rawRequest.nknValues, rawRequest.stateAffected, rawRequest.stateValues, rawRequest.controlsAffected, rawRequest.controlsValues, rawRequest.namesAffected, rawRequest.namesValues, rawRequest.bellAffected, rawRequest.bellValues, rawRequest.axnAffected, rawRequest.axnValues);
    }

  };

  /**
   * Total request length in bytes. The value must match exactly what writeBody produces plus the 4
   * bytes that the instance writeBody subtracts.
   */
  public static int getSize(final RawXkbSelectEventsRequest request) {
    // 16 is 4 bytes outside the body plus the six fixed CARD16 fields (deviceSpec, affectWhich,
    // clear, selectAll, affectMap, map), 6 × 2 = 12.
    int ret = 16;
    // Each optional detail appears as an affected/values pair, so each mask bit adds its field
    // width twice. For example, with only StateNotify present the size is 16 + 2 + 2 = 20 before
    // padding.
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbNewKeyboardNotify)) {
      ret += 2;
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbNewKeyboardNotify)) {
      ret += 2;
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbStateNotify)) {
      ret += 2;
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbStateNotify)) {
      ret += 2;
    }
    // Controls fields are CARD32, so ControlsNotify adds 4 + 4 = 8 bytes, the largest of the
    // optional pairs.
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbControlsNotify)) {
      ret += 4;
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbControlsNotify)) {
      ret += 4;
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbNamesNotify)) {
      ret += 2;
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbNamesNotify)) {
      ret += 2;
    }
    // Bell detail fields are single bytes, which can leave the running total at an odd size. The
    // padding added below brings it back into alignment.
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbBellNotify)) {
      ret += 1;
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbBellNotify)) {
      ret += 1;
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbAccessXNotify)) {
      ret += 2;
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbAccessXNotify)) {
      ret += 2;
    }
    // Padding depends only on detailsMask, the same mask that chose the optional fields. readBody
    // and writeBody use the same call, so all three paths agree.
    ret += RawXkbSelectEventsRequest.getPadLength(request.detailsMask);
    return ret;
  }

  /**
   * Builds an envelope directly from field values. Unlike readBody and decode, this does not
   * derive detailsMask from affectWhich, clear and selectAll. The caller must pass a mask that
   * agrees with the optional fields it supplies, and every field whose detail is in the mask must
   * be non-null, or writeBody and encode will dereference null.
   */
  public static XkbSelectEventsRequestEnvelope create(int clientIndex, long request_sequence_number, final RawDEVICE_SPEC deviceSpec, final RawSETofEVENT_TYPE affectWhich, final RawSETofEVENT_TYPE clear, final RawSETofEVENT_TYPE selectAll, final RawSETofMapPart affectMap, final RawSETofMapPart map, final RawIntegerParam detailsMask, final RawSETofNKNDetails nknAffected, final RawSETofNKNDetails nknValues, final RawSETofStatePart stateAffected, final RawSETofStatePart stateValues, final RawSETofControls controlsAffected, final RawSETofControls controlsValues, final RawSETofNameDetail16 namesAffected, final RawSETofNameDetail16 namesValues, final RawSETofBellDetail bellAffected, final RawSETofBellDetail bellValues, final RawSETofAXNDetail axnAffected, final RawSETofAXNDetail axnValues) {
    RawXkbSelectEventsRequest rawRequest = new RawXkbSelectEventsRequest(clientIndex, request_sequence_number, deviceSpec, affectWhich, clear, selectAll, affectMap, map, detailsMask, nknAffected, nknValues, stateAffected, stateValues, controlsAffected, controlsValues, namesAffected, namesValues, bellAffected, bellValues, axnAffected, axnValues);
    return new XkbSelectEventsRequestEnvelope(rawRequest);
  }

  /**
   * Parses the body in wire order: six fixed CARD16 fields, then the optional pairs chosen by the
   * derived mask, then padding. The buffer position must start at the first body byte. After the
   * call it sits just past the padding.
   */
  public static XkbSelectEventsRequestEnvelope readBody(int clientIndex, long request_sequence_number, final int request_length, final XByteBuffer body)  throws ErrorException {
    final int deviceSpec_value = body.getCARD16();
    final RawDEVICE_SPEC deviceSpec = new RawDEVICE_SPEC(deviceSpec_value);
    final int affectWhich_value = body.getCARD16();
    final RawSETofEVENT_TYPE affectWhich = new RawSETofEVENT_TYPE(affectWhich_value);
    final int clear_value = body.getCARD16();
    final RawSETofEVENT_TYPE clear = new RawSETofEVENT_TYPE(clear_value);
    final int selectAll_value = body.getCARD16();
    final RawSETofEVENT_TYPE selectAll = new RawSETofEVENT_TYPE(selectAll_value);
    // affectMap and map are read as shorts, whereas the event-type sets above are read as ints.
    // This mirrors the putCARD16asShort calls in writeBody.
    final short affectMap_value = body.getCARD16asShort();
    final RawSETofMapPart affectMap = new RawSETofMapPart(affectMap_value);
    final short map_value = body.getCARD16asShort();
    final RawSETofMapPart map = new RawSETofMapPart(map_value);
    // The mask keeps only event types that are affected, are not MapNotify, and are neither
    // cleared nor selected wholesale. For example, if affectWhich has StateNotify and BellNotify
    // and clear has BellNotify, only the state pair is read. MapNotify is always excluded here,
    // because its details travel in affectMap and map rather than in this optional area.
    final int detailsMask_value = affectWhich.getValue() & ~Enumerations.mask( XkbMinorEventCode.XkbMapNotify) & ~clear.getValue() & ~selectAll.getValue();
    final RawIntegerParam detailsMask = new RawIntegerParam(detailsMask_value);
    // A pair left null means its detail is absent from the mask. Later code checks the mask, not
    // the null, before touching these fields.
    RawSETofNKNDetails nknAffected = null;
    if(RawXkbSelectEventsRequest.isDetailPresent(detailsMask, XkbMinorEventCode.XkbNewKeyboardNotify)) {
      final int nknAffected_value = body.getCARD16();
      nknAffected = new RawSETofNKNDetails(nknAffected_value);
    }
    RawSETofNKNDetails nknValues = null;
    if(RawXkbSelectEventsRequest.isDetailPresent(detailsMask, XkbMinorEventCode.XkbNewKeyboardNotify)) {
      final int nknValues_value = body.getCARD16();
      nknValues = new RawSETofNKNDetails(nknValues_value);
    }
    RawSETofStatePart stateAffected = null;
    if(RawXkbSelectEventsRequest.isDetailPresent(detailsMask, XkbMinorEventCode.XkbStateNotify)) {
      final int stateAffected_value = body.getCARD16();
      stateAffected = new RawSETofStatePart(stateAffected_value);
    }
    RawSETofStatePart stateValues = null;
    if(RawXkbSelectEventsRequest.isDetailPresent(detailsMask, XkbMinorEventCode.XkbStateNotify)) {
      final int stateValues_value = body.getCARD16();
      stateValues = new RawSETofStatePart(stateValues_value);
    }
    RawSETofControls controlsAffected = null;
    if(RawXkbSelectEventsRequest.isDetailPresent(detailsMask, XkbMinorEventCode.XkbControlsNotify)) {
      // Controls detail is the only 32-bit pair, so it is read with the CARD32 accessor. This
      // keeps it in step with getSize adding 4 bytes per field.
      final int controlsAffected_value = body.getCARD32asInt();
      controlsAffected = new RawSETofControls(controlsAffected_value);
    }
    RawSETofControls controlsValues = null;
    if(RawXkbSelectEventsRequest.isDetailPresent(detailsMask, XkbMinorEventCode.XkbControlsNotify)) {
      final int controlsValues_value = body.getCARD32asInt();
      controlsValues = new RawSETofControls(controlsValues_value);
    }
    RawSETofNameDetail16 namesAffected = null;
    if(RawXkbSelectEventsRequest.isDetailPresent(detailsMask, XkbMinorEventCode.XkbNamesNotify)) {
      final int namesAffected_value = body.getCARD16();
      namesAffected = new RawSETofNameDetail16(namesAffected_value);
    }
    RawSETofNameDetail16 namesValues = null;
    if(RawXkbSelectEventsRequest.isDetailPresent(detailsMask, XkbMinorEventCode.XkbNamesNotify)) {
      final int namesValues_value = body.getCARD16();
      namesValues = new RawSETofNameDetail16(namesValues_value);
    }
    RawSETofBellDetail bellAffected = null;
    if(RawXkbSelectEventsRequest.isDetailPresent(detailsMask, XkbMinorEventCode.XkbBellNotify)) {
      // Bell detail is one byte per field, matching the 1-byte increments in getSize.
      final byte bellAffected_value = body.getCARD8asByte();
      bellAffected = new RawSETofBellDetail(bellAffected_value);
    }
    RawSETofBellDetail bellValues = null;
    if(RawXkbSelectEventsRequest.isDetailPresent(detailsMask, XkbMinorEventCode.XkbBellNotify)) {
      final byte bellValues_value = body.getCARD8asByte();
      bellValues = new RawSETofBellDetail(bellValues_value);
    }
    RawSETofAXNDetail axnAffected = null;
    if(RawXkbSelectEventsRequest.isDetailPresent(detailsMask, XkbMinorEventCode.XkbAccessXNotify)) {
      final int axnAffected_value = body.getCARD16();
      axnAffected = new RawSETofAXNDetail(axnAffected_value);
    }
    RawSETofAXNDetail axnValues = null;
    if(RawXkbSelectEventsRequest.isDetailPresent(detailsMask, XkbMinorEventCode.XkbAccessXNotify)) {
      final int axnValues_value = body.getCARD16();
      axnValues = new RawSETofAXNDetail(axnValues_value);
    }
    // Skips the same number of pad bytes that writeBody emits, so the buffer ends aligned for the
    // next request.
    final int pad_length = RawXkbSelectEventsRequest.getPadLength(detailsMask);
    body.skipPAD8(pad_length);
    // The computed detailsMask is stored on the request, so getSize, writeBody and encode later
    // rebuild the same layout without re-deriving it.
    RawXkbSelectEventsRequest rawRequest = new RawXkbSelectEventsRequest(clientIndex, request_sequence_number, deviceSpec, affectWhich, clear, selectAll, affectMap, map, detailsMask, nknAffected, nknValues, stateAffected, stateValues, controlsAffected, controlsValues, namesAffected, namesValues, bellAffected, bellValues, axnAffected, axnValues);
    return new XkbSelectEventsRequestEnvelope(rawRequest);
  }

  /**
   * Writes the body in the same order readBody reads it. It requires that every optional field
   * whose detail bit is set in request.detailsMask is non-null. The body buffer must have room for
   * getSize minus 4 bytes.
   */
  public static void writeBody(final RawXkbSelectEventsRequest request, final XByteBuffer body) {
    body.putCARD16(request.deviceSpec.value);
    body.putCARD16(request.affectWhich.value);
    body.putCARD16(request.clear.value);
    body.putCARD16(request.selectAll.value);
    body.putCARD16asShort(request.affectMap.value);
    body.putCARD16asShort(request.map.value);
    // Each optional pair is written only when its detail is in the stored mask. Any non-null field
    // outside the mask is silently dropped.
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbNewKeyboardNotify)) {
      body.putCARD16(request.nknAffected.value);
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbNewKeyboardNotify)) {
      body.putCARD16(request.nknValues.value);
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbStateNotify)) {
      body.putCARD16(request.stateAffected.value);
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbStateNotify)) {
      body.putCARD16(request.stateValues.value);
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbControlsNotify)) {
      body.putCARD32asInt(request.controlsAffected.value);
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbControlsNotify)) {
      body.putCARD32asInt(request.controlsValues.value);
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbNamesNotify)) {
      body.putCARD16(request.namesAffected.value);
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbNamesNotify)) {
      body.putCARD16(request.namesValues.value);
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbBellNotify)) {
      body.putCARD8asByte(request.bellAffected.value);
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbBellNotify)) {
      body.putCARD8asByte(request.bellValues.value);
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbAccessXNotify)) {
      body.putCARD16(request.axnAffected.value);
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbAccessXNotify)) {
      body.putCARD16(request.axnValues.value);
    }
    // Pad bytes are written here, even though encode never sends them. This is how a request
    // rebuilt by decode gets its alignment back.
    final int pad_length = RawXkbSelectEventsRequest.getPadLength(request.detailsMask);
    body.putPAD8(pad_length);
  }

  /**
   * Reads the compressed form in the exact order encode wrote it. Named caches in
   * clientCache.requestCache carry state across requests from the same client, so both sides must
   * visit the same keys in the same sequence. Skipping or reordering one cache lookup would leave
   * the caches and the stream position out of step for every later value.
   */
  public static XkbSelectEventsRequestEnvelope decode(long request_sequence_number, final SequenceNumberQueueEntry requestCacheData, final ForwarderClientState clientCache, final XDecodeBuffer decoder) {
    // deviceSpec, affectMap and map are coded without a cache. The event-type sets and detail
    // fields pass a named cache together with their bit width.
    final int deviceSpec_value = decoder.decodeCARD16();
    final RawDEVICE_SPEC deviceSpec = new RawDEVICE_SPEC(deviceSpec_value);
    // The cache key names the field, and the 8 passed with it is the same on the encode side. The
    // 16 is the field's bit width, matching CARD16.
    final int affectWhich_value = decoder.decodeCARD16(clientCache.requestCache.getShortCache("RawXkbSelectEventsRequest.affectWhich.value", 8), 16);
    final RawSETofEVENT_TYPE affectWhich = new RawSETofEVENT_TYPE(affectWhich_value);
    final int clear_value = decoder.decodeCARD16(clientCache.requestCache.getShortCache("RawXkbSelectEventsRequest.clear.value", 8), 16);
    final RawSETofEVENT_TYPE clear = new RawSETofEVENT_TYPE(clear_value);
    final int selectAll_value = decoder.decodeCARD16(clientCache.requestCache.getShortCache("RawXkbSelectEventsRequest.selectAll.value", 8), 16);
    final RawSETofEVENT_TYPE selectAll = new RawSETofEVENT_TYPE(selectAll_value);
    final short affectMap_value = decoder.decodeCARD16asShort();
    final RawSETofMapPart affectMap = new RawSETofMapPart(affectMap_value);
    final short map_value = decoder.decodeCARD16asShort();
    final RawSETofMapPart map = new RawSETofMapPart(map_value);
    // The mask is derived the same way as in readBody, from values just decoded. That is why
    // affectWhich, clear and selectAll must be decoded before any optional field.
    final int detailsMask_value = affectWhich.getValue() & ~Enumerations.mask( XkbMinorEventCode.XkbMapNotify) & ~clear.getValue() & ~selectAll.getValue();
    final RawIntegerParam detailsMask = new RawIntegerParam(detailsMask_value);
    // The optional fields use the same presence rule and order as readBody, but each takes its
    // value from its own per-field cache instead of raw bytes.
    RawSETofNKNDetails nknAffected = null;
    if(RawXkbSelectEventsRequest.isDetailPresent(detailsMask, XkbMinorEventCode.XkbNewKeyboardNotify)) {
      final int nknAffected_value = decoder.decodeCARD16(clientCache.requestCache.getShortCache("RawXkbSelectEventsRequest.nknAffected.value", 8), 16);
      nknAffected = new RawSETofNKNDetails(nknAffected_value);
    }
    RawSETofNKNDetails nknValues = null;
    if(RawXkbSelectEventsRequest.isDetailPresent(detailsMask, XkbMinorEventCode.XkbNewKeyboardNotify)) {
      final int nknValues_value = decoder.decodeCARD16(clientCache.requestCache.getShortCache("RawXkbSelectEventsRequest.nknValues.value", 8), 16);
      nknValues = new RawSETofNKNDetails(nknValues_value);
    }
    RawSETofStatePart stateAffected = null;
    if(RawXkbSelectEventsRequest.isDetailPresent(detailsMask, XkbMinorEventCode.XkbStateNotify)) {
      final int stateAffected_value = decoder.decodeCARD16(clientCache.requestCache.getShortCache("RawXkbSelectEventsRequest.stateAffected.value", 8), 16);
      stateAffected = new RawSETofStatePart(stateAffected_value);
    }
    RawSETofStatePart stateValues = null;
    if(RawXkbSelectEventsRequest.isDetailPresent(detailsMask, XkbMinorEventCode.XkbStateNotify)) {
      final int stateValues_value = decoder.decodeCARD16(clientCache.requestCache.getShortCache("RawXkbSelectEventsRequest.stateValues.value", 8), 16);
      stateValues = new RawSETofStatePart(stateValues_value);
    }
    RawSETofControls controlsAffected = null;
    if(RawXkbSelectEventsRequest.isDetailPresent(detailsMask, XkbMinorEventCode.XkbControlsNotify)) {
      // Controls fields use an int cache with width 32, matching the CARD32 encoding on the encode
      // side.
      final int controlsAffected_value = decoder.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawXkbSelectEventsRequest.controlsAffected.value", 8), 32);
      controlsAffected = new RawSETofControls(controlsAffected_value);
    }
    RawSETofControls controlsValues = null;
    if(RawXkbSelectEventsRequest.isDetailPresent(detailsMask, XkbMinorEventCode.XkbControlsNotify)) {
      final int controlsValues_value = decoder.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawXkbSelectEventsRequest.controlsValues.value", 8), 32);
      controlsValues = new RawSETofControls(controlsValues_value);
    }
    RawSETofNameDetail16 namesAffected = null;
    if(RawXkbSelectEventsRequest.isDetailPresent(detailsMask, XkbMinorEventCode.XkbNamesNotify)) {
      final int namesAffected_value = decoder.decodeCARD16(clientCache.requestCache.getShortCache("RawXkbSelectEventsRequest.namesAffected.value", 8), 16);
      namesAffected = new RawSETofNameDetail16(namesAffected_value);
    }
    RawSETofNameDetail16 namesValues = null;
    if(RawXkbSelectEventsRequest.isDetailPresent(detailsMask, XkbMinorEventCode.XkbNamesNotify)) {
      final int namesValues_value = decoder.decodeCARD16(clientCache.requestCache.getShortCache("RawXkbSelectEventsRequest.namesValues.value", 8), 16);
      namesValues = new RawSETofNameDetail16(namesValues_value);
    }
    RawSETofBellDetail bellAffected = null;
    if(RawXkbSelectEventsRequest.isDetailPresent(detailsMask, XkbMinorEventCode.XkbBellNotify)) {
      // Bell fields use a byte cache with width 8. The cache type and width must match
      // encodeCARD8asByte exactly.
      final byte bellAffected_value = decoder.decodeCARD8asByte(clientCache.requestCache.getByteCache("RawXkbSelectEventsRequest.bellAffected.value", 8), 8);
      bellAffected = new RawSETofBellDetail(bellAffected_value);
    }
    RawSETofBellDetail bellValues = null;
    if(RawXkbSelectEventsRequest.isDetailPresent(detailsMask, XkbMinorEventCode.XkbBellNotify)) {
      final byte bellValues_value = decoder.decodeCARD8asByte(clientCache.requestCache.getByteCache("RawXkbSelectEventsRequest.bellValues.value", 8), 8);
      bellValues = new RawSETofBellDetail(bellValues_value);
    }
    RawSETofAXNDetail axnAffected = null;
    if(RawXkbSelectEventsRequest.isDetailPresent(detailsMask, XkbMinorEventCode.XkbAccessXNotify)) {
      final int axnAffected_value = decoder.decodeCARD16(clientCache.requestCache.getShortCache("RawXkbSelectEventsRequest.axnAffected.value", 8), 16);
      axnAffected = new RawSETofAXNDetail(axnAffected_value);
    }
    RawSETofAXNDetail axnValues = null;
    if(RawXkbSelectEventsRequest.isDetailPresent(detailsMask, XkbMinorEventCode.XkbAccessXNotify)) {
      final int axnValues_value = decoder.decodeCARD16(clientCache.requestCache.getShortCache("RawXkbSelectEventsRequest.axnValues.value", 8), 16);
      axnValues = new RawSETofAXNDetail(axnValues_value);
    }
    // The client index comes from the client cache, not from a parameter. No padding is consumed,
    // because encode never writes any.
    RawXkbSelectEventsRequest rawRequest = new RawXkbSelectEventsRequest(clientCache.index, request_sequence_number, deviceSpec, affectWhich, clear, selectAll, affectMap, map, detailsMask, nknAffected, nknValues, stateAffected, stateValues, controlsAffected, controlsValues, namesAffected, namesValues, bellAffected, bellValues, axnAffected, axnValues);
    return new XkbSelectEventsRequestEnvelope(rawRequest);
  }

  /**
   * Writes the compressed form in the order decode reads it, updating the same named caches. The
   * detailsMask itself is not sent. Decode rebuilds it from affectWhich, clear and selectAll, so
   * the stored mask must match that derivation, or the two sides will disagree on which optional
   * fields follow.
   */
  public static void encode(final RawXkbSelectEventsRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCacheData, final XEncodeBuffer encoder) {
    // The first six fixed fields are written in wire order before any optional field, because
    // decode needs them to rebuild the mask.
    encoder.encodeCARD16(request.deviceSpec.value);
    encoder.encodeCARD16(request.affectWhich.value, clientCache.requestCache.getShortCache("RawXkbSelectEventsRequest.affectWhich.value", 8), 16);
    encoder.encodeCARD16(request.clear.value, clientCache.requestCache.getShortCache("RawXkbSelectEventsRequest.clear.value", 8), 16);
    encoder.encodeCARD16(request.selectAll.value, clientCache.requestCache.getShortCache("RawXkbSelectEventsRequest.selectAll.value", 8), 16);
    // affectMap and map go out without a cache, mirroring decodeCARD16asShort in decode.
    encoder.encodeCARD16asShort(request.affectMap.value);
    encoder.encodeCARD16asShort(request.map.value);
    // Each optional pair is included only when its detail is in the mask. The same non-null
    // precondition as writeBody applies to the fields that are included.
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbNewKeyboardNotify)) {
      encoder.encodeCARD16(request.nknAffected.value, clientCache.requestCache.getShortCache("RawXkbSelectEventsRequest.nknAffected.value", 8), 16);
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbNewKeyboardNotify)) {
      encoder.encodeCARD16(request.nknValues.value, clientCache.requestCache.getShortCache("RawXkbSelectEventsRequest.nknValues.value", 8), 16);
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbStateNotify)) {
      encoder.encodeCARD16(request.stateAffected.value, clientCache.requestCache.getShortCache("RawXkbSelectEventsRequest.stateAffected.value", 8), 16);
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbStateNotify)) {
      encoder.encodeCARD16(request.stateValues.value, clientCache.requestCache.getShortCache("RawXkbSelectEventsRequest.stateValues.value", 8), 16);
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbControlsNotify)) {
      encoder.encodeCARD32asInt(request.controlsAffected.value, clientCache.requestCache.getIntCache("RawXkbSelectEventsRequest.controlsAffected.value", 8), 32);
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbControlsNotify)) {
      encoder.encodeCARD32asInt(request.controlsValues.value, clientCache.requestCache.getIntCache("RawXkbSelectEventsRequest.controlsValues.value", 8), 32);
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbNamesNotify)) {
      encoder.encodeCARD16(request.namesAffected.value, clientCache.requestCache.getShortCache("RawXkbSelectEventsRequest.namesAffected.value", 8), 16);
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbNamesNotify)) {
      encoder.encodeCARD16(request.namesValues.value, clientCache.requestCache.getShortCache("RawXkbSelectEventsRequest.namesValues.value", 8), 16);
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbBellNotify)) {
      encoder.encodeCARD8asByte(request.bellAffected.value, clientCache.requestCache.getByteCache("RawXkbSelectEventsRequest.bellAffected.value", 8), 8);
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbBellNotify)) {
      encoder.encodeCARD8asByte(request.bellValues.value, clientCache.requestCache.getByteCache("RawXkbSelectEventsRequest.bellValues.value", 8), 8);
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbAccessXNotify)) {
      encoder.encodeCARD16(request.axnAffected.value, clientCache.requestCache.getShortCache("RawXkbSelectEventsRequest.axnAffected.value", 8), 16);
    }
    if(RawXkbSelectEventsRequest.isDetailPresent(request.detailsMask, XkbMinorEventCode.XkbAccessXNotify)) {
      encoder.encodeCARD16(request.axnValues.value, clientCache.requestCache.getShortCache("RawXkbSelectEventsRequest.axnValues.value", 8), 16);
    }
  }

  /**
   * Wraps an already built raw request; the envelope holds it through the superclass.
   */
  public XkbSelectEventsRequestEnvelope(RawXkbSelectEventsRequest request) { super(request); }

  /**
   * Size of the wrapped request, computed from its stored detailsMask.
   */
  public int getSize() { return getSize(this.request); }

  /**
   * Reserves exactly the body length from the output buffer and fills it. A getSize result that
   * disagrees with the bytes written would leave the reserved area short or over-filled.
   */
  public void writeBody(final OutputBuffer<XByteBuffer> b) {
    // getSize counts 4 bytes that this method does not write, so they are subtracted before
    // reserving space for the body alone.
    int length = getSize(this.request) - 4 ;
    XByteBuffer body = b.need(length);
    writeBody(this.request, body);
  }

  /**
   * Compresses the wrapped request against the client's shared caches; ordering rules are those of
   * the static encode.
   */
  public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCacheData, final XEncodeBuffer encoder) {
    encode(this.request, clientCache, requestCacheData, encoder);
  }

}
