/*
 * Converts an X LookupColor request, a colormap id plus a color name, between three forms: raw
 * wire bytes (readBody and writeBody), a bit-packed compressed stream (decode and encode) and a
 * translated copy for playback. The compressed form draws on caches held in the per-client
 * ForwarderClientState. The static methods do the work, and the instance methods and the shared
 * factory forward to them with the wrapped request. writeBody reserves space from getSize, leaving
 * out the first 4 bytes.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLOR_NAME;
import com.meldavex.rx.xserver.clientconnector.request.RawLookupColorRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class LookupColorRequestEnvelope extends XRequestEnvelope<RawLookupColorRequest> {
    /**
     * Total request length in bytes is 12 fixed bytes plus the name and the padding
     * XByteBuffer.pad returns for the name length. The 12 bytes are 4 that writeBody does not
     * write, 4 for the colormap, 2 for the name length and 2 unused.
     */
    public static int getSize(RawLookupColorRequest request) {
        int n;
        n = 12;
        n += request.colorname.name.length();
        n += XByteBuffer.pad(request.colorname.name.length());
        return n;
    }

    public static LookupColorRequestEnvelope create(int clientIndex,long sequenceNumber,RawCOLORMAP cmapID,RawCOLOR_NAME colorname) {
        RawLookupColorRequest r;

        r = new RawLookupColorRequest(clientIndex,sequenceNumber,cmapID,colorname);
        return new LookupColorRequestEnvelope(r);
    }

    /**
     * Parses the body in the same field order that writeBody emits: colormap id, name length, two
     * skipped bytes, then that many name bytes. The string size comes from the CARD16 field just
     * read.
     */
    public static LookupColorRequestEnvelope readBody(int clientIndex,long sequenceNumber,int length,XByteBuffer b) throws ErrorException {
        RawCOLORMAP cmapID;
        int cmapIDValue;
        RawCOLOR_NAME colorname;
        int colornameNameBytes;
        String colornameName;
        RawLookupColorRequest r;

        cmapIDValue = b.getCARD32asInt();
        cmapID = new RawCOLORMAP(cmapIDValue);
        colornameNameBytes = b.getCARD16();
        // Skipping the two unused bytes lines the string read up with the putPAD8(2) in writeBody.
        b.skipPAD8(2);
        colornameName = b.getSTRING8(colornameNameBytes, true);
        colorname = new RawCOLOR_NAME(colornameNameBytes,colornameName);
        r = new RawLookupColorRequest(clientIndex,sequenceNumber,cmapID,colorname);
        return new LookupColorRequestEnvelope(r);
    }

    public static void writeBody(RawLookupColorRequest r,XByteBuffer b) {
        b.putCARD32asInt(r.cmapID.xid);
        b.putCARD16(r.colorname.nameBytes);
        b.putPAD8(2);
        b.putSTRING8(r.colorname.name, true);
    }

    /**
     * Reads fields in the same order, and with the same caches and bit widths, as encode writes
     * them. A change to one must be mirrored in the other, or every later field is misread.
     */
    public static LookupColorRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer xdecoder) {
        RawCOLORMAP cmapID;
        int cmapIDValue;
        RawCOLOR_NAME colorname;
        int colornameNameBytes;
        String colornameName;
        RawLookupColorRequest r;

        // The 1-bit flag that encode writes picks the width. A 1 means one of the id's top three
        // bits is set and the id was sent in 32 bits; a 0 means it fits in 29 bits.
        if (xdecoder.readLowOrderNBits(1) == 1) {
            cmapIDValue = xdecoder.decodeCARD32asInt(clientCache.requestCache.colormapCache, 32);
        } else {
            cmapIDValue = xdecoder.decodeCARD32asInt(clientCache.requestCache.colormapCache, 29);
        }
        cmapID = new RawCOLORMAP(cmapIDValue);
        // The cache key string and the 0 and 6 arguments must match encode exactly so both sides
        // use the same cache. Only the length and the compressed text are carried, with no pad
        // bytes.
        colornameNameBytes = xdecoder.decodeCARD16(clientCache.requestCache.getShortCache("RawLookupColorRequest.colorname.nameBytes", 0, 6), 16, 6);
        colornameName = xdecoder.decodeString(colornameNameBytes, clientCache.requestCache.polyText8TextCompressor);
        colorname = new RawCOLOR_NAME(colornameNameBytes,colornameName);
        r = new RawLookupColorRequest(clientCache.index, sequenceNumber, cmapID, colorname);
        return new LookupColorRequestEnvelope(r);

    }

    public static void encode(RawLookupColorRequest r, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer xencoder) {
        // Mask 0xe0000000 tests bits 29 to 31. For example, xid 0x00400001 has them clear, so a 0
        // flag and 29 bits are written, while 0xE0000001 gets a 1 flag and the full 32 bits.
        if ((r.cmapID.xid & 0xe0000000) != 0) {
            xencoder.writeLowOrderNBits(1, 1);
            xencoder.encodeCARD32asInt(r.cmapID.xid, clientCache.requestCache.colormapCache, 32);
        } else {
            xencoder.writeLowOrderNBits(0, 1);
            xencoder.encodeCARD32asInt(r.cmapID.xid, clientCache.requestCache.colormapCache, 29);
        }
        xencoder.encodeCARD16(r.colorname.nameBytes, clientCache.requestCache.getShortCache("RawLookupColorRequest.colorname.nameBytes", 0, 6), 16, 6);
        xencoder.encodeString(r.colorname.name, clientCache.requestCache.polyText8TextCompressor);
    }

    /**
     * Registers the codec under major opcode LOOKUP_COLOR with no minor opcode, a sequence number
     * and the synchronous flag, matching the instance isSynchronous.
     */
    public static final IRequestFactory<RawLookupColorRequest> factory = new IRequestFactory<RawLookupColorRequest>() {

        public OpCode getMajorOpCode() {
            return OpCode.LOOKUP_COLOR;
        }

        public Enum getMinorOpCode() {
            return null;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return true;
        }

        public LookupColorRequestEnvelope create(RawLookupColorRequest r) {
            return new LookupColorRequestEnvelope(r);
        }

        public LookupColorRequestEnvelope readBody(int clientIndex,long sequenceNumber,byte detail,int length,XByteBuffer b) throws ErrorException {
            return LookupColorRequestEnvelope.readBody(clientIndex, sequenceNumber, length, b);
        }

        public LookupColorRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer xdecoder) {
            return LookupColorRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, xdecoder);
        }

        // Builds the playback copy. The colormap id goes through translateXID, the client index
        // and sequence number come from the translator, and the same RawCOLOR_NAME object is
        // passed on.
        public RawLookupColorRequest translate(RawLookupColorRequest from, ITranslator translator) {
            int cmapIDValue;
            RawCOLORMAP cmapID;
            cmapIDValue = translator.translateXID(from.cmapID.xid);
            cmapID = new RawCOLORMAP(cmapIDValue);
            return new RawLookupColorRequest(translator.getClientIndex(), translator.getSequenceNumber(), cmapID, from.colorname);
        }
    };

    public LookupColorRequestEnvelope(RawLookupColorRequest request) {
        super(request);
    }

    public boolean isSynchronous() {
        return true;
    }

    public int getSize() {
        return LookupColorRequestEnvelope.getSize(request);
    }

    public void writeBody(OutputBuffer<XByteBuffer> b) {
        int length;
        XByteBuffer bb;

        // Reserves all of getSize except the first 4 bytes, which the static writeBody does not
        // write.
        length = LookupColorRequestEnvelope.getSize(request) - 4;
        bb = b.need(length);
        LookupColorRequestEnvelope.writeBody(request, bb);
    }

    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer xencoder) {
        LookupColorRequestEnvelope.encode(request, clientCache, requestCache, xencoder);
    }


}
