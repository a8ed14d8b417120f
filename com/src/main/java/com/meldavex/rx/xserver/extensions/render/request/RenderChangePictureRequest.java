/*
 * Handles the Render ChangePicture request: it validates the target picture, wraps the raw
 * attribute values together with the picture's screen, checks them and then applies them to the
 * picture.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderChangePictureRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTURE;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTUREATTRIBUTES;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;

import org.jetbrains.annotations.NotNull;

public class RenderChangePictureRequest extends RenderExtensionRequest<RawRenderChangePictureRequest> {

    @NotNull
    private final PICTURE pid;

    public RenderChangePictureRequest(Client client, @NotNull RawRenderChangePictureRequest rawRequest) {
        super(client, rawRequest);
        pid = new PICTURE(this, raw.pid);
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(0, 0);
        // validate returns an IPicture. Only a Picture has a drawable, so the wrapper below gets
        // that drawable's screen for a Picture and null for any other kind.
        IPicture vPicture = pid.validate();

        // Validate subresources
        PICTUREATTRIBUTES values = new PICTUREATTRIBUTES(
                this,
                vPicture instanceof Picture ? ((Picture)vPicture).getDrawable().getScreen() : null,
                raw.values);
        // Checking comes before changeAttributes, so the values are validated before any of them
        // are applied.
        values.validate();
        values.changeAttributes(vPicture);
    }
}
