/*
 * Replaces a picture's clip with a list of rectangles and also sets the clip origin; the picture
 * id must resolve to a picture usable as a drawable.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderSetPictureClipRectanglesRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTURE;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import org.jetbrains.annotations.NotNull;

public class RenderSetPictureClipRectanglesRequest extends RenderExtensionRequest<RawRenderSetPictureClipRectanglesRequest> {
    @NotNull
    private final PICTURE picture;

    public RenderSetPictureClipRectanglesRequest(Client client, @NotNull final RawRenderSetPictureClipRectanglesRequest rawRequest) {
        super(client, rawRequest);
        picture = new PICTURE(this, rawRequest.picture);
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(0, 0);

        Picture vPicture = picture.validateAsDrawable();
        // The origins are changed before the mask. The rectangles are merged into one region by
        // asRegion rather than applied one by one.
        vPicture.changeClipXOrigin(raw.clipXOrigin);
        vPicture.changeClipYOrigin(raw.clipYOrigin);
        vPicture.changeClipMask(RawRECTANGLE.asRegion(raw.rectangles));
    }
}
