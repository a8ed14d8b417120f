/*
 * Answers a BigFont QueryFont by resolving the font the request names and sending its metrics in
 * one reply. When the ink min and max bounds differ, it builds a table of distinct per-character
 * metrics and one index per character into that table. When the bounds are equal, every character
 * shares the same metrics, so both lists go out empty. Font properties are converted to name-atom
 * and value pairs.
 */
package com.meldavex.rx.xserver.extensions.bigfont.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCHARINFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONTPROP;
import com.meldavex.rx.xserver.clientconnector.reply.bigfont.RawBigFontQueryFontReply;
import com.meldavex.rx.xserver.clientconnector.request.bigfont.RawBigFontQueryFontRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Font;
import com.meldavex.rx.xserver.dix.font.FontInfo;
import com.meldavex.rx.xserver.dix.font.IFontProperty;
import com.meldavex.rx.xserver.dix.font.SessionFontProperty;
import com.meldavex.rx.xserver.dix.font.XCharInfo;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.FONTABLE;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class BigFontQueryFontRequest extends BigFontExtensionRequest<RawBigFontQueryFontRequest> {
       @NotNull
    private final FONTABLE fontable;

    public BigFontQueryFontRequest(Client client, @NotNull RawBigFontQueryFontRequest rawRequest) {
        super(client, rawRequest);
        // Only the raw id is kept here. It is resolved in runRequest, where validate may throw
        // ErrorException, which ends the request.
        fontable = new FONTABLE(this, raw.fontable);
    }

    @Override
    public void runRequest() throws ErrorException {
        Font pFont = fontable.validate();
        FontInfo fontInfo = pFont.getFontInfo();

        XCharInfo pmax = fontInfo.getInkMaxBounds();
        XCharInfo pmin = fontInfo.getInkMinBounds();

        List<XCharInfo> ci;
        // Equal bounds mean each glyph's metrics equal the bounds themselves, so the per-character
        // list can be left out.
        if (!pmax.hasEqualDimensions(pmin))
            ci = pFont.getInkMetricList();
        else
            ci = Collections.emptyList();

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

        // Gives each distinct metric the index where it was first seen. For ci = [A, B, A, C] this
        // yields A→0, B→1, C→2, so nUniqueCharInfos is 3. This relies on equals and hashCode of
        // XCharInfo.
        HashMap<XCharInfo, Integer> charInfoSet = new HashMap<>(ci.size(), .75f);
        int index = 0;
        for (XCharInfo charInfo : ci) {
            if (!charInfoSet.containsKey(charInfo)) {
                charInfoSet.put(charInfo, index++);
            }
        }

        int nUniqueCharInfos = charInfoSet.size();

        RawCHARINFO[] charInfoArray = new RawCHARINFO[nUniqueCharInfos];
        // Has one slot per character, not per distinct metric.
        short[] indices = new short[ci.size()];

        // HashMap iteration order is arbitrary, so each entry is placed at its stored index rather
        // than in iteration order.
        for (Map.Entry<XCharInfo, Integer> entry : charInfoSet.entrySet()) {
            XCharInfo charInfo = entry.getKey();
            charInfoArray[entry.getValue()] = new RawCHARINFO(
                    charInfo.getLeftSideBearing(),
                    charInfo.getRightSideBearing(),
                    charInfo.getCharacterWidth(),
                    charInfo.getAscent(),
                    charInfo.getDescent(),
                    charInfo.getAttributes());
        }

        index = 0;
        // For [A, B, A, C] this fills indices with [0, 1, 0, 2]. Narrowing to short keeps an index
        // intact only up to 32767.
        for (XCharInfo charInfo : ci) {
            indices[index++] =
                charInfoSet.get(charInfo).shortValue();
        }

        RawFONTPROP[] props = new RawFONTPROP[fontInfo.getnProps()];
        index = 0;
        for (IFontProperty property: fontInfo.getProps()) {
            // Assumes every property is a SessionFontProperty; any other implementation throws
            // ClassCastException here.
            SessionFontProperty fp = (SessionFontProperty)property;
            // A string property sends its value atom's key, and any other property sends its
            // integer value.
            props[index++] = new RawFONTPROP(
                    new RawATOM(fp.getNameAtom().getKey()),
                    fp.isString() ? fp.getValueAtom().getKey() : fp.getIntValue());
        }

        // The first and last row are narrowed to byte, and allExist is sent as 1 or 0.
        RawBigFontQueryFontReply reply = new RawBigFontQueryFontReply(
            client.getClientIndex(),
            sequenceNumber,
            minBounds,
            maxBounds,
            fontInfo.getFirstCol(),
            fontInfo.getLastCol(),
            (short)fontInfo.getDefaultCh().getCARD16(),
            fontInfo.getnProps(),
            fontInfo.getDrawDirection().ordinal(),
            (byte)fontInfo.getFirstRow(),
            (byte)fontInfo.getLastRow(),
            fontInfo.isAllExist() ? 1 : 0,
            fontInfo.getFontAscent(),
            fontInfo.getFontDescent(),
            indices.length,
            nUniqueCharInfos,
            -1,
            0,
            props,
            charInfoArray,
            indices);

        sendReply(reply);
    }
}
