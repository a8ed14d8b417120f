/*
 * Encodes and decodes the fixed-size reply to a bitmap font open request: a font id, a one-byte
 * cachable flag and three pad bytes, with the id-valid flag carried in the header's detail byte.
 * readBody and writeBody handle the fields in the same order, and the factory exposes both to
 * generic reply code.
 */
package com.meldavex.rx.fsprotocol.envelope.reply;

import com.meldavex.rx.fsprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.fsprotocol.raw.reply.RawOpenBitmapFontReply;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;

public final class OpenBitmapFontReplyEnvelope extends FSReplyEnvelope<RawOpenBitmapFontReply> {
    public static OpenBitmapFontReplyEnvelope create(long sequenceNumber, int otherIdValid, RawFONT otherId, int cachable) {
        RawOpenBitmapFontReply response = new RawOpenBitmapFontReply(otherIdValid, otherId, cachable);
        return new OpenBitmapFontReplyEnvelope(sequenceNumber, response);
    }
    public static OpenBitmapFontReplyEnvelope readBody(long sequenceNumber, byte detail, XByteBuffer buffer) {
        // detail is read as unsigned, giving a value from 0 to 255.
        int otherIdValid = detail & 0xff;
        RawFONT otherId = new RawFONT(buffer.getCARD32asInt());
        int cachable = buffer.getCARD8asInt();
        // Consuming the three pad bytes leaves the buffer at the end of this body.
        buffer.skipPAD8(3);
        RawOpenBitmapFontReply response = new RawOpenBitmapFontReply(otherIdValid, otherId, cachable);
        return new OpenBitmapFontReplyEnvelope(sequenceNumber, response);
    }
    /**
     * otherIdValid is not written here; readBody takes it from the detail byte.
     */
    public static void writeBody(RawOpenBitmapFontReply response, XByteBuffer buffer) {
        buffer.putCARD32asInt(response.otherId.xid);
        buffer.putCARD8asInt(response.cachable);
        buffer.putPAD8(3);
    }
    public static final IReplyFactory<RawOpenBitmapFontReply> factory = new IReplyFactory<RawOpenBitmapFontReply>() {
        @Override public OpenBitmapFontReplyEnvelope create(long sequenceNumber, RawOpenBitmapFontReply response) { return new OpenBitmapFontReplyEnvelope(sequenceNumber, response); }
        @Override public OpenBitmapFontReplyEnvelope readBody(long sequenceNumber, byte detail, int length, XByteBuffer buffer) { return OpenBitmapFontReplyEnvelope.readBody(sequenceNumber, detail, buffer); }
    };

    public OpenBitmapFontReplyEnvelope(long sequenceNumber, RawOpenBitmapFontReply response) { super(sequenceNumber, response); }

    /**
     * The size is a constant because no field varies in length. As in the font listing reply,
     * whose size starts at 4, this is 4 plus the 8 body bytes written by writeBody.
     */
    @Override public int getSize() { return 12; }
}
