/*
 * Prepares a create-glyph-cursor request whose source and mask shapes come from characters in two
 * fonts, and sends it through the client. Everything is fixed in the constructor, including colors
 * unpacked from two XRGB objects. There are no setters, so send always packs the values captured
 * at construction.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;
import com.meldavex.rx.xserver.clientconnector.request.RawCreateGlyphCursorRequest;
import com.meldavex.rx.xserver.dix.colormap.XRGB;

public class CreateGlyphCursorBuilder extends BuilderBase {

    private final RawCURSOR cid;
    private final RawFONT sourceID;
    private final RawFONT maskID;
    private final int schar;
    private final int mchar;
    private final int fgRed;
    private final int fgGreen;
    private final int fgBlue;
    private final int bgRed;
    private final int bgGreen;
    private final int bgBlue;

    public CreateGlyphCursorBuilder(XServerClient client, int cursorID, int aSourceFontID, int aMaskFontID, int aSourceChar, int aMaskChar, XRGB aForeground, XRGB aBackground) {
        super(client);
        this.cid = new RawCURSOR(cursorID);
        this.sourceID = new RawFONT(aSourceFontID);
        this.maskID = new RawFONT(aMaskFontID);
        // The character codes are passed through unchanged, with no range check made on them here.
        this.schar = aSourceChar;
        this.mchar = aMaskChar;
        // The color components are copied out as ints now, so later changes to aForeground or
        // aBackground do not reach the request; a null XRGB throws NullPointerException at this
        // point.
        this.fgRed = aForeground.getRed();
        this.fgGreen = aForeground.getGreen();
        this.fgBlue = aForeground.getBlue();
        this.bgRed = aBackground.getRed();
        this.bgGreen = aBackground.getGreen();
        this.bgBlue = aBackground.getBlue();
    }

    public void send() {
        RawCreateGlyphCursorRequest request = new RawCreateGlyphCursorRequest(this.client.getClientIndex(), this.client.getNextSequenceNumber(),
                this.cid, this.sourceID, this.maskID, this.schar, this.mchar,
                this.fgRed, this.fgGreen, this.fgBlue, this.bgRed, this.bgGreen, this.bgBlue);

        this.client.sendRequest(request);
    }

}
