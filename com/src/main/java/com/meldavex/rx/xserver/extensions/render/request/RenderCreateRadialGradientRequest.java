/*
 * Creates a radial gradient picture under a new picture id. It checks the version against 0.10 and
 * the new id, and pairs stops and colors into StopData. It then checks the two circles: the outer
 * radius must be positive, the inner radius non-negative, and the inner circle must lie inside the
 * outer one. A PictureForRadialGradient in the extension's ARGB format is then registered as a
 * picture resource.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderCreateRadialGradientRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTURE;
import com.meldavex.rx.xserver.extensions.render.request.helper.StopData;
import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;
import com.meldavex.rx.xserver.extensions.render.structures.picture.PictureForRadialGradient;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;

import org.jetbrains.annotations.NotNull;

public class RenderCreateRadialGradientRequest extends RenderExtensionRequest<RawRenderCreateRadialGradientRequest> {
    @NotNull private final PICTURE pid;

    public RenderCreateRadialGradientRequest(final Client client, final RawRenderCreateRadialGradientRequest rawRequest) {
        super(client, rawRequest);
        pid = new PICTURE(this, rawRequest.pid);
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(0, 10);

        assertLegalNewResource(pid.getValue());

        final StopData stopData = new StopData(raw.stops, raw.colors);

        // Float.compare orders -0.0 below 0.0, so a negative-zero inner radius fails the check
        // below as negative, while an outer radius of 0 or less fails here.
        if (Float.compare(raw.outerRadius.getFloat(), 0.0f) <= 0) {
            throw new ErrorException("Outer radius must be positive", ErrorCode.BadValue, raw.outerRadius.value);
        }
        if (Float.compare(raw.innerRadius.getFloat(), 0.0f) < 0) {
            throw new ErrorException("Inner radius must be non-negative", ErrorCode.BadValue, raw.innerRadius.value);
        }
        // The center offset is inner minus outer, and its length, from segmentLength, is the
        // distance between the two centers.
        final float dx = raw.innerCenter.x.getFloat() - raw.outerCenter.x.getFloat();
        final float dy = raw.innerCenter.y.getFloat() - raw.outerCenter.y.getFloat();
        final float distance = PictureForRadialGradient.segmentLength(dx, dy);
        // Containment requires distance plus inner radius to be at most the outer radius. With
        // distance 5 and outer radius 10, an inner radius of 6 gives 11 and fails, while 5 gives
        // exactly 10 and passes. The BadValue reports the inner radius value.
        if (distance + raw.innerRadius.getFloat() > raw.outerRadius.getFloat()) {
            throw new ErrorException("Inner circle must be completely contained by outer circle", ErrorCode.BadValue, raw.innerRadius.value);
        }

        final IPictFormInfo vFormat = client.getXserver().getExtensionManager().getRenderExtension().getARGBFormat();
        final IPicture picture = new PictureForRadialGradient(pid.getXID(), vFormat, raw, stopData);
        final IResourceType rtPicture = client.getXserver().getGlobals().getResourceTypeManager().rtRenderPicture;
        client.addResource(new Resource(client, pid.getXID(), rtPicture, picture));
    }
}
