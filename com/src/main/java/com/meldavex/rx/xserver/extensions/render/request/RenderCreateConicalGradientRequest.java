/*
 * Creates a conical gradient picture under a new picture id. After the version check against 0.10
 * and the new-id check, it pairs the raw stops and colors into StopData and takes the Render
 * extension's ARGB format. It builds a PictureForConicalGradient from the id, that format, the
 * whole raw request and the stop data. The result is registered with the client as a picture
 * resource.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderCreateConicalGradientRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTURE;
import com.meldavex.rx.xserver.extensions.render.request.helper.StopData;
import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;
import com.meldavex.rx.xserver.extensions.render.structures.picture.PictureForConicalGradient;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;

import org.jetbrains.annotations.NotNull;

public class RenderCreateConicalGradientRequest extends RenderExtensionRequest<RawRenderCreateConicalGradientRequest> {
    @NotNull private final PICTURE pid;

    public RenderCreateConicalGradientRequest(final Client client, final RawRenderCreateConicalGradientRequest rawRequest) {
        super(client, rawRequest);
        pid = new PICTURE(this, rawRequest.pid);
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(0, 10);

        assertLegalNewResource(pid.getValue());

        // Stops and colors are paired here; the picture then receives this StopData rather than
        // the raw arrays.
        final StopData stopData = new StopData(raw.stops, raw.colors);
        // The client supplies no format for a gradient; the extension's ARGB format is always
        // used.
        final IPictFormInfo vFormat = client.getXserver().getExtensionManager().getRenderExtension().getARGBFormat();
        // The full raw request is passed through, so the picture reads its own geometry fields
        // from it.
        final IPicture picture = new PictureForConicalGradient(pid.getXID(), vFormat, raw, stopData);
        final IResourceType rtPicture = client.getXserver().getGlobals().getResourceTypeManager().rtRenderPicture;
        client.addResource(new Resource(client, pid.getXID(), rtPicture, picture));
    }
}
