/*
 * Moves a window under a new parent. It validates both IDs and then applies four checks, each of
 * which throws BadMatch: same screen, matching depth when the background is relative, class
 * compatibility, and no loop in the tree. Only once every check passes does it call
 * doReparentWindow with the new position and the requesting client.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawReparentWindowRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public final class ReparentWindowRequest extends Request<RawReparentWindowRequest>
{
    @NotNull private final WINDOW wid;
    @NotNull private final WINDOW pwid;

    public ReparentWindowRequest(Client client, @NotNull RawReparentWindowRequest r)
    {
        super(client, r);
        wid = new WINDOW(this, r.wid);
        pwid = new WINDOW(this, r.pwid);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        Window pWin = wid.validate();
        Window pParent = pwid.validate();

        // The screens are compared by reference.
        if (pWin.getScreen() != pParent.getScreen())
        {
            throw new ErrorException("window and parent are on different screens", ErrorCode.BadMatch);
        }

        // Depths have to match only when the window's background is relative; otherwise they may
        // differ.
        if (pWin.isBackgroundRelative() && pParent.getDepth() != pWin.getDepth())
        {
            throw new ErrorException("window and parent have incompatible depths", ErrorCode.BadMatch);
        }
        // Only the case of an IO window going under a non-IO parent is rejected; every other class
        // pairing passes.
        if (pWin.isIOWindow() && !pParent.isIOWindow())
        {
            throw new ErrorException("window and parent have incompatible classes", ErrorCode.BadMatch);
        }
        // This rejects a target parent that is the window itself or that isChildOf reports as
        // under it, since either would put the window inside its own subtree.
        if (pParent == pWin || pParent.isChildOf(pWin))
        {
            throw new ErrorException("cannot reparent a window to itself or a child", ErrorCode.BadMatch);
        }

        // All checks run before this call, so a failing request leaves the tree unchanged.
        pWin.doReparentWindow(pParent, raw.x, raw.y,  client);
    }
}
