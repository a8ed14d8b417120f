/*
 * Converts the GLX GetDrawableAttributes reply between three forms: raw X wire bytes, a
 * RawGLXGetDrawableAttributesReply object, and a compressed stream built with XEncodeBuffer and
 * XDecodeBuffer. The static factory is keyed by the GLX major opcode and the GetDrawableAttributes
 * minor opcode, and it forwards to the static readBody and decode methods. The instance methods
 * forward to the static writeBody and encode on the held response. On the wire, the body after the
 * 8-byte header is a count, 20 pad bytes, then two CARD32 values per attribute. The compressed
 * form drops the padding, and decode must read fields back in the order encode wrote them.
 */
package com.meldavex.rx.xprotocol.envelope.reply.GLX;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXGetDrawableAttributesReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * GLXGetDrawableAttributes 
 +------------------------+
 |numAttrs                |
 +------------------------+
 |numAttrs*2: LISTofCARD32|
 +------------------------+
 *
 */
public final class GLXGetDrawableAttributesReplyEnvelope extends XReplyEnvelope<RawGLXGetDrawableAttributesReply> {

  public static final IReplyFactory<RawGLXGetDrawableAttributesReply> factory = new IReplyFactory<RawGLXGetDrawableAttributesReply>() {

    @Override
    public OpCode getMajorOpCode() {
      return OpCode.GLX;
    }

    @Override
    public Enum getMinorOpCode() {
      return GLXOpCode.GLX_GetDrawableAttributes;
    }

    @Override
    public GLXGetDrawableAttributesReplyEnvelope create(final int serverIndex, final RawGLXGetDrawableAttributesReply response) {
      return new GLXGetDrawableAttributesReplyEnvelope(response, serverIndex);
    }

    @Override
    public GLXGetDrawableAttributesReplyEnvelope readBody(final int serverIndex, final int clientIndex, final byte detail,
      final long sequenceNumber, final int bytesRemaining, final XByteBuffer buffer) {
      return GLXGetDrawableAttributesReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, bytesRemaining, buffer);
    }

    @Override
    public GLXGetDrawableAttributesReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache,
      final XDecodeBuffer buffer) {
      return GLXGetDrawableAttributesReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
    }
  };

	  /**
	   * Total reply length is 32 fixed bytes plus 4 per CARD32 in attrs, which holds two entries
	   * per attribute; for example, 3 attributes give a 6-entry array and 32 + 24 = 56 bytes.
	   */
	  public static int getSize(final RawGLXGetDrawableAttributesReply response) {
	  	int size = 32;
	    size += (4*response.attrs.length);
	    return size;
	  }

  public static GLXGetDrawableAttributesReplyEnvelope create(final int serverIndex, final int clientIndex, final long sequenceNumber,
    final int numAttrs, final int[] attrs) {

    final RawGLXGetDrawableAttributesReply response = new RawGLXGetDrawableAttributesReply(clientIndex, sequenceNumber, numAttrs,
      attrs);

    return new GLXGetDrawableAttributesReplyEnvelope(response, serverIndex);
  }

  /**
   * Reads the body that follows the 8-byte reply header: 4 bytes of count, 20 bytes of padding,
   * then the list. The client index and sequence number come from the caller, not the buffer, and
   * the detail byte is not used.
   */
  public static GLXGetDrawableAttributesReplyEnvelope readBody(final int serverIndex, final int clientIndex, final long sequenceNumber,
    final int bytesRemaining, final XByteBuffer buffer) {

    // Directly parse the input reply data.
    final int numAttrs = buffer.getCARD32asInt();
    buffer.skipPAD8(20);

    // A CARD32 count with its top bit set reads as a negative int, and both that and a count
    // beyond half the remaining bytes are rejected before the array is sized from it.
    if(numAttrs < 0 || (long) numAttrs > bytesRemaining / 2) {
      // Masking with 0xFFFFFFFFL prints the count as its unsigned wire value rather than a
      // negative int.
      throw new IllegalArgumentException("GLXGetDrawableAttributes reply attribute count " + (numAttrs & 0xFFFFFFFFL)
        + " exceeds remaining reply length " + bytesRemaining);
    }

    // There are two CARD32 entries per attribute, so the shift doubles the count; 3 attributes
    // read 6 values.
    int[] attrs = new int[numAttrs << 1];
    buffer.getLISTofCARD32asInt(attrs);

    final RawGLXGetDrawableAttributesReply response = new RawGLXGetDrawableAttributesReply(clientIndex, sequenceNumber, numAttrs,
      attrs);
    return new GLXGetDrawableAttributesReplyEnvelope(response, serverIndex);
  }

  /**
   * Writes exactly 4 + 20 + 4 * attrs.length bytes, the body part of getSize; numAttrs is written
   * as stored and is not checked against attrs.length.
   */
  public static void writeBody(final RawGLXGetDrawableAttributesReply response, final XByteBuffer buffer) {
    buffer.putCARD32asInt(response.numAttrs);
    buffer.putPAD8(20);
    buffer.putLISTofCARD32asInt(response.attrs);
  }

  public static GLXGetDrawableAttributesReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache,
    final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
    // The compressed form carries only the count and the list, with no padding. The list length is
    // rebuilt as twice the count, so the stream stays in step only if encode was given an attrs
    // array of that length.
    final int numAttrs = buffer.decodeCARD32asInt();
    final int[] attrs = buffer.decodeLISTofCARD32asInt(numAttrs<<1);

    // Client index and sequence number are taken from the forwarder's caches instead of the
    // compressed stream.
    final RawGLXGetDrawableAttributesReply response = new RawGLXGetDrawableAttributesReply(
        clientCache.index, requestCache.sequenceNumber, numAttrs, attrs);
    return new GLXGetDrawableAttributesReplyEnvelope(response, serverIndex);
  }

  public static void encode(final RawGLXGetDrawableAttributesReply response, final SequenceNumberQueueEntry requestCache,
    final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
    buffer.encodeCARD32asInt(response.numAttrs);
    buffer.encodeLISTofCARD32asInt(response.attrs);
  }

  public GLXGetDrawableAttributesReplyEnvelope(final RawGLXGetDrawableAttributesReply response, final int serverIndex) {
    super(response, serverIndex);
  }

  @Override
  public int getSize() {
    return getSize(response);
  }

  @Override
  public void writeBody(final OutputBuffer<XByteBuffer> buffer) {
    // getSize minus the 8 header bytes is the body length; for 3 attributes that is 56 - 8 = 48 =
    // 4 + 20 + 24, which matches what writeBody puts.
    final XByteBuffer b = buffer.need(getSize() - 8);
    writeBody(response, b);
  }

  @Override
  public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache,
    final XEncodeBuffer buffer) {
    encode(this.response, requestCache, clientCache, buffer);
  }
}
