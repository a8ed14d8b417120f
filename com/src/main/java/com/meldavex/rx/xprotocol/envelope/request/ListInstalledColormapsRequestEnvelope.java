/*
 * Wraps a list-installed-colormaps request, whose only field is a window ID. In raw form the body
 * is that ID as one CARD32, making 8 bytes with the header. In compressed form, encode first
 * writes one flag bit saying whether any of the ID's top three bits are set. It then codes the ID
 * against the client's window cache in 32 or 29 bits, and decode reads the flag first to pick the
 * width. The factory's translate passes the window ID through translator.translateXID and takes
 * the client index and sequence number from the translator.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawListInstalledColormapsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ListInstalledColormapsRequestEnvelope extends XRequestEnvelope<RawListInstalledColormapsRequest> {

    public static ListInstalledColormapsRequestEnvelope create(final int clientIndex, final long sequenceNumber, final RawWINDOW wid) {
        final RawListInstalledColormapsRequest req = new  RawListInstalledColormapsRequest(clientIndex, sequenceNumber, wid);
        return new ListInstalledColormapsRequestEnvelope(req);
    }

    /**
     * The whole body is the window ID as a single 4-byte CARD32.
     */
    public static ListInstalledColormapsRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final XByteBuffer xbb) throws ErrorException {
        final int xidWid = xbb.getCARD32asInt();
        final RawWINDOW wid = new RawWINDOW(xidWid);
        final RawListInstalledColormapsRequest req = new  RawListInstalledColormapsRequest(clientIndex, sequenceNumber, wid);
        return new ListInstalledColormapsRequestEnvelope(req);
    }

    public static void writeBody(final RawListInstalledColormapsRequest listInstalledColormapsRequest, final XByteBuffer xbb) {
        xbb.putCARD32asInt(listInstalledColormapsRequest.wid.xid);
    }

    /**
     * The flag bit must be read before the ID because it sets the width: 1 means 32 bits follow, 0
     * means 29. Both widths are decoded against the same windowCache that encode uses.
     */
    public static ListInstalledColormapsRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer xdb) {
        final int bitToDec_0 = xdb.readLowOrderNBits(1);
        final int xidWid = (bitToDec_0 == 1) ? xdb.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : xdb.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        final RawWINDOW wid = new RawWINDOW(xidWid);
        final RawListInstalledColormapsRequest raw = new RawListInstalledColormapsRequest(clientCache.index, sequenceNumber, wid);
        return new ListInstalledColormapsRequestEnvelope(raw);
    }

    public static void encode(final RawListInstalledColormapsRequest listInstalledColormapsRequest, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer xeb) {
        // A one-bit flag tells whether any of the top three bits are set; if not, only 29 bits are sent.
        if ((listInstalledColormapsRequest.wid.xid & 0xe0000000) != 0) {
            // For example, xid 0xA0000001 has bits set among the top three, so the flag is 1 and
            // all 32 bits follow.
            xeb.writeLowOrderNBits(1, 1);
            xeb.encodeCARD32asInt(listInstalledColormapsRequest.wid.xid, clientCache.requestCache.windowCache, 32);
        } else {
            // For example, xid 0x00400001 has the top three bits clear, so the flag is 0 and 29
            // bits carry the whole value.
            xeb.writeLowOrderNBits(0, 1);
            xeb.encodeCARD32asInt(listInstalledColormapsRequest.wid.xid, clientCache.requestCache.windowCache, 29);
        }
    }
    /**
     * Factory for creating an instance of this class.
     */
    public static final IRequestFactory<RawListInstalledColormapsRequest> factory = new IRequestFactory<RawListInstalledColormapsRequest>() {

        public OpCode getMajorOpCode() {
            return OpCode.LIST_INSTALLED_COLORMAPS;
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

        public ListInstalledColormapsRequestEnvelope create(final RawListInstalledColormapsRequest request) {
            return new ListInstalledColormapsRequestEnvelope(request);
        }

        public ListInstalledColormapsRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte data, final int size, final XByteBuffer xbb) throws ErrorException {
            return ListInstalledColormapsRequestEnvelope.readBody(clientIndex, sequenceNumber, xbb);
        }

        public ListInstalledColormapsRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer xdb){
            return ListInstalledColormapsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, xdb);
        }

        // Replaces the window ID with its translated value from translateXID. The client index and
        // sequence number also come from the translator.
        public RawListInstalledColormapsRequest translate(final RawListInstalledColormapsRequest request, final ITranslator translator) {
            final int xidWid = translator.translateXID(request.wid.xid);
            final RawWINDOW wid = new RawWINDOW(xidWid);
             return new RawListInstalledColormapsRequest(translator.getClientIndex(), translator.getSequenceNumber(), wid);
        }
    };

    public ListInstalledColormapsRequestEnvelope(final RawListInstalledColormapsRequest listInstalledColormapsRequest ) {
        super(listInstalledColormapsRequest);
    }

    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // The 4 header bytes plus the 4-byte window ID.
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // getSize minus the 4 header bytes, which leaves room for the window ID only.
        final int bodyLength = 4;
        final XByteBuffer xbb = output.need(bodyLength);
        ListInstalledColormapsRequestEnvelope.writeBody(this.request, xbb);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer xeb){
        ListInstalledColormapsRequestEnvelope.encode(this.request, clientCache, requestCache, xeb);
    }
}
