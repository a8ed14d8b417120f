/*
 * Holds a CreateColormap request (alloc plus colormap, window and visual IDs) and converts it
 * between four forms: raw request bytes via readBody and writeBody, a compressed bit stream via
 * decode and encode, a replay copy with remapped IDs via the factory's translate, and direct
 * construction via create. The static factory is what gets registered under
 * OpCode.CREATE_COLORMAP, and its readBody and decode forward to the static methods below. encode
 * and decode share the per-client caches in ForwarderClientState. Because of that, the fields have
 * to be written and read in the same order: alloc, mid, wid, vid.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUALID;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawCreateColormapRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class CreateColormapRequestEnvelope extends XRequestEnvelope<RawCreateColormapRequest> {

    /**
     * Describes the request to the dispatcher: there is no minor opcode, it carries a sequence
     * number and it is not synchronous. create, readBody and decode only forward to this class.
     */
    public static final IRequestFactory<RawCreateColormapRequest> factory = new IRequestFactory<RawCreateColormapRequest>() {

        public OpCode getMajorOpCode() {
            return OpCode.CREATE_COLORMAP;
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

        public CreateColormapRequestEnvelope create(RawCreateColormapRequest request) {
            return new CreateColormapRequestEnvelope(request);
        }

        // length is not used because the body always has the same three 4-byte IDs. detail is
        // passed on because it carries the alloc value.
        public CreateColormapRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return CreateColormapRequestEnvelope.readBody(clientIndex, sequenceNumber, detail, buffer);
        }

        public CreateColormapRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry e, ForwarderClientState clientCache, XDecodeBuffer in) {
            return CreateColormapRequestEnvelope.decode(sequenceNumber, e, clientCache, in);
        }

        // Builds a new request in which the colormap and window IDs go through translateXID and
        // the visual through translateVisual. alloc is copied unchanged, and the client index and
        // sequence number come from the translator rather than from the source request.
        public RawCreateColormapRequest translate(RawCreateColormapRequest request, ITranslator translator) {
            RawCreateColormapRequest request1 = null;
            {
                int midXid = translator.translateXID(request.mid.xid);
                RawCOLORMAP tmpMid = new RawCOLORMAP(midXid);
                int widXid = translator.translateXID(request.wid.xid);
                RawWINDOW tmpWid = new RawWINDOW(widXid);
                int vidXid = translator.translateVisual(request.vid.xid);
                RawVISUALID tmpVid = new RawVISUALID(vidXid);
                request1 = new RawCreateColormapRequest(
                    /* clientIndex */translator.getClientIndex(),
                    /* sequence */ translator.getSequenceNumber(),
                    /* alloc */ request.alloc,
                    /* mid */ tmpMid,
                    /* wid */ tmpWid,
                    /* vid */ tmpVid);
                return request1;
            }
        }

    };

    public static CreateColormapRequestEnvelope create(int clientIndex, long sequenceNumber, int alloc, RawCOLORMAP mid, RawWINDOW wid, RawVISUALID vid) {
        RawCreateColormapRequest request = new RawCreateColormapRequest(clientIndex, sequenceNumber, alloc, mid, wid, vid);
        return new CreateColormapRequestEnvelope(request);
    }

    public static CreateColormapRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, XByteBuffer in) throws ErrorException {
        // The mask turns the signed detail byte into the range 0..255, so a byte of -1 becomes 255
        // instead of a negative alloc.
        int alloc = detail & 0xff;
        int midXid = in.getCARD32asInt();
        RawCOLORMAP tmpMid = new RawCOLORMAP(midXid);
        int widXid = in.getCARD32asInt();
        RawWINDOW tmpWid = new RawWINDOW(widXid);
        int vidXid = in.getCARD32asInt();
        RawVISUALID tmpVid = new RawVISUALID(vidXid);

        RawCreateColormapRequest request = new RawCreateColormapRequest(clientIndex, sequenceNumber, alloc , tmpMid, tmpWid, tmpVid);
        return new CreateColormapRequestEnvelope(request);
    }

    public static void writeBody(RawCreateColormapRequest request, XByteBuffer out) {
        // Only the 12 body bytes are written here; alloc is not among them, since readBody takes
        // it from the detail byte.
        out.putCARD32asInt(request.mid.xid);
        out.putCARD32asInt(request.wid.xid);
        out.putCARD32asInt(request.vid.xid);
    }

    public static CreateColormapRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry e, ForwarderClientState clientCache, XDecodeBuffer in) {
    	// alloc is read first because encode writes it first, as an enum of the XBoolean type.
    	int alloc = in.decodeENUMasInt(XBoolean.class);
    	int mid;
    	// A leading flag bit, written by encode, picks the width. With 1 the ID was sent in 32
    	// bits; with 0 its top three bits were zero and only 29 bits were sent. The same
    	// type-specific cache is passed in both cases.
    	if (in.readLowOrderNBits(1) == 1) {
    		mid = in.decodeCARD32asInt(clientCache.requestCache.colormapCache, 32);
    	} else {
    		mid = in.decodeCARD32asInt(clientCache.requestCache.colormapCache, 29);
    	}
    	RawCOLORMAP tmpMid = new RawCOLORMAP(mid);
    	int wid;
    	if (in.readLowOrderNBits(1) == 1) {
    		wid = in.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
    	} else {
    		wid = in.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
    	}
    	RawWINDOW tmpWid = new RawWINDOW(wid);
    	int vid;
    	if (in.readLowOrderNBits(1) == 1) {
    		vid = in.decodeCARD32asInt(clientCache.requestCache.visualCache, 32);
    	} else {
    		vid = in.decodeCARD32asInt(clientCache.requestCache.visualCache, 29);
    	}
    	RawVISUALID tmpVid = new RawVISUALID(vid);

    	RawCreateColormapRequest request = new RawCreateColormapRequest(clientCache.index, sequenceNumber, alloc, tmpMid, tmpWid, tmpVid);
    	return new CreateColormapRequestEnvelope(request);
    }

    public static void encode(RawCreateColormapRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry e, XEncodeBuffer out) {
    	out.encodeENUMasInt(request.alloc, XBoolean.class);
    	// 7 << 29 masks bits 29 to 31. For example, xid 0x00400001 has them clear, so it is sent
    	// in 29 bits with flag 0, while 0x20000000 has bit 29 set and needs the full 32 bits with
    	// flag 1.
    	if ((request.mid.xid & (7 << 29)) != 0) {
    		out.writeLowOrderNBits(1,  1);
    		out.encodeCARD32asInt(request.mid.xid, clientCache.requestCache.colormapCache, 32);
    	} else {
    		out.writeLowOrderNBits(0,  1);
    		out.encodeCARD32asInt(request.mid.xid, clientCache.requestCache.colormapCache, 29);
    	}
    	if ((request.wid.xid & (7 << 29)) != 0) {
    		out.writeLowOrderNBits(1,  1);
    		out.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 32);
    	} else {
    		out.writeLowOrderNBits(0,  1);
    		out.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, 29);
    	}
    	if ((request.vid.xid & (7 << 29)) != 0) {
    		out.writeLowOrderNBits(1,  1);
    		out.encodeCARD32asInt(request.vid.xid, clientCache.requestCache.visualCache, 32);
    	} else {
    		out.writeLowOrderNBits(0,  1);
    		out.encodeCARD32asInt(request.vid.xid, clientCache.requestCache.visualCache, 29);
    	}
    }

    // non-static
    public CreateColormapRequestEnvelope(RawCreateColormapRequest request) {
        super(request);
    }
    /**
     * 16 bytes in total: the 12 body bytes written by writeBody plus 4.
     */
    public int getSize() {
        return 16;
    }
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves exactly the 12 bytes the three putCARD32asInt calls fill.
        XByteBuffer buffer = out.need(12);
        writeBody(request, buffer);
    }
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry e, XEncodeBuffer out) {
    	encode(request, clientCache, e, out);
    }
}
