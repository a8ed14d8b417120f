/*
 * Handles a request to create a pixmap. The new ID is checked and a drawable is resolved to choose
 * the screen. Depth and size are then checked, and the pixmap the screen creates is recorded as a
 * resource of the client.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.xserver.clientconnector.request.RawCreatePixmapRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.PixmapID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;
import com.meldavex.rx.xserver.protocol.datatypes.PIXMAP;

import org.jetbrains.annotations.NotNull;

public class CreatePixmapRequest extends Request<RawCreatePixmapRequest> {
    @NotNull
    protected final PIXMAP pixmapID;
    @NotNull
    protected final DRAWABLE drawableID;

    public CreatePixmapRequest(Client client, @NotNull RawCreatePixmapRequest r) {
        super(client, r);
        pixmapID = new PIXMAP(this, r.pixmapID);
        drawableID = new DRAWABLE(this, r.drawableID);
    }

    @Override
    public void runRequest() throws ErrorException {
        assertLegalNewResource(pixmapID.getValue());
        PixmapID pixmap = pixmapID.getPixmapID();
        Drawable drawable = drawableID.validateGeometrable();
        // Depth one is always accepted; any other depth must be one the drawable's screen
        // supports, otherwise BadValue is thrown carrying that depth. For example, depth 24 passes
        // only if the screen supports it, while depth 1 passes even if it does not.
        if (raw.depth != 1 && !drawable.getScreen().isDepthSupported(raw.depth))
            throw new ErrorException("Unsupported depth", ErrorCode.BadValue, raw.depth);
        // The width and height rules are shared with window creation and are checked only after
        // the depth test.
        CreateWindowRequest.validateWidthAndHeight(raw.width, raw.height, raw.depth);
        Pixmap pPix = drawable.getScreen().createPixmap(pixmap, raw.width, raw.height, raw.depth, client);
        ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();
        client.addResource(new Resource(client, pixmap, rtm.rtPixmap, pPix));
    }
}
