/*
 * Pairs a font ID with the query reply that describes that font; both are fixed at construction
 * and returned as given.
 */
package com.meldavex.rx.xclients.lib;

import com.meldavex.rx.xserver.clientconnector.reply.RawQueryFontReply;

public class XFont {
    private final int fid;
    private final RawQueryFontReply font;

    public XFont(int aFontID, RawQueryFontReply aFontReply) {
        fid = aFontID;
        font = aFontReply;
    }

    public int getFontID() {
        return fid;
    }

    public RawQueryFontReply getFont() {
        return font;
    }
}
