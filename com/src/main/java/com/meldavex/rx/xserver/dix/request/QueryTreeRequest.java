/*
 * Answers a query for a window's place in the hierarchy. The request validates the window, then
 * finds the root window of its screen and the window's parent. It collects the IDs of the
 * children, leaving out composite overlay windows. The reply carries the root, the parent (0 when
 * there is none), the child count and the child IDs.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.RawQueryTreeReply;
import com.meldavex.rx.xserver.clientconnector.request.RawQueryTreeRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class QueryTreeRequest extends Request<RawQueryTreeRequest>
{
    @NotNull private final WINDOW wid;

    public QueryTreeRequest(Client client, @NotNull RawQueryTreeRequest r)
    {
        super(client, r);
        this.wid = new WINDOW(this, r.wid);
    }

    @Override
    public void runRequest() throws ErrorException
    {
        // A bad window ID throws ErrorException here, so no reply is sent.
        Window pWin = wid.validate();
        Window root = pWin.getScreen().getRootWindow();
        // Parent is null for a window with no parent, and the reply then reports 0.
        Window parent = pWin.getParent();

        // Add all children of the window, except composite overlay windows, to the list.
        List<RawWINDOW> childIDList = new LinkedList<>();

        // Children come in whatever order childrenLastToSpecified gives for the screen saver
        // window, and the reply keeps that order.
        for (Window child : pWin.childrenLastToSpecified(pWin.getScreenSaverWindow()))
        {
            // Skipping overlay windows here leaves them out of both the count and the array.
            if (!child.isCompositeOverlayWindow())
            {
                childIDList.add(new RawWINDOW(child.getXID().value()));
            }
        }

        // The count and the array both come from the same list, so they always agree.
        RawQueryTreeReply reply = new RawQueryTreeReply(
                client.getClientIndex(), sequenceNumber,
                new RawWINDOW(root.getXID().value()),
                new RawWINDOW(parent ==  null ? 0 : parent.getXID().value()),
                childIDList.size(),
                childIDList.toArray(new RawWINDOW[childIDList.size()]));
        sendReply(reply);
    }
}
