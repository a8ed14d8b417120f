/*
 * Creates a solid-fill picture under a new picture id. After checking the version against 0.10 and
 * the new id, it converts the request's color to premultiplied form and builds a
 * PictureForSolidFill in the Render extension's ARGB format. That picture is registered with the
 * client as a picture resource.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawCOLOR;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderCreateSolidFillRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTURE;
import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;
import com.meldavex.rx.xserver.extensions.render.structures.picture.PictureForSolidFill;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;

import org.jetbrains.annotations.NotNull;

public class RenderCreateSolidFillRequest extends RenderExtensionRequest<RawRenderCreateSolidFillRequest> {
    @NotNull private final PICTURE pid;

    public RenderCreateSolidFillRequest(final Client client, @NotNull final RawRenderCreateSolidFillRequest rawRequest) {
        super(client, rawRequest);
        pid = new PICTURE(this, rawRequest.pid);
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(0, 10);

        assertLegalNewResource(pid.getValue());

        // The color is stored premultiplied, so each color channel is already scaled by alpha when
        // the fill is used.
        final RawCOLOR vColor = raw.color.asPremultiplied();
        // As with the gradient requests, the format is fixed to the extension's ARGB format rather
        // than chosen by the client.
        final IPictFormInfo vFormat = client.getXserver().getExtensionManager().getRenderExtension().getARGBFormat();
        final IPicture picture = new PictureForSolidFill(pid.getXID(), vFormat, vColor);
        final IResourceType rtPicture = client.getXserver().getGlobals().getResourceTypeManager().rtRenderPicture;
        client.addResource(new Resource(client, pid.getXID(), rtPicture, picture));
    }
}
