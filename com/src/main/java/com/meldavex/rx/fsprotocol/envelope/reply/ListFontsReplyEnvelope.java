/*
 * Serialises a list-fonts reply: a 32-bit hint of replies still to follow, a 32-bit name count and
 * a list of strings. The count is written from the array length and read back before the list, and
 * readBody relies on it to know how many strings to consume.
 */
package com.meldavex.rx.fsprotocol.envelope.reply;

import com.meldavex.rx.fsprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.fsprotocol.raw.reply.RawListFontsReply;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawLISTofSTR;

public final class ListFontsReplyEnvelope extends FSReplyEnvelope<RawListFontsReply> {

    /**
     * Both detail and length are ignored; the name count comes from the body itself.
     */
    public static final IReplyFactory<RawListFontsReply> factory = new IReplyFactory<RawListFontsReply>() {

        @Override
        public ListFontsReplyEnvelope create(long sequenceNumber, RawListFontsReply reply) {
            return new ListFontsReplyEnvelope(sequenceNumber, reply);
        }

        @Override
        public ListFontsReplyEnvelope readBody(long sequenceNumber, byte detail, int length, XByteBuffer buffer) {
            return ListFontsReplyEnvelope.readBody(sequenceNumber, buffer);
        }
    };

    public static int getSize(RawListFontsReply response) {

        // 12 fixed bytes plus the list's own size; writeBody's two CARD32 fields make up 8 of the
        // fixed bytes.
        int size = 12;
        size += response.fontNames.getSize();
        return size;
    }

    public static ListFontsReplyEnvelope create(long sequenceNumber, int repliesFollowingHint, RawLISTofSTR fontNames) {

        RawListFontsReply response = new RawListFontsReply(repliesFollowingHint, fontNames);
        return new ListFontsReplyEnvelope(sequenceNumber, response);
    }

    public static ListFontsReplyEnvelope readBody(long sequenceNumber, XByteBuffer buffer) {

        // The hint is read and stored but does not affect decoding.
        int  repliesFollowingHint = buffer.getCARD32asInt();
        int nFontNames = buffer.getCARD32asInt();
        RawLISTofSTR fontNames = buffer.getLISTofSTR(nFontNames);

        RawListFontsReply response = new RawListFontsReply(repliesFollowingHint, fontNames);
        return new ListFontsReplyEnvelope(sequenceNumber, response);
    }

    public static void writeBody(RawListFontsReply response, XByteBuffer buffer) {

        buffer.putCARD32asInt(response.repliesFollowingHint);
        // The count comes from strings.length, so it cannot be set independently of the array.
        int nFontNames = response.fontNames.strings.length;
        buffer.putCARD32asInt(nFontNames);
        buffer.putLISTofSTR(response.fontNames);
    }

    public ListFontsReplyEnvelope(
            long sequenceNumber,
            RawListFontsReply response) {

        super(sequenceNumber, response);
    }

    @Override
    public int getSize() {

        return getSize(response);
    }
}
