/*
 * Converts one keyboard-extension compatibility-map reply between its wire bytes, an in-memory
 * RawXkbGetCompatMapReply and a compressed stream. The static factory is keyed by the X_KEYBOARD
 * major and XkbGetCompatMap minor codes and forwards to the static readBody, decode and create
 * methods, each of which wraps its result in an envelope. The instance methods go back the other
 * way through the static getSize, writeBody and encode methods. readBody and writeBody follow the
 * raw layout, padding included, while decode and encode carry the same fields in the same order
 * without padding.
 */
package com.meldavex.rx.xprotocol.envelope.reply.xkeyboard;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawKEY_SYM;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawMOD_DEF;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSETofGroup;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawSYM_INTERPRET_MATCH;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawV_MOD_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.RawXKBSymInterpret;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBAction;
import com.meldavex.rx.xserver.clientconnector.datatypes.xkeyboard.XKBCompatMap;
import com.meldavex.rx.xserver.clientconnector.reply.xkeyboard.RawXkbGetCompatMapReply;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

public final class XkbGetCompatMapReplyEnvelope extends XReplyEnvelope<RawXkbGetCompatMapReply> {

  /**
   * Shared, stateless factory that only forwards to the static methods below, passing serverIndex
   * through so the envelope remembers its server.
   */
  public final static IReplyFactory<RawXkbGetCompatMapReply> factory = new IReplyFactory<RawXkbGetCompatMapReply>() {
    public OpCode getMajorOpCode() {
      return OpCode.X_KEYBOARD;
    }

    @Override
    public Enum getMinorOpCode() {
      return XKeyboardOpCode.XkbGetCompatMap;
    }

    // Wraps an already built reply without reading any bytes.
    public XkbGetCompatMapReplyEnvelope create(int serverIndex, RawXkbGetCompatMapReply reply) {
      return new XkbGetCompatMapReplyEnvelope(reply, serverIndex);
    }

    // The generic reply header has already been consumed, so byteBuffer is positioned at the first
    // body byte after it.
    public XkbGetCompatMapReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer byteBuffer) {
      return XkbGetCompatMapReplyEnvelope.readBody(serverIndex, clientIndex, detail, sequenceNumber, length, byteBuffer);
    }

    // decodeBuffer must be positioned where a matching encode call started writing.
    public XkbGetCompatMapReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
      return XkbGetCompatMapReplyEnvelope.decode(serverIndex, requestCache, clientCache, decodeBuffer);
    }
  };

  /**
   * Bytes needed for the whole reply, header included; for example, 2 symInterprets and 3 kbMods
   * give 32 + 32 + 12 = 76.
   */
  public static int getSize(RawXkbGetCompatMapReply response) {
    // The fixed part totals 32 bytes; minus the 8 that writeBody subtracts, that leaves 24, which
    // is exactly the 1 + 1 + 2 + 2 + 2 + 16 bytes writeBody puts before the records.
    int size = 4;
    size += 28; // Rest of the fixed-length part of the reply.
    size += 16 * response.compatMap.symInterprets.length; // 16 for each element of symInterprets.
    size += 4 * response.compatMap.kbMods.length; // 4 bytes for each element in kbMods.
    return size;
  }

  /**
   * Builds a reply locally from a compat map instead of from received bytes.
   */
  public static XkbGetCompatMapReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, byte deviceID, XKBCompatMap compatMap) {
    RawXkbGetCompatMapReply reply = new RawXkbGetCompatMapReply(clientIndex, sequenceNumber, deviceID, compatMap);
    return new XkbGetCompatMapReplyEnvelope(reply, serverIndex);
  }

  /**
   * Reads the body in the order groups, pad, firstSI, nSI, totalSI, 16 pad bytes, nSI interpret
   * records and then one modifier definition per set bit of groups.
   */
  public static XkbGetCompatMapReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer byteBuffer) {
    // The header's detail byte carries the device ID, so it is not read from the body.
    byte deviceID = detail;
    RawSETofGroup groups = new RawSETofGroup(byteBuffer.getCARD8asInt());
    // Skipping the pad keeps the following CARD16 fields aligned with what writeBody emits.
    byteBuffer.skipPAD8(1);
    int firstSI = byteBuffer.getCARD16();
    int nSI = byteBuffer.getCARD16();
    int totalSI = byteBuffer.getCARD16();
    byteBuffer.skipPAD8(16);

    // The record count comes from nSI, not from totalSI or firstSI, so an nSI of 0 yields an empty
    // array and consumes no bytes.
    RawXKBSymInterpret[] symInterprets = new RawXKBSymInterpret[nSI];
    for(int i=0; i<symInterprets.length; i++) {
      RawKEY_SYM sym = new RawKEY_SYM(byteBuffer.getCARD32asInt());
      RawKEY_MASK mods = new RawKEY_MASK(byteBuffer.getCARD8asByte());
      RawSYM_INTERPRET_MATCH match = new RawSYM_INTERPRET_MATCH(byteBuffer.getCARD8asInt());
      int virtualMod = byteBuffer.getCARD8asInt();
      int flags = byteBuffer.getCARD8asInt();
      // Eight single bytes form the action: a type byte followed by seven data bytes, making each
      // record 4 + 4 + 8 = 16 bytes.
      XKBAction action = new XKBAction(
        byteBuffer.getCARD8asInt(), byteBuffer.getCARD8asInt(), byteBuffer.getCARD8asInt(), byteBuffer.getCARD8asInt(),
        byteBuffer.getCARD8asInt(), byteBuffer.getCARD8asInt(), byteBuffer.getCARD8asInt(), byteBuffer.getCARD8asInt()
      );
      symInterprets[i] = new RawXKBSymInterpret(sym, mods, match, virtualMod, flags, action);
    }

    // One entry per set group bit; groups 0b00000101 gives 2 entries, and since groups comes from
    // a CARD8 the count is at most 8.
    RawMOD_DEF[] kbMods = new RawMOD_DEF[Integer.bitCount(groups.value)];
    // Seven or eight entries are read with one bulk get into an array and decoded by hand; fewer
    // go through per-field getters. Both paths consume 4 bytes per entry.
    if (kbMods.length >= 7) {
      int index = 0;
      byte[] bytes = new byte[kbMods.length*4];
      byteBuffer.get(bytes);
      // Bulk bytes bypass the buffer's own byte-order handling, so the 16-bit virtual mask must be
      // assembled to match the buffer's order.
      if (byteBuffer.order() == ByteOrder.LITTLE_ENDIAN) {
        for (int i = 0; i < kbMods.length; i++) {
          RawKEY_MASK mask = new RawKEY_MASK(bytes[index++]);
          RawKEY_MASK realMods = new RawKEY_MASK(bytes[index++]);
          // Little-endian puts the low byte first: bytes 0x34 then 0x12 give 0x1234.
          RawV_MOD_MASK virtualMods = new RawV_MOD_MASK((bytes[index++] & 0xFF) | ((bytes[index++] & 0xFF) << 8));
          kbMods[i] = new RawMOD_DEF(mask, realMods, virtualMods);
        }
      }
      else {
        for (int i = 0; i < kbMods.length; i++) {
          RawKEY_MASK mask = new RawKEY_MASK(bytes[index++]);
          RawKEY_MASK realMods = new RawKEY_MASK(bytes[index++]);
          // Big-endian puts the high byte first: bytes 0x12 then 0x34 give 0x1234.
          RawV_MOD_MASK virtualMods = new RawV_MOD_MASK(((bytes[index++] & 0xFF) << 8) | (bytes[index++] & 0xFF));
          kbMods[i] = new RawMOD_DEF(mask, realMods, virtualMods);
        }
      }
    }
    else {
      for(int i=0; i<kbMods.length; i++) {
        RawKEY_MASK mask = new RawKEY_MASK(byteBuffer.getCARD8asByte());
        RawKEY_MASK realMods = new RawKEY_MASK(byteBuffer.getCARD8asByte());
        RawV_MOD_MASK virtualMods = new RawV_MOD_MASK(byteBuffer.getCARD16());
        kbMods[i] = new RawMOD_DEF(mask, realMods, virtualMods);
      }
    }

    // The compat map keeps all three counters as received, alongside the arrays they sized.
    XKBCompatMap compatMap = new XKBCompatMap(groups, firstSI, nSI, totalSI, symInterprets, kbMods);
    RawXkbGetCompatMapReply reply = new RawXkbGetCompatMapReply(clientIndex, sequenceNumber, deviceID, compatMap);
    return new XkbGetCompatMapReplyEnvelope(reply, serverIndex);
  }

  /**
   * Writes exactly the body layout readBody expects, so any change must be mirrored there and in
   * getSize.
   */
  public static void writeBody(RawXkbGetCompatMapReply response, XByteBuffer byteBuffer) {
    byteBuffer.putCARD8asInt(response.compatMap.groups.value);
    byteBuffer.putPAD8(1);
    byteBuffer.putCARD16(response.compatMap.firstSI);
    byteBuffer.putCARD16(response.compatMap.nSI);
    byteBuffer.putCARD16(response.compatMap.totalSI);
    byteBuffer.putPAD8(16);

    // The loop runs over the array length, not nSI, so the array and nSI must agree for readBody
    // to read back the same records.
    for(int i=0; i<response.compatMap.symInterprets.length; i++ ) {
      byteBuffer.putCARD32asInt(response.compatMap.symInterprets[i].sym.keysym);
      byteBuffer.putCARD8asByte(response.compatMap.symInterprets[i].mods.value);
      byteBuffer.putCARD8asInt(response.compatMap.symInterprets[i].match.value);
      byteBuffer.putCARD8asInt(response.compatMap.symInterprets[i].virtualMod);
      byteBuffer.putCARD8asInt(response.compatMap.symInterprets[i].flags);
      byteBuffer.putCARD8asInt(response.compatMap.symInterprets[i].action.type);
      byteBuffer.putCARD8asInt(response.compatMap.symInterprets[i].action.data1);
      byteBuffer.putCARD8asInt(response.compatMap.symInterprets[i].action.data2);
      byteBuffer.putCARD8asInt(response.compatMap.symInterprets[i].action.data3);
      byteBuffer.putCARD8asInt(response.compatMap.symInterprets[i].action.data4);
      byteBuffer.putCARD8asInt(response.compatMap.symInterprets[i].action.data5);
      byteBuffer.putCARD8asInt(response.compatMap.symInterprets[i].action.data6);
      byteBuffer.putCARD8asInt(response.compatMap.symInterprets[i].action.data7);
    }

    // Mirrors the bulk threshold in readBody, building all 4-byte entries in a local array and
    // then issuing a single put.
    if (response.compatMap.kbMods.length >= 7) {
      int index = 0;
      byte[] bytes = new byte[response.compatMap.kbMods.length * 4];
      if (byteBuffer.order() == ByteOrder.LITTLE_ENDIAN) {
        for (int i = 0; i < response.compatMap.kbMods.length; i++) {
          bytes[index++] = response.compatMap.kbMods[i].mask.value;
          bytes[index++] = response.compatMap.kbMods[i].realMods.value;
          // The cast keeps only the low 8 bits; the next line shifts the high 8 bits down, so
          // 0x1234 becomes 0x34 then 0x12.
          bytes[index++] = (byte)response.compatMap.kbMods[i].virtualMods.value;
          bytes[index++] = (byte)(response.compatMap.kbMods[i].virtualMods.value >> 8);
        }
      }
      else {
        for (int i = 0; i < response.compatMap.kbMods.length; i++) {
          bytes[index++] = response.compatMap.kbMods[i].mask.value;
          bytes[index++] = response.compatMap.kbMods[i].realMods.value;
          // Big-endian order emits the high byte first, so 0x1234 becomes 0x12 then 0x34.
          bytes[index++] = (byte)(response.compatMap.kbMods[i].virtualMods.value >> 8);
          bytes[index++] = (byte)response.compatMap.kbMods[i].virtualMods.value;
        }
      }
      byteBuffer.put(bytes);
    }
    else {
      // The per-field path lets putCARD16 apply the buffer's own byte order.
      for (int i = 0; i < response.compatMap.kbMods.length; i++) {
        byteBuffer.putCARD8asByte(response.compatMap.kbMods[i].mask.value);
        byteBuffer.putCARD8asByte(response.compatMap.kbMods[i].realMods.value);
        byteBuffer.putCARD16(response.compatMap.kbMods[i].virtualMods.value);
      }
    }
  }

  /**
   * Reads fields in exactly the order encode writes them, with no padding. Client index and
   * sequence number are not in the stream; they come from the caller's per-client and per-request
   * state.
   */
  public static XkbGetCompatMapReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer) {
    // Unlike readBody, the device ID is part of the compressed stream, because there is no header
    // detail byte to take it from.
    byte deviceID = decodeBuffer.decodeCARD8asByte();
    // The groups value goes through an 8-bit byte cache looked up by name in the client's response
    // cache. encode must use the same key and width so that both sides' caches evolve identically.
    RawSETofGroup groups = new RawSETofGroup(decodeBuffer.decodeCARD8asInt(clientCache.responseCache.getByteCache("RawXkbGetCompatMapReply.compatMap.groups.value", 8), 8));
    int firstSI = decodeBuffer.decodeCARD16();
    int nSI = decodeBuffer.decodeCARD16();
    int totalSI = decodeBuffer.decodeCARD16();

    RawXKBSymInterpret[] symInterprets = new RawXKBSymInterpret[nSI];
    for(int i=0; i<symInterprets.length; i++) {
      RawKEY_SYM sym = new RawKEY_SYM(decodeBuffer.decodeCARD32asInt());
      RawKEY_MASK mods = new RawKEY_MASK(decodeBuffer.decodeCARD8asByte());
      RawSYM_INTERPRET_MATCH match = new RawSYM_INTERPRET_MATCH(decodeBuffer.decodeCARD8asInt());
      int virtualMod = decodeBuffer.decodeCARD8asInt();
      int flags = decodeBuffer.decodeCARD8asInt();
      XKBAction action = new XKBAction(
        decodeBuffer.decodeCARD8asInt(), decodeBuffer.decodeCARD8asInt(), decodeBuffer.decodeCARD8asInt(), decodeBuffer.decodeCARD8asInt(),
        decodeBuffer.decodeCARD8asInt(), decodeBuffer.decodeCARD8asInt(), decodeBuffer.decodeCARD8asInt(), decodeBuffer.decodeCARD8asInt()
      );
      symInterprets[i] = new RawXKBSymInterpret(sym, mods, match, virtualMod, flags, action);
    }

    // The count is again derived from the decoded groups bits, so no length is carried in the
    // stream.
    RawMOD_DEF[] kbMods = new RawMOD_DEF[Integer.bitCount(groups.value)];
    for(int i=0; i<kbMods.length; i++) {
      RawKEY_MASK mask = new RawKEY_MASK(decodeBuffer.decodeCARD8asByte());
      RawKEY_MASK realMods = new RawKEY_MASK(decodeBuffer.decodeCARD8asByte());
      RawV_MOD_MASK virtualMods = new RawV_MOD_MASK(decodeBuffer.decodeCARD16());
      kbMods[i] = new RawMOD_DEF(mask, realMods, virtualMods);
    }

    XKBCompatMap compatMap = new XKBCompatMap(groups, firstSI, nSI, totalSI, symInterprets, kbMods);
    RawXkbGetCompatMapReply reply = new RawXkbGetCompatMapReply(clientCache.index, requestCache.sequenceNumber, deviceID, compatMap);
    return new XkbGetCompatMapReplyEnvelope(reply, serverIndex);
  }

  /**
   * Writes the reply in decode's field order; reordering, adding or dropping a field on one side
   * only would desynchronise every later value in the stream.
   */
  public static void encode(RawXkbGetCompatMapReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer encodeBuffer) {
    encodeBuffer.encodeCARD8asByte(response.deviceID);
    encodeBuffer.encodeCARD8asInt(response.compatMap.groups.value, clientCache.responseCache.getByteCache("RawXkbGetCompatMapReply.compatMap.groups.value", 8), 8);
    encodeBuffer.encodeCARD16(response.compatMap.firstSI);
    encodeBuffer.encodeCARD16(response.compatMap.nSI);
    encodeBuffer.encodeCARD16(response.compatMap.totalSI);

    for(int i=0; i<response.compatMap.symInterprets.length; i++ ) {
      encodeBuffer.encodeCARD32asInt(response.compatMap.symInterprets[i].sym.keysym);
      encodeBuffer.encodeCARD8asByte(response.compatMap.symInterprets[i].mods.value);
      encodeBuffer.encodeCARD8asInt(response.compatMap.symInterprets[i].match.value);
      encodeBuffer.encodeCARD8asInt(response.compatMap.symInterprets[i].virtualMod);
      encodeBuffer.encodeCARD8asInt(response.compatMap.symInterprets[i].flags);
      encodeBuffer.encodeCARD8asInt(response.compatMap.symInterprets[i].action.type);
      encodeBuffer.encodeCARD8asInt(response.compatMap.symInterprets[i].action.data1);
      encodeBuffer.encodeCARD8asInt(response.compatMap.symInterprets[i].action.data2);
      encodeBuffer.encodeCARD8asInt(response.compatMap.symInterprets[i].action.data3);
      encodeBuffer.encodeCARD8asInt(response.compatMap.symInterprets[i].action.data4);
      encodeBuffer.encodeCARD8asInt(response.compatMap.symInterprets[i].action.data5);
      encodeBuffer.encodeCARD8asInt(response.compatMap.symInterprets[i].action.data6);
      encodeBuffer.encodeCARD8asInt(response.compatMap.symInterprets[i].action.data7);
    }

    // The entries are written without a count, since decode rebuilds the count from bitCount of
    // the groups value sent above.
    for(int i=0; i<response.compatMap.kbMods.length; i++) {
      encodeBuffer.encodeCARD8asByte(response.compatMap.kbMods[i].mask.value);
      encodeBuffer.encodeCARD8asByte(response.compatMap.kbMods[i].realMods.value);
      encodeBuffer.encodeCARD16(response.compatMap.kbMods[i].virtualMods.value);
    }
  }

  /**
   * The superclass stores the reply as response, which the instance methods below read.
   */
  public XkbGetCompatMapReplyEnvelope(RawXkbGetCompatMapReply reply, int serverIndex) {
    super(reply, serverIndex);
  }

  public int getSize() {
    return XkbGetCompatMapReplyEnvelope.getSize(response);
  }

  public void writeBody(OutputBuffer<XByteBuffer> bufferOutput) {
    // For example, 76 total bytes means 68 are requested here, which matches the body bytes
    // writeBody puts.
    XByteBuffer byteBuffer = bufferOutput.need(getSize()-8); // Subtract 8 for the cost of the generic reply header.
    XkbGetCompatMapReplyEnvelope.writeBody(response, byteBuffer);
  }

  /**
   * Forwards to the static encode with this envelope's stored reply.
   */
  public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer encodeBuffer) {
    XkbGetCompatMapReplyEnvelope.encode(response, requestCache, clientCache, encodeBuffer);
  }
}
