/*
 * Answers a geometry query for a drawable. The id is validated as a drawable whose geometry can be
 * reported, and construct then picks position and border width from the drawable's kind. The reply
 * names the root window of the drawable's screen and carries the drawable's depth and size.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetGeometryReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGetGeometryRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.DrawableType;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;

import java.awt.Point;

import org.jetbrains.annotations.NotNull;

public class GetGeometryRequest extends Request<RawGetGeometryRequest> {

    @NotNull private final DRAWABLE drawableID;  // CARD32

    public GetGeometryRequest(Client client, @NotNull RawGetGeometryRequest r) {
        super(client,r);
        drawableID = new DRAWABLE(this, r.drawableID);
    }

    @Override
    public void runRequest() throws ErrorException {
        // If this checked lookup throws ErrorException, no reply is built or sent.
        Drawable drawable = drawableID.validateGeometrable();

        IRawReply reply = construct(drawable);

        sendReply(reply);

    }


    /*
     * 		REQUEST: GetGeometry(drawable_id)
     *
     * 		REPLY FIELDS:
     *
     * 		root_id
     * 		depth
     * 		x_coordinate
     * 		y_coordinate
     * 		width
     * 		height
     * 		border_width
     */
    @NotNull
    public RawGetGeometryReply construct(@NotNull Drawable drawable) {
        int border_width;
        int x_coordinate;
        int y_coordinate;

        // Buffers and pixmaps have no position or border, so all three fields are zero; any other
        // type goes down the window branch.
        if ((drawable.getDrawableType() == DrawableType.DRAWABLE_BUFFER ) ||
        		drawable.getDrawableType() == DrawableType.PIXMAP) {
            border_width = 0;
            x_coordinate = 0;
            y_coordinate = 0;
        } else {

            // Every drawable that is neither a buffer nor a pixmap reaches this cast, so it must
            // be a Window.
            Window win = (Window) drawable;
            border_width = win.getBorderWidth();
            // Position is taken from the border origin, not from the window's getX/getY.
            Point borderOrigin = win.getBorderOrigin();
            x_coordinate = borderOrigin.x;
            y_coordinate = borderOrigin.y;
        }
        // The root comes from the drawable's screen, so a pixmap also reports the root window of
        // the screen it belongs to.
        return new RawGetGeometryReply(
                client.getClientIndex(), this.sequenceNumber,
                drawable.getDepth(),
                 new RawWINDOW(drawable.getScreen().getRootWindow().getXID().value()),
                x_coordinate, y_coordinate, drawable.getWidth(), drawable.getHeight(),
                border_width);
    }

}
