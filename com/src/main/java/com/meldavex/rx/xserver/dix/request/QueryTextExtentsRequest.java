/*
 * Answers a client's query for the extents of a string drawn in a font. The constructor only wraps
 * the raw fontable ID. runRequest validates that ID to a Font, reads the request's bytes as a
 * 16-bit string and asks the font for its extents. It then sends those extents back in a reply
 * tagged with the client index and sequence number. A failed validation throws ErrorException
 * before any reply is built.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.reply.RawQueryTextExtentsReply;
import com.meldavex.rx.xserver.clientconnector.request.RawQueryTextExtentsRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.ExtentInfo;
import com.meldavex.rx.xserver.dix.font.XString;
import com.meldavex.rx.xserver.dix.font.XString16;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.FONTABLE;

import org.jetbrains.annotations.NotNull;

public class QueryTextExtentsRequest extends Request<RawQueryTextExtentsRequest>
{
    @NotNull private final FONTABLE fontable;

    public QueryTextExtentsRequest(Client client, @NotNull RawQueryTextExtentsRequest r)
    {
        super(client, r);
        // Only the ID is recorded here; resolving it to a font waits until runRequest.
        this.fontable = new FONTABLE(this, r.fontable);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        Font font = fontable.validate();
        // The bytes are always read as a 16-bit string, whatever form the font uses.
        XString xString = new XString16(raw.getBytes());

        ExtentInfo extentInfo = font.queryTextExtents(xString);   // Issue: send back left and right bearing?

        // Draw direction goes out as its enum ordinal. Each extent is narrowed to a short, which
        // keeps only the low 16 bits, so a width of 40000 would arrive as -25536.
        RawQueryTextExtentsReply reply = new RawQueryTextExtentsReply(client.getClientIndex(), sequenceNumber,
                (byte) extentInfo.getDrawDirection().ordinal(),     // Todo: is drawDirection correct here?
                (short) extentInfo.getFontAscent(),
                (short) extentInfo.getFontDescent(),
                (short) extentInfo.getOverallAscent(),
                (short) extentInfo.getOverallDescent(),
                (short) extentInfo.getOverallWidth(),
                (short) extentInfo.getOverallLeft(),
                (short) extentInfo.getOverallRight());

        sendReply(reply);
    }
}
