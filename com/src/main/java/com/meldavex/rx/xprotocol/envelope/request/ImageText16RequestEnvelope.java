/*
 * Wraps one X ImageText16 request and moves it between three forms: the raw wire layout handled by
 * readBody and writeBody, a cache-driven compressed stream handled by encode and decode, and a
 * replay copy made by the factory's translate. The factory dispatches to the static readers and
 * decoders, and the instance methods forward to the static forms with the wrapped request. Encode
 * and decode must visit fields in the same order and touch the same per-client caches, or the
 * compressed stream falls out of step. The two field-set classes split the request into fields
 * kept in the set and compared by equals, and fields their encode still writes.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.compressor.RequestFieldSet;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.RawImageText16Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.util.Arrays;

public final class ImageText16RequestEnvelope extends XRequestEnvelope<RawImageText16Request> {
    /**
     * Reports IMAGE_TEXT_16 with no minor opcode, a sequence number and no synchronous reply, and
     * forwards create, readBody and decode to this class's static methods.
     */
    public static final IRequestFactory<RawImageText16Request> factory = new IRequestFactory<RawImageText16Request>() {
	@Override
	public OpCode getMajorOpCode() {
	    return OpCode.IMAGE_TEXT_16;
	}

	@Override
	public Enum getMinorOpCode() {
	    return null;
	}

	@Override
	public boolean hasSequenceNumber() {
	    return true;
	}

	@Override
	public boolean isSynchronous() {
	    return false;
	}

	@Override
	public ImageText16RequestEnvelope create(RawImageText16Request request) {
	    return new ImageText16RequestEnvelope(request);
	}

	@Override
	public ImageText16RequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer in) throws ErrorException {
	    return ImageText16RequestEnvelope.readBody(clientIndex, sequenceNumber, detail, length, in);
	}

	@Override
	public ImageText16RequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer input) {
	    return ImageText16RequestEnvelope.decode(sequenceNumber, requestCache, clientCache, input);
	}

	@Override
	public RawImageText16Request translate(RawImageText16Request requestIn, ITranslator translator) {
	    // Only the drawable and GC xids pass through the translator; nChars, x, y and the same buf
	    // array carry over, while client index and sequence number come from the translator rather
	    // than the incoming request.
	    int drawableXid = translator.translateXID(requestIn.drawable.xid);
	    RawDRAWABLE drawable = new RawDRAWABLE(drawableXid);
	    int gcXid = translator.translateXID(requestIn.gc.xid);
	    RawGCONTEXT gc = new RawGCONTEXT(gcXid);
	    return new RawImageText16Request(translator.getClientIndex(), translator.getSequenceNumber(), requestIn.nChars, drawable, gc, requestIn.x, requestIn.y, requestIn.buf);
	}
    };

    /**
     * The fixed part is 16 bytes: the 4-byte request header plus drawable (4), gc (4), x (2) and y
     * (2). The text bytes and their pad bytes follow; for example, a 6-byte buf with 2 pad bytes
     * gives 16 + 6 + 2 = 24.
     */
    public static int getSize(RawImageText16Request request) {
	int size = 16;
	size += request.buf.length * 1;
	size += XByteBuffer.pad(request.buf.length * 1);
	return size;
    }

    /**
     * Stores the arguments as given, so the caller must keep buf at 2 * nChars bytes, the length
     * that readBody and decode expect.
     */
    public static ImageText16RequestEnvelope create(int clientIndex, long sequenceNumber, int nChars, RawDRAWABLE drawable, RawGCONTEXT gc, int x, int y, byte[] buf) {
	RawImageText16Request request = new RawImageText16Request(clientIndex, sequenceNumber, nChars, drawable, gc, x, y, buf);
	return new ImageText16RequestEnvelope(request);
    }

    public static ImageText16RequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer in) throws ErrorException {
	// The header's detail byte carries the character count; the mask makes it unsigned, so counts
	// from 128 to 255 stay positive.
	int nChars = detail & 0xff;
	int drawableXid = in.getCARD32asInt();
	RawDRAWABLE drawable = new RawDRAWABLE(drawableXid);
	int gcXid = in.getCARD32asInt();
	RawGCONTEXT gc = new RawGCONTEXT(gcXid);
	int x = in.getINT16asInt();
	int y = in.getINT16asInt();
	// Each character takes two bytes, so nChars 3 reads 6 bytes of text.
	byte[] buf = new byte[(nChars & 0xff) * 2];
	in.getLISTofINT8(buf, true);
	RawImageText16Request request = new RawImageText16Request(clientIndex, sequenceNumber, nChars, drawable, gc, x, y, buf);
	return new ImageText16RequestEnvelope(request);
    }

    /**
     * Writes only the body that follows the 4-byte header: 4 + 4 + 2 + 2 = 12 fixed bytes and then
     * the text, which together with the header makes up getSize's 16.
     */
    public static void writeBody(RawImageText16Request request, XByteBuffer out) {
	out.putCARD32asInt(request.drawable.xid);
	out.putCARD32asInt(request.gc.xid);
	out.putINT16asInt(request.x);
	out.putINT16asInt(request.y);
	out.putLISTofINT8(request.buf, true);
    }

    public static ImageText16RequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer input) {
	// Reads fields in exactly the order encode writes them; reordering either side corrupts this
	// request and every later one on the stream.
	int nChars = input.decodeCARD8asInt();
	int drawableXid;
	// The flag bit gives the width encode chose for this xid: 1 means a full 32-bit value, 0 means
	// it fit in 29 bits.
	if (input.readLowOrderNBits(1) == 1) {
	    drawableXid = input.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
	} else {
	    drawableXid = input.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
	}
	RawDRAWABLE drawable = new RawDRAWABLE(drawableXid);
	int gcXid;
	if (input.readLowOrderNBits(1) == 1) {
	    gcXid = input.decodeCARD32asInt(clientCache.requestCache.gcCache, 32);
	} else {
	    gcXid = input.decodeCARD32asInt(clientCache.requestCache.gcCache, 29);
	}
	RawGCONTEXT gc = new RawGCONTEXT(gcXid);
	// x and y each have their own named short cache, shared with encode and both field sets, so
	// all paths update the same state.
	int x = input.decodeINT16asInt(clientCache.requestCache.getShortCache("RawImageText16Request.x", 8), 16);
	int y = input.decodeINT16asInt(clientCache.requestCache.getShortCache("RawImageText16Request.y", 8), 16);
	// The text length comes from the decoded nChars at two bytes per character.
	byte[] buf = input.decodeLISTofINT8((nChars & 0xff) * 2);
	// The client index comes from the per-client state, not from the stream.
	RawImageText16Request request = new RawImageText16Request(clientCache.index, sequenceNumber, nChars, drawable, gc, x, y, buf);
	return new ImageText16RequestEnvelope(request);
    }

    public static void encode(RawImageText16Request request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer output) {
	// The count goes first because decode needs it to size buf at the end.
	output.encodeCARD8asInt(request.nChars);
	// A one-bit flag tells whether the xid needs all 32 bits or fits in 29
	if ((request.drawable.xid & 0xe0000000) != 0) {
	    output.writeLowOrderNBits(1, 1);
	    output.encodeCARD32asInt(request.drawable.xid, clientCache.requestCache.drawableCache, 32);
	} else {
	    output.writeLowOrderNBits(0, 1);
	    output.encodeCARD32asInt(request.drawable.xid, clientCache.requestCache.drawableCache, 29);
	}
	// The GC gets the same test: 0xe0000000 covers the top three bits, so 0x1FFFFFFF still uses 29
	// bits while 0x20000000 needs 32.
	if ((request.gc.xid & 0xe0000000) != 0) {
	    output.writeLowOrderNBits(1, 1);
	    output.encodeCARD32asInt(request.gc.xid, clientCache.requestCache.gcCache, 32);
	} else {
	    output.writeLowOrderNBits(0, 1);
	    output.encodeCARD32asInt(request.gc.xid, clientCache.requestCache.gcCache, 29);
	}
	output.encodeINT16asInt(request.x, clientCache.requestCache.getShortCache("RawImageText16Request.x", 8), 16);
	output.encodeINT16asInt(request.y, clientCache.requestCache.getShortCache("RawImageText16Request.y", 8), 16);
	// buf is written without a length; decode recovers the length from nChars.
	output.encodeLISTofINT8(request.buf);
    }

    public ImageText16RequestEnvelope(RawImageText16Request request) {
	super(request);
    }

    @Override
    public int getSize() {
	return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
	// getSize counts the 4-byte header, which this method does not write, so only the remainder is
	// requested from the output.
	int needed = getSize(request) - 4;
	XByteBuffer out = output.need(needed);
	writeBody(request, out);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer output) {
	encode(request, clientCache, requestCache, output);
    }

    @Override
    public RequestFieldSet[] getFieldSets() {
	// Builds a new pair of field sets on each call, both taken from the current request.
	return new RequestFieldSet[] { new FieldSet1(this), new FieldSet2(this) };
    }

    /**
     * Keeps nChars, drawable, gc and buf from one request and compares on them, so its encode
     * sends only x and y. Its decode builds a full request by pairing those stored fields with the
     * decoded coordinates, so decoding needs a FieldSet1 equal to the one used for encoding.
     */
    public static final class FieldSet1 implements RequestFieldSet<RawImageText16Request> {
	private final int nChars;
	private final RawDRAWABLE drawable;
	private final RawGCONTEXT gc;
	private final byte[] buf;

	public FieldSet1(XRequestEnvelope<RawImageText16Request> requestEnvelope) {
	    RawImageText16Request request = requestEnvelope.getRequest();
	    this.nChars = request.nChars;
	    this.drawable = request.drawable;
	    this.gc = request.gc;
	    this.buf = request.buf;
	}

	@Override
	public OpCode getMajorOpCode() {
	    return OpCode.IMAGE_TEXT_16;
	}

	@Override
	public Enum getMinorOpCode() {
	    return null;
	}

	@Override
	public boolean hasSequenceNumber() {
	    return true;
	}

	@Override
	public boolean isSynchronous() {
	    return false;
	}

	@Override
	public void encode(XRequestEnvelope<RawImageText16Request> requestEnvelope, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer output) {
	    RawImageText16Request request = requestEnvelope.getRequest();
	    // Uses the same cache keys as the full encode, so the coordinate caches stay in step
	    // whichever path encoded the previous request.
	    output.encodeINT16asInt(request.x, clientCache.requestCache.getShortCache("RawImageText16Request.x", 8), 16);
	    output.encodeINT16asInt(request.y, clientCache.requestCache.getShortCache("RawImageText16Request.y", 8), 16);
	}

	@Override
	public XRequestEnvelope<RawImageText16Request> decode(long sequenceNumber, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XDecodeBuffer input) {
	    int x = input.decodeINT16asInt(clientCache.requestCache.getShortCache("RawImageText16Request.x", 8), 16);
	    int y = input.decodeINT16asInt(clientCache.requestCache.getShortCache("RawImageText16Request.y", 8), 16);
	    // buf is the stored array itself, shared by every request this set decodes.
	    RawImageText16Request request = new RawImageText16Request(clientCache.index, sequenceNumber, nChars, drawable, gc, x, y, buf);
	    return new ImageText16RequestEnvelope(request);
	}

	@Override
	public int hashCode() {
	    // Folds in the opcode ordinal and the same four fields that equals compares, using the
	    // multiplier 31, so equal sets hash alike; buf is hashed by content.
	    int result = this.getMajorOpCode().ordinal();
	    result = 31 * result + nChars;
	    result = 31 * result + drawable.hashCode();
	    result = 31 * result + gc.hashCode();
	    result = 31 * result + Arrays.hashCode(buf);
	    return result;
	}

	@Override
	public boolean equals(Object obj) {
	    if (this == obj) {
		return true;
	    }
	    if (obj == null || getClass() != obj.getClass()) {
		return false;
	    }
	    FieldSet1 that = (FieldSet1)obj;
	    // Compares field by field, and buf by content, so sets taken from two different requests
	    // with the same text and targets are equal.
	    if (nChars != that.nChars) {
		return false;
	    }
	    if (!drawable.equals(that.drawable)) {
		return false;
	    }
	    if (!gc.equals(that.gc)) {
		return false;
	    }
	    if (!Arrays.equals(buf, that.buf)) {
		return false;
	    }
	    return true;
	}

        @Override
        public String toString() {
            // Names the fields this set holds, not their values.
            return ImageText16RequestEnvelope.class.getSimpleName() + ".FieldSet1[nChars, drawable, gc, buf]";
        }
    }

    /**
     * Keeps only drawable and gc; its encode writes the count, coordinates and text but no xids,
     * and its decode takes the xids from this object.
     */
    public static final class FieldSet2 implements RequestFieldSet<RawImageText16Request> {
	private final RawDRAWABLE drawable;
	private final RawGCONTEXT gc;

	public FieldSet2(XRequestEnvelope<RawImageText16Request> requestEnvelope) {
	    RawImageText16Request request = requestEnvelope.getRequest();
	    this.drawable = request.drawable;
	    this.gc = request.gc;
	}

	@Override
	public OpCode getMajorOpCode() {
	    return OpCode.IMAGE_TEXT_16;
	}

	@Override
	public Enum getMinorOpCode() {
	    return null;
	}

	@Override
	public boolean hasSequenceNumber() {
	    return true;
	}

	@Override
	public boolean isSynchronous() {
	    return false;
	}

	@Override
	public void encode(XRequestEnvelope<RawImageText16Request> requestEnvelope, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer output) {
	    RawImageText16Request request = requestEnvelope.getRequest();
	    // The count comes first because decode sizes buf from it.
	    output.encodeCARD8asInt(request.nChars);
	    output.encodeINT16asInt(request.x, clientCache.requestCache.getShortCache("RawImageText16Request.x", 8), 16);
	    output.encodeINT16asInt(request.y, clientCache.requestCache.getShortCache("RawImageText16Request.y", 8), 16);
	    output.encodeLISTofINT8(request.buf);
	}

	@Override
	public XRequestEnvelope<RawImageText16Request> decode(long sequenceNumber, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XDecodeBuffer input) {
	    int nChars = input.decodeCARD8asInt();
	    int x = input.decodeINT16asInt(clientCache.requestCache.getShortCache("RawImageText16Request.x", 8), 16);
	    int y = input.decodeINT16asInt(clientCache.requestCache.getShortCache("RawImageText16Request.y", 8), 16);
	    // Two bytes per character, the same sizing the full decode uses.
	    byte[] buf = input.decodeLISTofINT8((nChars & 0xff) * 2);
	    RawImageText16Request request = new RawImageText16Request(clientCache.index, sequenceNumber, nChars, drawable, gc, x, y, buf);
	    return new ImageText16RequestEnvelope(request);
	}

	@Override
	public int hashCode() {
	    // The hash covers only drawable and gc, matching what equals compares.
	    int result = this.getMajorOpCode().ordinal();
	    result = 31 * result + drawable.hashCode();
	    result = 31 * result + gc.hashCode();
	    return result;
	}

	@Override
	public boolean equals(Object obj) {
	    if (this== obj) {
		return true;
	    }
	    if (obj ==null|| getClass() != obj.getClass()) {
		return false;
	    }
	    FieldSet2 that = (FieldSet2)obj;
	    // Two sets are equal when they name the same drawable and GC, whatever text or position
	    // each request had.
	    if (!drawable.equals(that.drawable)) {
		return false;
	    }
	    if (!gc.equals(that.gc)) {
		return false;
	    }
	    return true;
	}

        @Override
        public String toString() {
            // Names the fields this set holds, not their values.
            return ImageText16RequestEnvelope.class.getSimpleName() + ".FieldSet2[drawable, gc]";
        }
    }
}
