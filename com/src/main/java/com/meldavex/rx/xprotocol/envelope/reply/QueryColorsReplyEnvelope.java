/*
 * Converts the X11 QueryColors reply, a count followed by one RGB triple per color, between its
 * wire form, a RawQueryColorsReply and the compressed stream. The factory sends raw reads to
 * readBody and compressed reads to decode. The instance writeBody and encode pass the wrapped
 * response to the static writers, and getSize supplies the variable length that writeBody
 * reserves. readBody and writeBody take a byte-array path for seven or more colors and per-field
 * calls for fewer. FieldSet1 captures the reply's count and colors as a value with equality and
 * hashing.
 */
package com.meldavex.rx.xprotocol.envelope.reply;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.compressor.ResponseFieldSet;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.envelope.XResponseEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRGB;
import com.meldavex.rx.xserver.clientconnector.reply.RawQueryColorsReply;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;
import java.util.Arrays;

public final class QueryColorsReplyEnvelope extends XReplyEnvelope<RawQueryColorsReply> {

  // Factory to generate the reply envelope
  public static final IReplyFactory<RawQueryColorsReply> factory
    = new IReplyFactory<RawQueryColorsReply>() {
    public OpCode getMajorOpCode() {
      return OpCode.QUERY_COLORS;
    }

    public Enum getMinorOpCode() {
      return null;
    }

    public QueryColorsReplyEnvelope create(int defaultServerIndex, RawQueryColorsReply requestData) {
      return new QueryColorsReplyEnvelope(requestData, defaultServerIndex);
    }

    public QueryColorsReplyEnvelope readBody(int defaultServerIndex, int clientIndex, byte detail, long sequenceNumber,
        int length, XByteBuffer data) {
      return QueryColorsReplyEnvelope.readBody(defaultServerIndex, clientIndex, sequenceNumber, length, data);
    }

    public QueryColorsReplyEnvelope decode(int defaultServerIndex, SequenceNumberQueueEntry sequenceCache,
        ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
      return QueryColorsReplyEnvelope.decode(defaultServerIndex, sequenceCache, clientCache, buffer);
    }
  };

  /**
   * Total length is the 32-byte fixed part plus 8 bytes per color (three CARD16 values and 2 pad
   * bytes), so 3 colors give 32 + 24 = 56.
   */
  public static int getSize(RawQueryColorsReply item) {
    int size = 32 ;
    size += item.colors.length*8;
    return size;
  }

  public static QueryColorsReplyEnvelope create(int defaultServerIndex, int clientIndex, long sequenceNumber,
      int nColors, RawRGB [] colors)
  {
    RawQueryColorsReply response = new RawQueryColorsReply(clientIndex, sequenceNumber, nColors, colors);

    return new QueryColorsReplyEnvelope(response, defaultServerIndex);
  }

  public static QueryColorsReplyEnvelope readBody(int defaultServerIndex, int clientIndex,
      long sequenceNumber, int length, XByteBuffer data)
  {
    // The fixed body is a CARD16 count then 22 pad bytes, 24 bytes before the color list starts.
    int nColors = data.getCARD16();

    data.skipPAD8( 22);
    int redIdx;
    int greenIdx;
    int blueIdx;
    RawRGB [] colors = new RawRGB[nColors];
    // Seven or more colors are pulled in one get into an array of colors.length * 8 bytes and
    // assembled by hand, so the buffer's byte order has to be checked explicitly here. Fewer
    // colors are read field by field.
    if (colors.length >= 7) {
      int index = 0;
      byte [] buf = new byte[colors.length * 8];
      data.get(buf);
      if (data.order() == ByteOrder.LITTLE_ENDIAN) {
        for (int i = 0; i < colors.length; ++i) {
          // Little-endian puts the low byte first, so bytes 0x34, 0x12 give 0x1234. Masking with
          // 0x0FF stops sign extension for bytes above 0x7F.
          redIdx = ((buf[index++]) & 0x0FF) | ((buf[index++] &0x0FF) << 8);
          greenIdx = ((buf[index++]) & 0x0FF) | ((buf[index++] &0x0FF) << 8);
          blueIdx = ((buf[index++]) & 0x0FF) | ((buf[index++] &0x0FF) << 8);
          // Skips the 2 pad bytes that end each 8-byte color entry, keeping index aligned for the
          // next color.
          index += 2;
          colors[i] = new RawRGB(redIdx, greenIdx, blueIdx);
        }
      } else {
        for (int i = 0; i < colors.length; ++i) {
          // Big-endian puts the high byte first, so bytes 0x12, 0x34 give 0x1234.
          redIdx = ((buf[index++] & 0x0FF) << 8) | (buf[index++] & 0x0FF);
          greenIdx = ((buf[index++] & 0x0FF) << 8) | (buf[index++] & 0x0FF);
          blueIdx = ((buf[index++] & 0x0FF) << 8) | (buf[index++] & 0x0FF);
          index += 2;
          colors[i] = new RawRGB(redIdx, greenIdx, blueIdx);
        }
      }
    } else {
      for (int i = 0; i < colors.length; i++) {
        redIdx = data.getCARD16();
        greenIdx = data.getCARD16();
        blueIdx = data.getCARD16();
        data.skipPAD8(2);
        colors[i] = new RawRGB(redIdx, greenIdx, blueIdx);
      }
    }

    RawQueryColorsReply response = new RawQueryColorsReply(clientIndex, sequenceNumber, nColors, colors);

    return new QueryColorsReplyEnvelope(response, defaultServerIndex);
  }

  public static void writeBody(RawQueryColorsReply item, XByteBuffer data) {
      // The count written is nColors, while the loops below run over colors.length, so the two
      // must agree for a reader to find the right number of entries.
      data.putCARD16(item.nColors);
      data.putPAD8( 22);
      if (item.colors.length >= 7) {
        int index = 0;
        byte [] buf = new byte[item.colors.length * 8];
        // Bytes are laid out by hand in the buffer's byte order, mirroring readBody. The byte cast
        // keeps the low 8 bits, so red 0x1234 is stored as 0x34 then 0x12 in the little-endian
        // branch.
        if (data.order() == ByteOrder.LITTLE_ENDIAN) {
          for (int i = 0; i < item.colors.length; ++i) {
            buf[index++] =  (byte) item.colors[i].red;
            buf[index++] =  (byte)(item.colors[i].red >> 8);
            buf[index++] =  (byte) item.colors[i].green;
            buf[index++] =  (byte)(item.colors[i].green >> 8);
            buf[index++] =  (byte) item.colors[i].blue;
            buf[index++] =  (byte)(item.colors[i].blue >> 8);
            // A new byte array starts zero-filled, so stepping index past these 2 slots leaves the
            // pad bytes as zero.
            index += 2;
          }
        } else {
          for (int i = 0; i < item.colors.length; ++i) {
            buf[index++] = (byte)(item.colors[i].red >> 8);
            buf[index++] = (byte) item.colors[i].red;
            buf[index++] = (byte)(item.colors[i].green >> 8);
            buf[index++] = (byte) item.colors[i].green;
            buf[index++] = (byte)(item.colors[i].blue >> 8);
            buf[index++] = (byte) item.colors[i].blue;
            index += 2;
          }
        }
        data.put(buf);
      } else {
        for (int i = 0; i < item.colors.length; i++) {
          data.putCARD16(item.colors[i].red);
          data.putCARD16(item.colors[i].green);
          data.putCARD16(item.colors[i].blue);
          data.putPAD8(2);
        }
    }
  }

  public static QueryColorsReplyEnvelope decode(int defaultServerIndex,
      SequenceNumberQueueEntry sequenceCache, ForwarderClientState clientCache, XDecodeBuffer data) {
      // The count goes through a named short cache, while each color component uses plain CARD16
      // coding with no pad bytes. The array is sized from the decoded count, so the encoder must
      // send exactly nColors triples.
      int nColors = data.decodeCARD16(clientCache.responseCache.getShortCache("RawQueryColorsReply.nColors", 0, 5), 16, 5);
      RawRGB [] colors = new RawRGB[nColors];
      for (int i = 0; i < colors.length; i++) {
        int red = data.decodeCARD16();
        int green = data.decodeCARD16();
        int blue = data.decodeCARD16();
        colors[i] = new RawRGB(red,green,blue);
      }
      RawQueryColorsReply itemData = new RawQueryColorsReply(clientCache.index, sequenceCache.sequenceNumber, nColors, colors);

    return new QueryColorsReplyEnvelope(itemData, defaultServerIndex);
  }

  public static void encode(RawQueryColorsReply item, SequenceNumberQueueEntry sequenceCache,
      ForwarderClientState clientCache, XEncodeBuffer data) {
      // This must mirror decode exactly: the same cache key and arguments for the count, then red,
      // green and blue for each color in that order.
      data.encodeCARD16(item.nColors, clientCache.responseCache.getShortCache("RawQueryColorsReply.nColors", 0, 5), 16, 5);
      for (int i = 0; i < item.colors.length; i++) {
        data.encodeCARD16(item.colors[i].red);
        data.encodeCARD16(item.colors[i].green);
        data.encodeCARD16(item.colors[i].blue);
      }
  }

  public QueryColorsReplyEnvelope(RawQueryColorsReply response, int defaultServerIndex) {
    super(response, defaultServerIndex);
  }

  @Override
  public int getSize() {
    return getSize(response);
  }

  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // Reserves the body only, getSize() minus the 8-byte header, for example 56 - 8 = 48 bytes for
    // 3 colors.
    XByteBuffer itemData = output.need(getSize() - 8);
    writeBody(response, itemData);
  }

  public void encode(SequenceNumberQueueEntry sequenceCache, ForwarderClientState clientCache, XEncodeBuffer data) {
    encode(response, sequenceCache, clientCache, data);
  }

  @Override
  public ResponseFieldSet[] getFieldSets() {
    return new ResponseFieldSet[] { new FieldSet1(this) };
  }

  /**
   * Holds the count and color array taken from a reply so that replies with equal values compare
   * equal and hash alike.
   */
  public static final class FieldSet1 implements ResponseFieldSet<RawQueryColorsReply> {
    private final int nColors;
    private final RawRGB [] colors;

    /**
     * The reply's own array reference is stored, not a copy, so later changes to that array show
     * through in equals and hashCode.
     */
    public FieldSet1(XResponseEnvelope<RawQueryColorsReply> evt) {
      RawQueryColorsReply reply = evt.getResponse();
      this.nColors = reply.nColors;
      this.colors = reply.colors;
    }

    public EventCode getResponseCode() {
      return EventCode.Reply;
    }

    public boolean hasSequenceNumber() {
      return true;
    }

    public void encode(XResponseEnvelope<RawQueryColorsReply> evt,
        SequenceNumberQueueEntry entry, ForwarderClientState clientState, XEncodeBuffer data)
    {
      RawQueryColorsReply reply = evt.getResponse();

    }

    public XResponseEnvelope<RawQueryColorsReply> decode(int index, long sequenceNumber,
        SequenceNumberQueueEntry entry, ForwarderClientState clientState, XDecodeBuffer input)
    {
      // Rebuilds a reply from the captured count and colors, with the client index from the state
      // and the sequence number from the caller; nothing is read from input.
      RawQueryColorsReply response = new RawQueryColorsReply(clientState.index, sequenceNumber, nColors, colors);

      return new QueryColorsReplyEnvelope(response, index);
    }

    @Override
    public int hashCode() {
      // Starts from the constant response-code ordinal, then folds in the count and the array
      // contents with the 31 multiplier, using the same fields that equals compares.
      int result = getResponseCode().ordinal();
      result = 31 * result + nColors;
      result = 31 * result + Arrays.hashCode(colors);
      return result;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) { return true; }
      if (o == null || getClass() != o.getClass()) {
        return false;
      }
      QueryColorsReplyEnvelope.FieldSet1 oo = (QueryColorsReplyEnvelope.FieldSet1) o;
      if (nColors != oo.nColors) { return false; }
      // Arrays.equals compares the two arrays element by element.
      if (!Arrays.equals(colors, oo.colors)) { return false; }

      return true;
    }

    @Override
    public String toString() {
      // Lists the field names only, not their values.
      return "QueryColorsReplyEnvelope.FieldSet1[nColors, colors]";
    }
  }
}
