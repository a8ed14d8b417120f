/*
 * Converts the X11 QueryExtension reply between its fixed 32-byte wire form, a
 * RawQueryExtensionReply and the compressed stream. The reply carries four one-byte fields:
 * whether the extension is present, its major opcode, its first event code and its first error
 * code. The factory routes raw reads to readBody and compressed reads to decode, and the instance
 * writeBody and encode forward the wrapped response to the static writers. readBody and writeBody
 * cover only the 24 bytes after the 8-byte reply header, and decode and encode handle the four
 * fields in the same order.
 */
package com.meldavex.rx.xprotocol.envelope.reply;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.RawQueryExtensionReply;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class QueryExtensionReplyEnvelope extends XReplyEnvelope<RawQueryExtensionReply> {

  // Factory to generate the reply envelope
  public static final IReplyFactory<RawQueryExtensionReply> factory
    = new IReplyFactory<RawQueryExtensionReply>() {
    public OpCode getMajorOpCode() {
      return OpCode.QUERY_EXTENSION;
    }

    public Enum getMinorOpCode() {
      // As a core request this reply has no minor opcode, so null is returned.
      return null;
    }

    public QueryExtensionReplyEnvelope create(int defaultServerIndex, RawQueryExtensionReply requestData) {
      return new QueryExtensionReplyEnvelope(requestData, defaultServerIndex);
    }

    public QueryExtensionReplyEnvelope readBody(int defaultServerIndex, int clientIndex, byte detail, long sequenceNumber,
        int length, XByteBuffer data) {
      // Detail and length are not needed because every field sits at a fixed place in the 24-byte
      // body.
      return QueryExtensionReplyEnvelope.readBody(defaultServerIndex, clientIndex, sequenceNumber, data);
    }

    public QueryExtensionReplyEnvelope decode(int defaultServerIndex, SequenceNumberQueueEntry sequenceCache,
        ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
      return QueryExtensionReplyEnvelope.decode(defaultServerIndex, sequenceCache, clientCache, buffer);
    }
  };

  public static QueryExtensionReplyEnvelope create(int defaultServerIndex, int clientIndex, long sequenceNumber,
      int present, int major, int firstEvent, int firstError)
  {
    RawQueryExtensionReply response = new RawQueryExtensionReply(clientIndex, sequenceNumber, present, major, firstEvent, firstError);

    return new QueryExtensionReplyEnvelope(response, defaultServerIndex);
  }

  public static QueryExtensionReplyEnvelope readBody(int defaultServerIndex, int clientIndex,
      long sequenceNumber, XByteBuffer data)
  {
    // Reads four CARD8 fields as unsigned ints from 0 to 255, then skips 20 pad bytes: 4 + 20 = 24
    // bytes.
    int present = data.getCARD8asInt();
    int major = data.getCARD8asInt();
    int firstEvent = data.getCARD8asInt();
    int firstError = data.getCARD8asInt();

    data.skipPAD8( 20);

    RawQueryExtensionReply response = new RawQueryExtensionReply(clientIndex, sequenceNumber, present, major, firstEvent, firstError);

    return new QueryExtensionReplyEnvelope(response, defaultServerIndex);
  }

  public static void writeBody(RawQueryExtensionReply item, XByteBuffer data) {
      data.putCARD8asInt(item.present);
      data.putCARD8asInt(item.major);
      data.putCARD8asInt(item.firstEvent);
      data.putCARD8asInt(item.firstError);
      data.putPAD8( 20);
  }

  public static QueryExtensionReplyEnvelope decode(int defaultServerIndex,
      SequenceNumberQueueEntry sequenceCache, ForwarderClientState clientCache, XDecodeBuffer data) {
      // present is coded as an XBoolean enum value rather than a raw byte, matching encode; the
      // other three fields are plain CARD8.
      int present = data.decodeENUMasInt(XBoolean.class);
      int major = data.decodeCARD8asInt();
      int firstEvent = data.decodeCARD8asInt();
      int firstError = data.decodeCARD8asInt();
      // No cache is used for this reply; the client index and sequence number come from session
      // state, not from the stream.
      RawQueryExtensionReply itemData = new RawQueryExtensionReply(clientCache.index, sequenceCache.sequenceNumber, present, major, firstEvent, firstError);

    return new QueryExtensionReplyEnvelope(itemData, defaultServerIndex);
  }

  public static void encode(RawQueryExtensionReply item, SequenceNumberQueueEntry sequenceCache,
      ForwarderClientState clientCache, XEncodeBuffer data) {
      // The order must match decode: present, major, firstEvent, firstError. Changing one side
      // alone misreads every later field.
      data.encodeENUMasInt(item.present, XBoolean.class);
      data.encodeCARD8asInt(item.major);
      data.encodeCARD8asInt(item.firstEvent);
      data.encodeCARD8asInt(item.firstError);
  }

  public QueryExtensionReplyEnvelope(RawQueryExtensionReply response, int defaultServerIndex) {
    super(response, defaultServerIndex);
  }

  @Override
  public int getSize() {
    // Fixed size: the 8-byte header plus the 24-byte body.
    return 32;
  }

  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // Reserves just the 24-byte body, which the static writeBody fills completely with the 4
    // fields and 20 pad bytes.
    XByteBuffer itemData = output.need(24);
    writeBody(response, itemData);
  }

  public void encode(SequenceNumberQueueEntry sequenceCache, ForwarderClientState clientCache, XEncodeBuffer data) {
    encode(response, sequenceCache, clientCache, data);
  }
}
