/*
 * Carries a RENDER CreateAnimCursor request, which holds one cursor id and a list of (cursor id,
 * delay) elements. It moves that request through two wire forms. The plain X form uses getSize,
 * writeBody and readBody in the buffer's byte order. The compressed form uses encode and decode,
 * which draw every cursor id from one shared cursor cache. The static factory at the end plugs
 * these paths into request dispatch and rewrites ids when a request is replayed through a
 * translator.
 */
package com.meldavex.rx.xprotocol.envelope.request.render;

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
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawANIMCURSORELT;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderCreateAnimCursorRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

public final class RenderCreateAnimCursorRequestEnvelope extends XRequestEnvelope<RawRenderCreateAnimCursorRequest> {

  @Override
  public int getSize() {
    return getSize(request);
  }

  /**
   * Full request size in bytes: 4 for the request header, 4 for the main cursor id, and 8 for each
   * element (4 for its id, 4 for its delay). For example, 3 elements give 8 + 24 = 32 bytes.
   */
  public static int getSize(RawRenderCreateAnimCursorRequest request) {
    int size = 8;
    size += (request.cursors.length)*8;
    return size;
  }

  public static RenderCreateAnimCursorRequestEnvelope create(int clientIndex, long sequenceNumber, RawCURSOR cursor, RawANIMCURSORELT[] cursors) {
    RawRenderCreateAnimCursorRequest request = new RawRenderCreateAnimCursorRequest(clientIndex, sequenceNumber, cursor, cursors);
    return new RenderCreateAnimCursorRequestEnvelope(request);
  }

  public RenderCreateAnimCursorRequestEnvelope(RawRenderCreateAnimCursorRequest request) {
    super(request);
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> out) {
    // Subtracts the 4 header bytes, so only the body's space is requested. With 3 elements that is
    // 28 bytes.
    int size = getSize(request) - 4;
    XByteBuffer buffer = out.need(size);
    writeBody(request, buffer);
  }

  /**
   * Writes the main cursor id, then each element as id followed by delay, 4 bytes each. Both
   * branches below produce the same bytes; they differ only in how the bytes are written.
   */
  public static void writeBody(RawRenderCreateAnimCursorRequest request, XByteBuffer buffer)
  {
    buffer.putCARD32asInt(request.cursor.xid);

    // With 11 or more elements, the bytes are packed into one array in the buffer's byte order and
    // written with a single put. Smaller lists are written field by field.
    if (request.cursors.length >= 11)
    {
      int index = 0;
      byte[] bytes = new byte[8 * request.cursors.length];
      if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
      {
        for (int i = 0; i < request.cursors.length; i++)
        {
          bytes[index++] = (byte) (request.cursors[i].cursor.xid);
          bytes[index++] = (byte) (request.cursors[i].cursor.xid >> 8);
          bytes[index++] = (byte) (request.cursors[i].cursor.xid >> 16);
          bytes[index++] = (byte) (request.cursors[i].cursor.xid >> 24);

          // The delay is a long, but only its low 32 bits are written.
          bytes[index++] = (byte) (request.cursors[i].delay);
          bytes[index++] = (byte) (request.cursors[i].delay >> 8);
          bytes[index++] = (byte) (request.cursors[i].delay >> 16);
          bytes[index++] = (byte) (request.cursors[i].delay >> 24);
        }
      }
      else
      {
        for (int i = 0; i < request.cursors.length; i++)
        {
          bytes[index++] = (byte) (request.cursors[i].cursor.xid >> 24);
          bytes[index++] = (byte) (request.cursors[i].cursor.xid >> 16);
          bytes[index++] = (byte) (request.cursors[i].cursor.xid >> 8);
          bytes[index++] = (byte) (request.cursors[i].cursor.xid);

          bytes[index++] = (byte) (request.cursors[i].delay >> 24);
          bytes[index++] = (byte) (request.cursors[i].delay >> 16);
          bytes[index++] = (byte) (request.cursors[i].delay >> 8);
          bytes[index++] = (byte) (request.cursors[i].delay);
        }
      }
      // The array holds exactly 8 bytes per element, matching the size that getSize reserved for
      // them.
      buffer.put(bytes);
    }
    else
    {
      for (int i = 0; i < request.cursors.length; i++)
      {
        buffer.putCARD32asInt(request.cursors[i].cursor.xid);
        buffer.putCARD32(request.cursors[i].delay);
      }
    }
  }

  @Override
  public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    encode(request, clientCache, requestCache, buffer);
  }

  public static void encode(RawRenderCreateAnimCursorRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    // Length in 4-byte words, the same unit decode reads back. With 3 elements, 32 >> 2 = 8.
    int length = getSize(request)>>2;

    buffer.encodeLength(length);

    // A 1-bit flag marks whether any of the top three bits of the id are set. If they are, all 32
    // bits are coded. Otherwise only 29 bits are coded, so an id like 0x00400001 takes the short
    // form.
    if ((request.cursor.xid&0xe0000000) != 0) {
      buffer.writeLowOrderNBits(1,1);
      buffer.encodeCARD32asInt(request.cursor.xid, clientCache.requestCache.cursorCache, 32);
    } else {
      buffer.writeLowOrderNBits(0,1);
      buffer.encodeCARD32asInt(request.cursor.xid, clientCache.requestCache.cursorCache, 29);
    }

    // Every element id goes through the same cursor cache as the main cursor, in list order.
    // Decode must read the flags, ids and delays in exactly this order, or its cache and fields
    // fall out of step.
    for(int i=0; i<request.cursors.length; i++) {
      if ((request.cursors[i].cursor.xid&0xe0000000) != 0) {
	buffer.writeLowOrderNBits(1,1);
	buffer.encodeCARD32asInt(request.cursors[i].cursor.xid, clientCache.requestCache.cursorCache, 32);
      } else {
	buffer.writeLowOrderNBits(0,1);
	buffer.encodeCARD32asInt(request.cursors[i].cursor.xid, clientCache.requestCache.cursorCache, 29);
      }

      buffer.encodeCARD32(request.cursors[i].delay);
    }
  }

  /**
   * Mirrors encode step for step: length, then the flagged main id, then a flagged id and a delay
   * for each element. The client index comes from clientCache, not from an argument.
   */
  public static RenderCreateAnimCursorRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
    int length = buffer.decodeLength();

    int xid;
    if (buffer.readLowOrderNBits(1) == 1)
      xid = buffer.decodeCARD32asInt(clientCache.requestCache.cursorCache, 32);
    else
      xid = buffer.decodeCARD32asInt(clientCache.requestCache.cursorCache, 29);

    RawCURSOR cursor = new RawCURSOR(xid);
    // Element count comes from the word length minus the 2 fixed words, halved. Length 8 gives 3
    // elements, and length 3 gives 0 because integer division drops the remainder. Math.max keeps
    // a length below 2 from producing a negative array size.
    RawANIMCURSORELT[] cursors = new RawANIMCURSORELT[Math.max(0, (length - 2)/2)];

    for(int i=0; i<cursors.length; i++) {
      int elementXid;
      if (buffer.readLowOrderNBits(1) == 1)
	elementXid = buffer.decodeCARD32asInt(clientCache.requestCache.cursorCache, 32);
      else
	elementXid = buffer.decodeCARD32asInt(clientCache.requestCache.cursorCache, 29);
      cursors[i] = new RawANIMCURSORELT(new RawCURSOR(elementXid), buffer.decodeCARD32());
    }

    RawRenderCreateAnimCursorRequest request = new RawRenderCreateAnimCursorRequest(clientCache.index, sequenceNumber, cursor, cursors);
    return new RenderCreateAnimCursorRequestEnvelope(request);
  }

  /**
   * Here length is also in 4-byte words and yields the element count by the same formula. The
   * buffer is expected to sit just after the request header.
   */
  public static RenderCreateAnimCursorRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException {
    int cursorID = buffer.getCARD32asInt();
    RawCURSOR cursor = new RawCURSOR(cursorID);
    RawANIMCURSORELT[] cursors = new RawANIMCURSORELT[Math.max(0, (length - 2) / 2)];

    int xid;
    long delay;

    // Uses the same 11-element threshold as writeBody. At that size it reads all 8 * n bytes at
    // once and rebuilds each value by hand in the buffer's byte order.
    if (cursors.length >= 11)
    {
      int index = 0;
      byte[] bytes = new byte[8 * cursors.length];
      buffer.get(bytes);
      if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
      {
        for (int i = 0; i < cursors.length; i++)
        {
          // Little-endian assembly: bytes 01 00 00 00 give 1. The top byte shifted by 24 may set
          // the int's sign bit, which is fine for an id kept as a raw int.
          xid = ((bytes[index++] & 0xFF) | ((bytes[index++] & 0xFF) << 8) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 24));
          // The last byte is widened to long before the shift, and the result is masked with
          // 0xFFFFFFFFL. This keeps the delay unsigned, so bytes FF FF FF FF give 4294967295, not
          // -1.
          delay = ((bytes[index++] & 0xFF) | ((bytes[index++] & 0xFF) << 8) | ((bytes[index++] & 0xFF) << 16) | (((long) (bytes[index++] & 0xFF)) << 24)) & 0xFFFFFFFFL;

          cursors[i] = new RawANIMCURSORELT(new RawCURSOR(xid), delay);
        }
      }
      else
      {
        for (int i = 0; i < cursors.length; i++)
        {
          xid = (((bytes[index++] & 0xFF) << 24) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 8) | (bytes[index++] & 0xFF));
          // Big-endian order, with the same 32-bit unsigned mask applied to the delay.
          delay = (((long)((bytes[index++] & 0xFF) << 24)) | ((bytes[index++] & 0xFF) << 16) | ((bytes[index++] & 0xFF) << 8) | (bytes[index++] & 0xFF)) & 0xFFFFFFFFL;

          cursors[i] = new RawANIMCURSORELT(new RawCURSOR(xid), delay);
        }
      }
    }
    else
    {
      // Small lists are read with the buffer's own typed getters, one id and one delay per
      // element.
      for (int i = 0; i < cursors.length; i++) {
        xid = buffer.getCARD32asInt();
        delay = buffer.getCARD32();

        cursors[i] = new RawANIMCURSORELT(new RawCURSOR(xid), delay);
      }
    }
    RawRenderCreateAnimCursorRequest request = new RawRenderCreateAnimCursorRequest(clientIndex, sequenceNumber, cursor, cursors);
    return new RenderCreateAnimCursorRequestEnvelope(request);
  }

  /**
   * Registers this request under the RENDER major opcode and the CreateAnimCursor minor opcode. It
   * reports that the request carries a sequence number and is not synchronous.
   */
  public static final IRequestFactory<RawRenderCreateAnimCursorRequest> factory = new IRequestFactory<RawRenderCreateAnimCursorRequest>() {

    @Override public OpCode getMajorOpCode() {
      return OpCode.RENDER;
    }

    @Override public Enum getMinorOpCode() {
      return RenderOpCode.CreateAnimCursor;
    }

    @Override public boolean hasSequenceNumber() {
      return true;
    }

    @Override public boolean isSynchronous() {
      return false;
    }

    @Override public RenderCreateAnimCursorRequestEnvelope create(RawRenderCreateAnimCursorRequest request) {
      return new RenderCreateAnimCursorRequestEnvelope(request);
    }

    // The detail byte of the header is not used by this request.
    @Override public RenderCreateAnimCursorRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
      return RenderCreateAnimCursorRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
    }

    @Override
    public RenderCreateAnimCursorRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
      return RenderCreateAnimCursorRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
    }

    @Override
    public RawRenderCreateAnimCursorRequest translate(RawRenderCreateAnimCursorRequest request, ITranslator translator) {
      int xid = translator.translateXID(request.cursor.xid);
      RawCURSOR cursor = new RawCURSOR(xid);
      RawANIMCURSORELT[] cursors = new RawANIMCURSORELT[request.cursors.length];

      for(int i=0; i<cursors.length; i++) {
        xid = translator.translateXID(request.cursors[i].cursor.xid);
        RawCURSOR elementCursor = new RawCURSOR(xid);
        cursors[i] = new RawANIMCURSORELT(elementCursor, request.cursors[i].delay);
      }

      return new RawRenderCreateAnimCursorRequest(translator.getClientIndex(), translator.getSequenceNumber(), cursor, cursors);
    }

  };
}
