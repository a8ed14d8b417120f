/*
 * Holds a CreateCursor request, made of a cursor ID, source and mask pixmap IDs, six 16-bit colour
 * components and an x,y pair, and converts it between raw request bytes (readBody/writeBody), a
 * compressed bit stream (decode/encode) and a replay copy with remapped IDs (the factory's
 * translate). The factory registered under OpCode.CREATE_CURSOR forwards readBody and decode to
 * the static methods. The encoder and decoder both update the per-client caches in
 * ForwarderClientState. For that reason the fields go through them in a single fixed order (cid,
 * sourcePixmap, maskPixmap, fgRed through bgBlue, x, y), and a change on one side has to be
 * mirrored on the other.
 */
package com.meldavex.rx.xprotocol.envelope.request;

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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.request.RawCreateCursorRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class CreateCursorRequestEnvelope extends XRequestEnvelope<RawCreateCursorRequest> {

    /**
     * Reports no minor opcode, a sequence number and asynchronous handling. Its methods only
     * delegate.
     */
    public static final IRequestFactory<RawCreateCursorRequest> factory = new IRequestFactory<RawCreateCursorRequest>() {

        public OpCode getMajorOpCode() {
            return OpCode.CREATE_CURSOR;
        }

        public Enum getMinorOpCode() {
            return null;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return false;
        }

        public CreateCursorRequestEnvelope create(RawCreateCursorRequest request) {
            return new CreateCursorRequestEnvelope(request);
        }

        // Both detail and length are dropped, because every field of this request sits in the
        // fixed-size body.
        public CreateCursorRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return CreateCursorRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        public CreateCursorRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry e, ForwarderClientState clientCache, XDecodeBuffer in) {
            return CreateCursorRequestEnvelope.decode(sequenceNumber, e, clientCache, in);
        }

        // Only the three resource IDs are remapped, each through translateXID; the colours and the
        // x,y values are copied as they are. The new request takes its client index and sequence
        // number from the translator.
        public RawCreateCursorRequest translate(RawCreateCursorRequest request, ITranslator translator) {
            RawCreateCursorRequest request1 = null;
            {
                int cidXid = translator.translateXID(request.cid.xid);
                RawCURSOR tmpCid = new RawCURSOR(cidXid);
                int sourcePixmapXid = translator.translateXID(request.sourcePixmap.xid);
                RawPIXMAP tmpSourcePixmap = new RawPIXMAP(sourcePixmapXid);
                int maskPixmapXid = translator.translateXID(request.maskPixmap.xid);
                RawPIXMAP tmpMaskPixmap = new RawPIXMAP(maskPixmapXid);
                request1 = new RawCreateCursorRequest(
                    /* clientIndex */translator.getClientIndex(),
                    /* sequence */ translator.getSequenceNumber(),
                    /* cid */ tmpCid,
                    /* sourcePixmap */ tmpSourcePixmap,
                    /* maskPixmap */ tmpMaskPixmap,
                    /* fgRed */ request.fgRed,
                    /* fgGreen */ request.fgGreen,
                    /* fgBlue */ request.fgBlue,
                    /* bgRed */ request.bgRed,
                    /* bgGreen */ request.bgGreen,
                    /* bgBlue */ request.bgBlue,
                    /* x */ request.x,
                    /* y */ request.y);
                return request1;
            }
        }

    };

    public static CreateCursorRequestEnvelope create(int clientIndex, long sequenceNumber, RawCURSOR cid, RawPIXMAP sourcePixmap, RawPIXMAP maskPixmap, int fgRed, int fgGreen, int fgBlue, int bgRed, int bgGreen, int bgBlue, int x, int y) {
        RawCreateCursorRequest request = new RawCreateCursorRequest(clientIndex, sequenceNumber, cid, sourcePixmap, maskPixmap, fgRed, fgGreen, fgBlue, bgRed, bgGreen, bgBlue, x, y);
        return new CreateCursorRequestEnvelope(request);
    }

    public static CreateCursorRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer in) throws ErrorException {
        // Reads three CARD32 IDs and then eight CARD16 values: 3×4 + 8×2 = 28 body bytes, in the
        // same order writeBody puts them.
        int cidXid = in.getCARD32asInt();
        RawCURSOR tmpCid = new RawCURSOR(cidXid);
        int sourcePixmapXid = in.getCARD32asInt();
        RawPIXMAP tmpSourcePixmap = new RawPIXMAP(sourcePixmapXid);
        int maskPixmapXid = in.getCARD32asInt();
        RawPIXMAP tmpMaskPixmap = new RawPIXMAP(maskPixmapXid);
        int fgRed = in.getCARD16();
        int fgGreen = in.getCARD16();
        int fgBlue = in.getCARD16();
        int bgRed = in.getCARD16();
        int bgGreen = in.getCARD16();
        int bgBlue = in.getCARD16();
        int x = in.getCARD16();
        int y = in.getCARD16();

        RawCreateCursorRequest request = new RawCreateCursorRequest(clientIndex, sequenceNumber, tmpCid, tmpSourcePixmap, tmpMaskPixmap, fgRed , fgGreen , fgBlue , bgRed , bgGreen , bgBlue , x , y);
        return new CreateCursorRequestEnvelope(request);
    }

    /**
     * Writes the fields in exactly the order readBody reads them, so a request written here and
     * read back yields the same values.
     */
    public static void writeBody(RawCreateCursorRequest request, XByteBuffer out) {
        out.putCARD32asInt(request.cid.xid);
        out.putCARD32asInt(request.sourcePixmap.xid);
        out.putCARD32asInt(request.maskPixmap.xid);
        out.putCARD16(request.fgRed);
        out.putCARD16(request.fgGreen);
        out.putCARD16(request.fgBlue);
        out.putCARD16(request.bgRed);
        out.putCARD16(request.bgGreen);
        out.putCARD16(request.bgBlue);
        out.putCARD16(request.x);
        out.putCARD16(request.y);
    }


    public static CreateCursorRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry e, ForwarderClientState clientCache, XDecodeBuffer in) {
    	int cid;
    	// The flag bit written by encode decides whether the ID comes as 32 bits or as 29 bits,
    	// where the top three bits are known to be zero. Cursor IDs have their own cursorCache.
    	if (in.readLowOrderNBits(1) == 1) {
    		cid = in.decodeCARD32asInt(clientCache.requestCache.cursorCache, 32);
    	} else {
    		cid = in.decodeCARD32asInt(clientCache.requestCache.cursorCache, 29);
    	}
    	RawCURSOR tmpCid = new RawCURSOR(cid);
    	int sourcePixmap;
    	if (in.readLowOrderNBits(1) == 1) {
    		// Both pixmap IDs use drawableCache. Source must therefore be read before mask,
    		// matching encode, or the shared cache state would diverge between the two sides.
    		sourcePixmap = in.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
    	} else {
    		sourcePixmap = in.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
    	}
    	RawPIXMAP tmpSourcePixmap = new RawPIXMAP(sourcePixmap);
    	int maskPixmap;
    	if (in.readLowOrderNBits(1) == 1) {
    		maskPixmap = in.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
    	} else {
    		maskPixmap = in.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
    	}
    	RawPIXMAP tmpMaskPixmap = new RawPIXMAP(maskPixmap);

    	int fgRed;
    	// Each 16-bit field gets a separate cache, fetched from requestCache by a string key and
    	// the argument 8. encode uses identical keys and arguments, so both sides look up the same
    	// cache for each field.
    	fgRed = in.decodeCARD16(clientCache.requestCache.getShortCache("RawCreateCursorRequest.fgRed", 8), 16);
    	int fgGreen;
    	fgGreen = in.decodeCARD16(clientCache.requestCache.getShortCache("RawCreateCursorRequest.fgGreen", 8), 16);
    	int fgBlue;
    	fgBlue = in.decodeCARD16(clientCache.requestCache.getShortCache("RawCreateCursorRequest.fgBlue", 8), 16);
    	int bgRed;
    	bgRed = in.decodeCARD16(clientCache.requestCache.getShortCache("RawCreateCursorRequest.bgRed", 8), 16);
    	int bgGreen;
    	bgGreen = in.decodeCARD16(clientCache.requestCache.getShortCache("RawCreateCursorRequest.bgGreen", 8), 16);
    	int bgBlue;
    	bgBlue = in.decodeCARD16(clientCache.requestCache.getShortCache("RawCreateCursorRequest.bgBlue", 8), 16);
    	int x;
    	x = in.decodeCARD16(clientCache.requestCache.getShortCache("RawCreateCursorRequest.x", 8), 16);
    	int y;
    	y = in.decodeCARD16(clientCache.requestCache.getShortCache("RawCreateCursorRequest.y", 8), 16);

    	RawCreateCursorRequest request = new RawCreateCursorRequest(clientCache.index, sequenceNumber, tmpCid, tmpSourcePixmap, tmpMaskPixmap, fgRed, fgGreen, fgBlue, bgRed, bgGreen, bgBlue, x, y);
    	return new CreateCursorRequestEnvelope(request);
    }

    public static void encode(RawCreateCursorRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry e, XEncodeBuffer out) {
    	// Bits 29 to 31 are tested with 7 << 29. For example, cid 0x01200005 has them clear and is
    	// sent with flag 0 in 29 bits. 0xE0000001 has all three set and is sent with flag 1 in 32
    	// bits.
    	if ((request.cid.xid & (7 << 29)) != 0) {
    		out.writeLowOrderNBits(1,  1);
    		out.encodeCARD32asInt(request.cid.xid, clientCache.requestCache.cursorCache, 32);
    	} else {
    		out.writeLowOrderNBits(0,  1);
    		out.encodeCARD32asInt(request.cid.xid, clientCache.requestCache.cursorCache, 29);
    	}
    	if ((request.sourcePixmap.xid & (7 << 29)) != 0) {
    		out.writeLowOrderNBits(1,  1);
    		out.encodeCARD32asInt(request.sourcePixmap.xid, clientCache.requestCache.drawableCache, 32);
    	} else {
    		out.writeLowOrderNBits(0,  1);
    		out.encodeCARD32asInt(request.sourcePixmap.xid, clientCache.requestCache.drawableCache, 29);
    	}
    	if ((request.maskPixmap.xid & (7 << 29)) != 0) {
    		out.writeLowOrderNBits(1,  1);
    		out.encodeCARD32asInt(request.maskPixmap.xid, clientCache.requestCache.drawableCache, 32);
    	} else {
    		out.writeLowOrderNBits(0,  1);
    		out.encodeCARD32asInt(request.maskPixmap.xid, clientCache.requestCache.drawableCache, 29);
    	}
    	// The key strings and the 8 here have to stay equal to those in decode. Otherwise decode
    	// would read a colour or coordinate against a different cache from the one used to encode
    	// it.
    	out.encodeCARD16(request.fgRed, clientCache.requestCache.getShortCache("RawCreateCursorRequest.fgRed", 8), 16);
    	out.encodeCARD16(request.fgGreen, clientCache.requestCache.getShortCache("RawCreateCursorRequest.fgGreen", 8), 16);
    	out.encodeCARD16(request.fgBlue, clientCache.requestCache.getShortCache("RawCreateCursorRequest.fgBlue", 8), 16);
    	out.encodeCARD16(request.bgRed, clientCache.requestCache.getShortCache("RawCreateCursorRequest.bgRed", 8), 16);
    	out.encodeCARD16(request.bgGreen, clientCache.requestCache.getShortCache("RawCreateCursorRequest.bgGreen", 8), 16);
    	out.encodeCARD16(request.bgBlue, clientCache.requestCache.getShortCache("RawCreateCursorRequest.bgBlue", 8), 16);
    	out.encodeCARD16(request.x, clientCache.requestCache.getShortCache("RawCreateCursorRequest.x", 8), 16);
    	out.encodeCARD16(request.y, clientCache.requestCache.getShortCache("RawCreateCursorRequest.y", 8), 16);
    }

    // non-static
    public CreateCursorRequestEnvelope(RawCreateCursorRequest request) {
        super(request);
    }
    public int getSize() {
        // 32 bytes in total: the 28 body bytes from writeBody plus 4.
        return 32;
    }
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves the 28 bytes written by the static writeBody: three 4-byte IDs and eight 2-byte
        // values.
        XByteBuffer buffer = out.need(28);
        writeBody(request, buffer);
    }
    /**
     * Forwards to the static encode with this envelope's request, so stream and wrapper calls
     * produce the same bits.
     */
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry e, XEncodeBuffer out) {
    	encode(request, clientCache, e, out);
    }
}
