/*
 * Models a preedit redraw: the caret, the changed range, a status bit set, the preedit bytes and a
 * list of feedback words. read decodes a body positioned after the 4-byte header, and write emits
 * header plus body. Both must keep the same layout, including the padding that aligns the string
 * block and the feedback block to 4 bytes. debug expands the status bits, and each feedback word
 * through XimFeedback, for tracing.
 */
package com.meldavex.rx.xclients.rxaime.protocol.raw;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xclients.rxaime.protocol.XimOpCode;
import com.meldavex.rx.xclients.rxaime.protocol.datatypes.XimFeedback;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

/**
 * Implementation of the XIM_PREEDIT_DRAW protocol.
 */
public class RawXimPreeditDraw implements IXimReply {
    /**
     * Status bit meaning the message carries no preedit string. debug tests it; read and write
     * pass the status through unchanged.
     */
    public static final int NO_STRING = 1 << 0;
    /**
     * Status bit meaning no feedback array is present; like NO_STRING, it is only decoded in
     * debug.
     */
    public static final int NO_FEEDBACK = 1 << 1;

    private final int inputMethodID;
    private final int inputContextID;
    private final int caret;
    private final int chgFirst;
    private final int chgLength;
    private final int status;
    /**
     * Byte count of preeditString, exactly as sent in the CARD16 field.
     */
    private final int preeditStringLength;
    private final byte[] preeditString;
    /**
     * Size of the feedback array in bytes, not entries. Each entry takes 4 bytes, so 12 here means
     * three feedback words.
     */
    private final int feedbackArrayLength;
    private final int[] listOfXimFeedback;

    public RawXimPreeditDraw(final int inputMethodID,
                             final int inputContextID,
                             final int caret,
                             final int chgFirst,
                             final int chgLength,
                             final int status,
                             final int preeditStringLength,
                             final byte[] preeditString,
                             final int feedbackArrayLength,
                             final int[] listOfXimFeedback) {
        this.inputMethodID = inputMethodID;
        this.inputContextID = inputContextID;
        this.caret = caret;
        this.chgFirst = chgFirst;
        this.chgLength = chgLength;
        this.status = status;
        this.preeditStringLength = preeditStringLength;
        this.preeditString = preeditString;
        this.feedbackArrayLength = feedbackArrayLength;
        this.listOfXimFeedback = listOfXimFeedback;
    }

    @Override
    public XimOpCode getOpCode() {
        return XimOpCode.XIM_PREEDIT_DRAW;
    }

    public void debug(final ProtocolDebugBuilder builder) {
        builder.decimal("input-method-ID", inputMethodID);
        builder.decimal("input-context-ID", inputContextID);
        builder.decimal("caret", caret);
        builder.decimal("chg_first", chgFirst);
        builder.decimal("chg_length", chgLength);
        builder.tboolean("no string", (status & NO_STRING) != 0);
        builder.tboolean("no feedback", (status & NO_FEEDBACK) != 0);
        builder.decimal("preedit-string-length", preeditStringLength);
        builder.array("preedit-string", preeditString);
        builder.decimal("feedback-array-length", feedbackArrayLength);
        for (int i = 0; i < listOfXimFeedback.length; i++) {
            final int ximFeedback = listOfXimFeedback[i];
            builder.enumSet("feedback[" + i + "]", ximFeedback, XimFeedback.class);
        }
    }

    public static RawXimPreeditDraw read(final XByteBuffer buffer) {
        final int inputMethodID = buffer.getCARD16();
        final int inputContextID = buffer.getCARD16();
        final int caret = buffer.getINT32();
        final int chgFirst = buffer.getINT32();
        final int chgLength = buffer.getINT32();
        final int status = buffer.getCARD32asInt();
        final int preeditStringLength = buffer.getCARD16();
        final byte[] preeditString = new byte[preeditStringLength];
        buffer.get(preeditString);
        // Padding is counted over the 2-byte length field plus the string. With 3 string bytes, 5
        // bytes are rounded to 8, so 3 pad bytes are skipped.
        buffer.skipPad( 2 + preeditStringLength, 4);
        final int feedbackArrayLength = buffer.getCARD16();
        // Two pad bytes follow the CARD16 feedback length, keeping the array on a 4-byte boundary.
        buffer.skipPAD8(2);
        // The byte length is shifted right by 2 to get the number of 32-bit entries; any remainder
        // below 4 is dropped.
        final int[] feedbackArray = new int[(feedbackArrayLength >> 2)];
        buffer.get(feedbackArray);

        return new RawXimPreeditDraw(inputMethodID,
                                     inputContextID,
                                     caret,
                                     chgFirst,
                                     chgLength,
                                     status,
                                     preeditStringLength,
                                     preeditString, feedbackArrayLength, feedbackArray);
    }

    public void write(XByteBuffer buffer) {
        buffer.putCARD8((short) XimOpCode.XIM_PREEDIT_DRAW.ordinal());
        buffer.putCARD8((short) 0);
        // Length in 4-byte units after the header: 5 for the IDs, caret, chg_first, chg_length and
        // status, then the padded string block, then 1 for the feedback length and its pad, then
        // the feedback bytes divided by 4. With a 3-byte string and 12 feedback bytes: 5 + 8/4 + 1
        // + 3 = 11.
        buffer.putCARD16(5 + ( (2 + preeditStringLength + XByteBuffer.pad( 2 + preeditStringLength)) >> 2 ) + 1 + (feedbackArrayLength >> 2 ) );
        buffer.putCARD16(inputMethodID);
        buffer.putCARD16(inputContextID);
        buffer.putINT32(caret);
        buffer.putINT32(chgFirst);
        buffer.putINT32(chgLength);
        buffer.putCARD32(status);
        buffer.putCARD16(preeditStringLength);
        buffer.put(preeditString);
        buffer.putPad(2 + preeditStringLength, 4);
        buffer.putCARD16(feedbackArrayLength);
        buffer.putPAD8(2);
        // With a null feedback array no entries follow the count, yet the length field above still
        // adds feedbackArrayLength/4 words, so the two values must agree.
        if(listOfXimFeedback != null)
            buffer.put(listOfXimFeedback);

    }
}
