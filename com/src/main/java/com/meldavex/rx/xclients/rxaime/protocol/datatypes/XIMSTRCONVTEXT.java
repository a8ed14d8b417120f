/*
 * Decodes string-conversion text laid out as a CARD16 feedback bit mask, a CARD16 byte length, the
 * text and its padding. Then come a CARD16 feedback length, two pad bytes and that many feedback
 * bytes, which are skipped. Only the mask, the decoded text and the feedback length are kept, and
 * debug spells the mask out using the bit names listed below.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class XIMSTRCONVTEXT
{
    /*
        LeftEdge 0x00000001
        RightEdge 0x00000002
        TopEdge 0x00000004
        BottomEdge 0x00000008
        Concealed 0x00000010
        Wrapped 0x00000020
    */

    private final int feedback;
    private final String retrievedString;
    private final int feedbackArrayLength;

    public XIMSTRCONVTEXT(int feedback, String retrievedString, int feedbackArrayLength)
    {
        this.feedback = feedback;
        this.retrievedString = retrievedString;
        this.feedbackArrayLength = feedbackArrayLength;
    }

    public void debug(ProtocolDebugBuilder builder)
    {
        final StringBuilder sb = new StringBuilder();

        // Each set bit adds its name and a space, so 0x05 gives "LeftEdge TopEdge " and a mask of
        // 0 gives an empty description.
        if ((feedback & 0x01) != 0)
        {
            sb.append("LeftEdge ");
        }
        if ((feedback & 0x02) != 0)
        {
            sb.append("RightEdge ");
        }
        if ((feedback & 0x04) != 0)
        {
            sb.append("TopEdge ");
        }
        if ((feedback & 0x08) != 0)
        {
            sb.append("BottomEdge ");
        }
        if ((feedback & 0x10) != 0)
        {
            sb.append("Concealed ");
        }
        if ((feedback & 0x20) != 0)
        {
            sb.append("Wrapped ");
        }

        builder.description("conversion feedback", sb.toString());
        builder.description("retrieved string", retrievedString);
        builder.decimal("feedback array length", feedbackArrayLength);
    }

    public static XIMSTRCONVTEXT read(XByteBuffer buf)
    {
        final int feedback = buf.getCARD16();
        final int strlen = buf.getCARD16();
        final byte[] bytes = new byte[strlen];
        buf.get(bytes);
        // The padding after the text depends on strlen and the 4 passed here.
        buf.skipPad(strlen, 4);
        final int feedbackLength = buf.getCARD16();
        buf.skipPAD8(2);
        // skip feedback
        buf.skipPAD8(feedbackLength);
        return new XIMSTRCONVTEXT(feedback, new String(bytes), feedbackLength);
    }
}
