/*
 * Creates a linear gradient picture under a new picture id, using the Render extension's ARGB
 * format. After the version check against 0.10 and the new-id check, it pairs stops and colors
 * into StopData. When the two end points are equal, the gradient becomes a solid fill instead.
 * Either picture is registered with the client as a picture resource.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderCreateLinearGradientRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTURE;
import com.meldavex.rx.xserver.extensions.render.request.helper.StopData;
import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;
import com.meldavex.rx.xserver.extensions.render.structures.picture.PictureForLinearGradient;
import com.meldavex.rx.xserver.extensions.render.structures.picture.PictureForSolidFill;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;

import org.jetbrains.annotations.NotNull;

public class RenderCreateLinearGradientRequest extends RenderExtensionRequest<RawRenderCreateLinearGradientRequest> {
    @NotNull private final PICTURE pid;

    public RenderCreateLinearGradientRequest(final Client client, final RawRenderCreateLinearGradientRequest rawRequest) {
        super(client, rawRequest);
        pid = new PICTURE(this, rawRequest.pid);
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(0, 10);

        assertLegalNewResource(pid.getValue());

        // StopData is built before the end points are compared, so it is constructed on both
        // branches, even though only the gradient branch receives it.
        final StopData stopData = new StopData(raw.stops, raw.colors);
        final IPictFormInfo vFormat = client.getXserver().getExtensionManager().getRenderExtension().getARGBFormat();
        // Coincident end points degenerate to a solid fill of the first color
        final IPicture picture = raw.point1.equals(raw.point2)
                ? new PictureForSolidFill(pid.getXID(), vFormat, raw.colors[0])
                : new PictureForLinearGradient(pid.getXID(), vFormat, raw, stopData);
        final IResourceType rtPicture = client.getXserver().getGlobals().getResourceTypeManager().rtRenderPicture;
        client.addResource(new Resource(client, pid.getXID(), rtPicture, picture));
    }
}
