package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawReparentWindowRequest;

/**
 * Reparents the specified window to be the inferior of the specified
 * parent and changes the window's position in the hierarchy.  The
 * saveset is updated as needed.  The window is placed on the top of the
 * stack of its new siblings.
 * <p/>
 * Reparenting a mapped window automatically unmaps the window prior
 * to changing its position in the hierarchy and then maps the new
 * position.  The X server maps the reparented window regardless of the
 * value of the map-when-unmapped attribute.  All descendents of the
 * reparented window are unaffected.
 * <p/>
 * The window manager should intercept reparent operations to its
 * frame, or any of its descendents, using the SubstructureRedirectMask
 * mechanism.
 */
public class ReparentWindowBuilder extends BuilderBase {

    private final RawWINDOW wid;
    private final RawWINDOW pwid;
    private final int x;
    private final int y;

    /**
     * aXPos and aYPos place the window's upper-left outer corner relative to the new parent's
     * origin.
     */
    public ReparentWindowBuilder(final XServerClient client, final int aWindowID, final int aParentID, final int aXPos, final int aYPos) {
        super(client);
        wid = new RawWINDOW(aWindowID);
        pwid = new RawWINDOW(aParentID);
        x = aXPos;
        y = aYPos;
    }

    /**
     * No reply is awaited; any error from the server arrives later on the connection.
     */
    public void send() {
        final RawReparentWindowRequest request = new RawReparentWindowRequest(client.getClientIndex(), client.getNextSequenceNumber(), wid, pwid,
                x, y);
        client.sendRequest(request);
    }
}
