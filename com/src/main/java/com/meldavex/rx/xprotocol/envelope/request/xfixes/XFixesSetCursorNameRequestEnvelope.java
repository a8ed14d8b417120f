/*
 * Converts an XFixes SetCursorName request, which carries a cursor XID and a name string with its
 * byte count, between several forms. readBody and writeBody handle the raw X wire body, and encode
 * and decode handle the compressed stream. translate gives a playback copy with the cursor
 * remapped, and create builds an envelope from plain values. Unlike fixed-size requests, the
 * length comes from getSize, which grows with the name. The compressed stream holds a width flag,
 * the cursor through the client's cursor cache, the byte count, then the string, and decode relies
 * on the count arriving before the string.
 */
package com.meldavex.rx.xprotocol.envelope.request.xfixes;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSetCursorNameRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XFixesSetCursorNameRequestEnvelope extends XRequestEnvelope<RawXFixesSetCursorNameRequest>
{

  /**
   * Handler for this request: it reports that the request has a sequence number and is not
   * synchronous, and it hands readBody the request length as well as the buffer.
   */
  public static final IRequestFactory<RawXFixesSetCursorNameRequest> factory =
      new IRequestFactory<RawXFixesSetCursorNameRequest>()
      {
        @Override
        public OpCode getMajorOpCode()
        {
          return OpCode.XFIXES;
        }

        @Override
        public Enum<?> getMinorOpCode()
        {
          return XFixesOpCode.XFixesSetCursorName;
        }

        @Override
        public boolean hasSequenceNumber()
        {
          return true;
        }

        @Override
        public boolean isSynchronous()
        {
          return false;
        }

        @Override
        public XFixesSetCursorNameRequestEnvelope create(RawXFixesSetCursorNameRequest request)
        {
          return new XFixesSetCursorNameRequestEnvelope(request);
        }

        @Override
        public XFixesSetCursorNameRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data,
            int requestLength, XByteBuffer buffer) throws ErrorException
        {
          return XFixesSetCursorNameRequestEnvelope.readBody(clientIndex, sequenceNumber, requestLength, buffer);
        }

        @Override
        public XFixesSetCursorNameRequestEnvelope decode(long sequenceNumber,
            SequenceNumberQueueEntry sequenceNumberQueueEntry, ForwarderClientState forwarderClientState,
            XDecodeBuffer buffer)
        {
          return XFixesSetCursorNameRequestEnvelope.decode(sequenceNumber, sequenceNumberQueueEntry,
              forwarderClientState, buffer);
        }

        @Override
        public RawXFixesSetCursorNameRequest translate(RawXFixesSetCursorNameRequest request, ITranslator translator)
        {
          // Only the cursor XID is remapped. nbytes and the name are copied unchanged, and the
          // client index and sequence number come from the translator.
          int cursorValue = translator.translateXID(request.cursor.xid);
          RawCURSOR cursor = new RawCURSOR(cursorValue);

          return new RawXFixesSetCursorNameRequest(translator.getClientIndex(), translator.getSequenceNumber(), cursor,
              request.nbytes, request.name);

        }
      };

  /**
   * The fixed part is 12 bytes: the 4-byte header, the 4-byte cursor XID, the 2-byte nbytes and 2
   * pad bytes. The name's length and the padding XByteBuffer.pad returns for that length are added
   * on top. The size follows name.length(), not the nbytes field.
   */
  public static int getSize(RawXFixesSetCursorNameRequest request)
  {
    int size = 12;
    size += request.name.length(); /* string */

    size += XByteBuffer.pad(request.name.length());

    return size;
  }

  public static XFixesSetCursorNameRequestEnvelope create(int clientIndex, long sequenceNumber, RawCURSOR cursor,
      int nbytes, String name)
  {
    RawXFixesSetCursorNameRequest request =
        new RawXFixesSetCursorNameRequest(clientIndex, sequenceNumber, cursor, nbytes, name);
    return new XFixesSetCursorNameRequestEnvelope(request);
  }

  public static XFixesSetCursorNameRequestEnvelope readBody(int clientIndex, long sequenceNumber, int requestLength,
      XByteBuffer buffer) throws ErrorException
  {

    // The body layout is the cursor XID (CARD32), the name length nbytes (CARD16), two pad bytes,
    // then the name. writeBody emits the same layout.
    final int cursorXid = buffer.getCARD32asInt();
    RawCURSOR cursor = new RawCURSOR(cursorXid);

    int nbytes = buffer.getCARD16();

    buffer.skipPAD8(2);
    // The nbytes value read above decides how many bytes of name are taken.
    String name = buffer.getSTRING8(nbytes, true);

    RawXFixesSetCursorNameRequest request =
        new RawXFixesSetCursorNameRequest(clientIndex, sequenceNumber, cursor, nbytes, name);
    return new XFixesSetCursorNameRequestEnvelope(request);
  }

  public static void writeBody(RawXFixesSetCursorNameRequest request, XByteBuffer buffer)
  {
    buffer.putCARD32asInt(request.cursor.xid);
    buffer.putCARD16(request.nbytes);
    buffer.putPAD8(2);
    buffer.putSTRING8(request.name, true);
  }

  public static XFixesSetCursorNameRequestEnvelope decode(long sequenceNumber,
      SequenceNumberQueueEntry sequenceNumberQueueEntry, ForwarderClientState forwarderClientState,
      XDecodeBuffer buffer)
  {

    int cursorValue;

    // The flag bit written by encode picks the width: 1 means all 32 bits, and 0 means 29 bits.
    // Both branches use cursorCache, not the window cache.
    if (buffer.readLowOrderNBits(1) == 1)
    {
      cursorValue = buffer.decodeCARD32asInt(forwarderClientState.requestCache.cursorCache, 32);
    }
    else
    {
      cursorValue = buffer.decodeCARD32asInt(forwarderClientState.requestCache.cursorCache, 29);
    }

    RawCURSOR cursor = new RawCURSOR(cursorValue);

    // The count is decoded before the string because decodeString needs it to know how much to
    // read, and encode writes nbytes ahead of the name for the same reason.
    int nbytes = buffer.decodeCARD16();
    String name = buffer.decodeString(nbytes);

    RawXFixesSetCursorNameRequest request =
        new RawXFixesSetCursorNameRequest(forwarderClientState.index, sequenceNumber, cursor, nbytes, name);
    return new XFixesSetCursorNameRequestEnvelope(request);
  }

  public static void encode(RawXFixesSetCursorNameRequest request, ForwarderClientState forwarderClientState,
      SequenceNumberQueueEntry sequenceNumberQueueEntry, XEncodeBuffer buffer)
  {

    // The mask 0xE0000000 tests the top three bits. For example, 0x00400001 fits in 29 bits with
    // flag 0, while 0xE0000001 needs flag 1 and 32 bits.
    if ((request.cursor.xid & 0xE0000000) != 0)
    {
      buffer.writeLowOrderNBits(1, 1);
      buffer.encodeCARD32asInt(request.cursor.xid, forwarderClientState.requestCache.cursorCache, 32);
    }
    else
    {
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(request.cursor.xid, forwarderClientState.requestCache.cursorCache, 29);
    }

    buffer.encodeCARD16(request.nbytes);
    // The name is coded without a cache, and decode gets its length from the nbytes value written
    // just before.
    buffer.encodeString(request.name);
  }

  public XFixesSetCursorNameRequestEnvelope(RawXFixesSetCursorNameRequest request)
  {
    super(request);
  }

  @Override
  public int getSize()
  {
    return getSize(request);
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output)
  {
    // getSize includes the 4-byte header, which this method does not write, so only the rest is
    // reserved. For a 4-character name this is 12 + 4 + pad(4) - 4 bytes.
    int dataLength = getSize(request) - 4;
    XByteBuffer buffer = output.need(dataLength);
    writeBody(request, buffer);
  }

  @Override
  public void encode(ForwarderClientState clientState, SequenceNumberQueueEntry sequenceNumberQueueEntry,
      XEncodeBuffer buffer)
  {
    encode(request, clientState, sequenceNumberQueueEntry, buffer);
  }

}
