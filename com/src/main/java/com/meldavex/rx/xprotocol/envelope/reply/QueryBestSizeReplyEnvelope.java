/*
 * Converts the X11 QueryBestSize reply between three forms: its fixed 32-byte wire form, a
 * RawQueryBestSizeReply, and the compressed stream. The static factory sends raw reads to readBody
 * and compressed reads to decode. The instance writeBody and encode hand the wrapped response to
 * the matching static writers. readBody and writeBody cover only the 24 bytes after the 8-byte
 * reply header. decode and encode must step through the same two caches in the same order to stay
 * in step.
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
import com.meldavex.rx.xserver.clientconnector.reply.RawQueryBestSizeReply;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class QueryBestSizeReplyEnvelope extends XReplyEnvelope<RawQueryBestSizeReply> {

  // Factory to generate the reply envelope
  public static final IReplyFactory<RawQueryBestSizeReply> factory
    = new IReplyFactory<RawQueryBestSizeReply>() {
    public OpCode getMajorOpCode() {
      // Only the major opcode identifies this reply, and as a core request it has no minor opcode,
      // so null is returned.
      return OpCode.QUERY_BEST_SIZE;
    }

    public Enum getMinorOpCode() {
      return null;
    }

    public QueryBestSizeReplyEnvelope create(int defaultServerIndex, RawQueryBestSizeReply requestData) {
      return new QueryBestSizeReplyEnvelope(requestData, defaultServerIndex);
    }

    public QueryBestSizeReplyEnvelope readBody(int defaultServerIndex, int clientIndex, byte detail, long sequenceNumber,
        int length, XByteBuffer data) {
      // The detail byte and length word are dropped because the body has a fixed layout and
      // readBody needs neither.
      return QueryBestSizeReplyEnvelope.readBody(defaultServerIndex, clientIndex, sequenceNumber, data);
    }

    public QueryBestSizeReplyEnvelope decode(int defaultServerIndex, SequenceNumberQueueEntry sequenceCache,
        ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
      return QueryBestSizeReplyEnvelope.decode(defaultServerIndex, sequenceCache, clientCache, buffer);
    }
  };

  public static QueryBestSizeReplyEnvelope create(int defaultServerIndex, int clientIndex, long sequenceNumber,
      int width, int height)
  {
    RawQueryBestSizeReply response = new RawQueryBestSizeReply(clientIndex, sequenceNumber, width, height);

    return new QueryBestSizeReplyEnvelope(response, defaultServerIndex);
  }

  public static QueryBestSizeReplyEnvelope readBody(int defaultServerIndex, int clientIndex,
      long sequenceNumber, XByteBuffer data)
  {
    // Body layout is width and height as CARD16 (4 bytes) followed by 20 pad bytes, 24 bytes in
    // all, matching the static writeBody below.
    int width = data.getCARD16();
    int height = data.getCARD16();

    data.skipPAD8( 20);

    RawQueryBestSizeReply response = new RawQueryBestSizeReply(clientIndex, sequenceNumber, width, height);

    return new QueryBestSizeReplyEnvelope(response, defaultServerIndex);
  }

  public static void writeBody(RawQueryBestSizeReply item, XByteBuffer data) {
      data.putCARD16(item.width);
      data.putCARD16(item.height);
      data.putPAD8( 20);
  }

  public static QueryBestSizeReplyEnvelope decode(int defaultServerIndex,
      SequenceNumberQueueEntry sequenceCache, ForwarderClientState clientCache, XDecodeBuffer data) {
      // Width and height each use their own cache under a fixed key. encode looks up the same keys
      // with the same arguments in the same order, so renaming a key or swapping the two lines
      // breaks the pairing.
      int width = data.decodeCARD16(clientCache.responseCache.getShortCache("RawQueryBestSizeReply.width", 0, 8), 16, 8);
      int height = data.decodeCARD16(clientCache.responseCache.getShortCache("RawQueryBestSizeReply.height", 0, 8), 16, 8);

      // Client index and sequence number come from the session state, because decode reads only
      // the two size fields from the stream.
      RawQueryBestSizeReply itemData = new RawQueryBestSizeReply(clientCache.index, sequenceCache.sequenceNumber, width, height);

    return new QueryBestSizeReplyEnvelope(itemData, defaultServerIndex);
  }

  public static void encode(RawQueryBestSizeReply item, SequenceNumberQueueEntry sequenceCache,
      ForwarderClientState clientCache, XEncodeBuffer data) {
      data.encodeCARD16(item.width, clientCache.responseCache.getShortCache("RawQueryBestSizeReply.width", 0, 8), 16, 8);
      data.encodeCARD16(item.height, clientCache.responseCache.getShortCache("RawQueryBestSizeReply.height", 0, 8), 16, 8);
  }

  public QueryBestSizeReplyEnvelope(RawQueryBestSizeReply response, int defaultServerIndex) {
    super(response, defaultServerIndex);
  }

  @Override
  public int getSize() {
    // Fixed reply size: the 8-byte header plus the 24-byte body.
    return 32;
  }

  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // Reserves exactly the 24 body bytes, which is getSize() minus the 8-byte header; the header
    // is not written here.
    XByteBuffer itemData = output.need(24);
    writeBody(response, itemData);
  }

  public void encode(SequenceNumberQueueEntry sequenceCache, ForwarderClientState clientCache, XEncodeBuffer data) {
    encode(response, sequenceCache, clientCache, data);
  }
}
