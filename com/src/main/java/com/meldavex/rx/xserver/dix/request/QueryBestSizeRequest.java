/*
 * Answers a QueryBestSize request. It parses the shape class and resolves the drawable, then
 * rejects any shape other than Cursor on an undrawable window with BadMatch. Otherwise it asks the
 * drawable's screen for the best size of that shape. The width and height go back in a reply
 * tagged with the request's sequence number.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.reply.RawQueryBestSizeReply;
import com.meldavex.rx.xserver.clientconnector.request.RawQueryBestSizeRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.DrawableType;
import com.meldavex.rx.xserver.dix.structures.QueryBestSizeShape;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;

import java.awt.Dimension;

import org.jetbrains.annotations.NotNull;

/**
 * Return the best size for a given class of objects and the given dimension.
 */
public class QueryBestSizeRequest extends Request<RawQueryBestSizeRequest> {

    private final byte shapeValue;

    @NotNull
    private final DRAWABLE drawableID;

    public QueryBestSizeRequest(Client client, @NotNull RawQueryBestSizeRequest r) {
        super(client, r);
        shapeValue = r.shapeValue;
        drawableID = new DRAWABLE(this, r.drawableID);
    }

    @Override
    public void runRequest() throws ErrorException {

        QueryBestSizeShape shape = verifyEnum(
                QueryBestSizeShape.class, shapeValue, "Bad best size shape value");

        Drawable drawable = drawableID.validateGeometrable();

        // Cursor is the only shape allowed when the drawable is an undrawable window; any other
        // shape there raises BadMatch with an empty message.
        if(shape != QueryBestSizeShape.Cursor &&
                drawable.getDrawableType() == DrawableType.UNDRAWABLE_WINDOW) {
            throw new ErrorException("", ErrorCode.BadMatch);
        }

        // The size depends only on the screen and the shape; the drawable is used just to pick the
        // screen and for the type check above.
        Dimension size = drawable.getScreen().queryBestSize(shape);

        /* Build the reply */
        RawQueryBestSizeReply reply = new RawQueryBestSizeReply(client.getClientIndex(), sequenceNumber,
                 size.width, size.height);

        sendReply(reply);
    }

}
