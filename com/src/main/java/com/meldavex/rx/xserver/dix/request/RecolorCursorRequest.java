/*
 * Changes a cursor's foreground and background colours. If that cursor is the one the sprite is
 * showing, it refreshes the sprite so the new colours show at once. No reply is sent.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawRecolorCursorRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.CURSOR;

import org.jetbrains.annotations.NotNull;

public class RecolorCursorRequest extends Request<RawRecolorCursorRequest>
{
    @NotNull private final CURSOR cid;

    public RecolorCursorRequest(Client client, @NotNull RawRecolorCursorRequest r)
    {
        super(client, r);
        this.cid = new CURSOR(this, r.cid);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        CursorResource vCursor = cid.validate();
        vCursor.getCursor().setCursorColors(raw.fgRed, raw.fgGreen, raw.fgBlue, raw.bgRed, raw.bgGreen, raw.bgBlue);
        // This compares the underlying Cursor objects by reference. Any resource wrapping the
        // cursor now on the sprite therefore triggers a refresh, and a cursor that is not shown
        // triggers none.
        if (client.getXserver().getSprite().getCursor().getCursor() == vCursor.getCursor())
        {
            client.getXserver().getSprite().refreshCursor();
        }
    }
}
