/*
 * Handles a request to build a cursor from two font glyphs. After the cursor ID is checked, the
 * source and mask characters are wrapped as XChar values. These are passed to CursorUtil with both
 * font IDs, the foreground and background colour components, the client and a fresh cursor serial.
 * The resulting cursor is then registered under the new ID.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawCreateGlyphCursorRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.ICursor;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.cursor.CursorUtil;
import com.meldavex.rx.xserver.dix.font.XChar;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.CURSOR;
import com.meldavex.rx.xserver.protocol.datatypes.FONT;

import org.jetbrains.annotations.NotNull;

public class CreateGlyphCursorRequest extends Request<RawCreateGlyphCursorRequest> {
    @NotNull
    private final CURSOR cid;
    @NotNull
    private final FONT sourceID;
    @NotNull
    private final FONT maskID;

    public CreateGlyphCursorRequest(Client client, @NotNull RawCreateGlyphCursorRequest r) {
        super(client, r);
        cid = new CURSOR(this, r.cid);
        sourceID = new FONT(this, r.sourceID);
        maskID = new FONT(this, r.maskID);
    }

    @Override
    public void runRequest() throws ErrorException {
        // The ID is checked first, so a bad cursor ID fails before any font is touched.
        assertLegalNewResource(cid.getValue());
        XChar sourceChar = new XChar(raw.schar);
        XChar maskChar = new XChar(raw.mchar);
        // Font lookup and glyph handling happen inside allocGlyphCursorByID; any ErrorException it
        // throws ends the request before a resource is added.
        ICursor cursor = CursorUtil.allocGlyphCursorByID(sourceID.getFontID(), sourceChar,
                maskID.getFontID(), maskChar, raw.fgRed,
                raw.fgGreen, raw.fgBlue, raw.bgRed,
                raw.bgGreen, raw.bgBlue, client, client.getXserver().getNextCursorSerial());
        ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
        client.addResource(new Resource(client, cid.getCursorID(), rtm.rtCursor, new CursorResource(cursor)));
    }
}
