/*
 * Builds the QueryFont reply. fontable.validate yields the Font, and its FontInfo supplies the ink
 * min and max bounds, row and column ranges, default character, draw direction, ascent, descent
 * and properties. Each internal XCharInfo and font property is copied into its raw wire type
 * before the reply is sent. Per-character metrics are included only when the min and max bounds
 * differ.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCHARINFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONTPROP;
import com.meldavex.rx.xserver.clientconnector.reply.RawQueryFontReply;
import com.meldavex.rx.xserver.clientconnector.request.RawQueryFontRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.FontInfo;
import com.meldavex.rx.xserver.dix.font.FontOrigin;
import com.meldavex.rx.xserver.dix.font.IFontProperty;
import com.meldavex.rx.xserver.dix.font.SessionFontProperty;
import com.meldavex.rx.xserver.dix.font.XCharInfo;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.FONTABLE;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Retrieves information about a Font.
 */
public class QueryFontRequest extends Request<RawQueryFontRequest> {

    @NotNull
    private final FONTABLE fontable;

    public QueryFontRequest(Client client, @NotNull RawQueryFontRequest r) {
        super(client, r);
        fontable = new FONTABLE(this, r.fontable);
    }

    @Override
    public void runRequest() throws ErrorException {


        Font pFont = fontable.validate();
        FontInfo fontInfo = pFont.getFontInfo();

        // The reply's min and max bounds are taken from the ink bounds.
        final XCharInfo pmax = fontInfo.getInkMaxBounds();
        final XCharInfo pmin = fontInfo.getInkMinBounds();

        /* If all characters have the same ink dimensions, we don't have to send any char info */
        List<XCharInfo> ci;
        // When the min and max ink bounds have equal dimensions, all characters share those
        // metrics, so an empty list is sent and the bounds alone describe them; otherwise the
        // font's full ink metric list is sent.
        if (pmax.hasEqualDimensions(pmin)) {
            ci = Collections.emptyList();
        } else {
            ci = pFont.getInkMetricList();
        }


        RawCHARINFO minBounds = new RawCHARINFO(
                pmin.getLeftSideBearing(),
                pmin.getRightSideBearing(),
                pmin.getCharacterWidth(),
                pmin.getAscent(),
                pmin.getDescent(),
                pmin.getAttributes());

        RawCHARINFO maxBounds = new RawCHARINFO(
                pmax.getLeftSideBearing(),
                pmax.getRightSideBearing(),
                pmax.getCharacterWidth(),
                pmax.getAscent(),
                pmax.getDescent(),
                pmax.getAttributes());

        int index;
        // Its length is also sent as the reply's char-info count, so that count is zero in the
        // equal-bounds case.
        RawCHARINFO[] charinfos = new RawCHARINFO[ci.size()];
        index = 0;
        for (XCharInfo cinfo : ci) {
            charinfos[index++] = new RawCHARINFO(
                    cinfo.getLeftSideBearing(),
                    cinfo.getRightSideBearing(),
                    cinfo.getCharacterWidth(),
                    cinfo.getAscent(),
                    cinfo.getDescent(),
                    cinfo.getAttributes());
        }

        // The array is sized by getnProps and filled in order from getProps, so the two must
        // report the same number of entries.
        RawFONTPROP[] props = new RawFONTPROP[fontInfo.getnProps()];
        index = 0;
        for (IFontProperty fp1 : fontInfo.getProps()) {
            // Each property is cast to SessionFontProperty, which gives the atom keys the reply
            // needs.
            final SessionFontProperty fp = (SessionFontProperty) fp1;
            // For a null entry, the code logs its index, the font name and the origin file name
            // (or a placeholder when the origin is null), then the name of every property slot.
            if (fp == null) {
                FontOrigin origin = pFont.getOrigin();
                final String fileName = origin == null ? "(origin is null)" : origin.getFileName();
                logger.error("QueryFontRequest: a FontProperty entry is null at index=" + index + ", font=" +
                        pFont.getFontName() + ", file=" + fileName);
                for (int index1 = 0; index1 < fontInfo.getnProps(); index1++) {
                    final IFontProperty fp2 = fontInfo.getProps()[index1];
                    logger.error("FontProperty[" + index1 + "] = " + (fp2 == null ? "null" : fp2.getName()));
                }
            }
            // The name is sent as an atom; the value is the value atom's key for string properties
            // and the integer value otherwise.
            props[index++] = new RawFONTPROP(new RawATOM(fp.getNameAtom().getKey()), fp.isString() ? fp.getValueAtom().getKey() : fp.getIntValue());
        }

        /* Build reply message */
        RawQueryFontReply reply = new RawQueryFontReply(
                client.getClientIndex(), sequenceNumber,
                minBounds,
                maxBounds,
                fontInfo.getFirstCol(),
                fontInfo.getLastCol(),
                (short) fontInfo.getDefaultCh().getCARD16(),
                fontInfo.getnProps(),
                fontInfo.getDrawDirection().ordinal(),
                (byte) fontInfo.getFirstRow(),
                (byte) fontInfo.getLastRow(),
                fontInfo.isAllExist() ? 1 : 0,
                fontInfo.getFontAscent(),
                fontInfo.getFontDescent(),
                charinfos.length, props, charinfos);
        sendReply(reply);
    }
}
