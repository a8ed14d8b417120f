/*
 * Creates a Render picture over an existing drawable under a new picture id. runRequest checks the
 * version and the new id, resolves the drawable and format, and parses the attribute list against
 * the drawable's screen. It requires the format's depth to equal the drawable's depth, and for
 * windows it requires the format to be compatible with the window's visual. Only then is the
 * Picture built and registered. The already-validated attributes are applied to it last.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderCreatePictureRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Drawable;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.resource.IResourceType;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTFORMAT;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTURE;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTUREATTRIBUTES;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.pictureformatinfo.IPictFormInfo;
import com.meldavex.rx.xserver.protocol.datatypes.DRAWABLE;

import org.jetbrains.annotations.NotNull;

public class RenderCreatePictureRequest extends RenderExtensionRequest<RawRenderCreatePictureRequest> {
    @NotNull private final PICTURE pid;
    @NotNull private final DRAWABLE drawable;
    @NotNull private final PICTFORMAT format;

    public RenderCreatePictureRequest(final Client client, @NotNull final RawRenderCreatePictureRequest rawRequest) {
        super(client, rawRequest);

        pid = new PICTURE(this, rawRequest.pid);
        drawable = new DRAWABLE(this, rawRequest.drawable);
        format = new PICTFORMAT(this, rawRequest.format);
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(0, 0);

        assertLegalNewResource(pid.getValue());

        final Drawable vDrawable = drawable.validate();
        final IPictFormInfo vFormat = format.validate();

        // Attributes are read against the drawable's screen, so any screen-dependent values in
        // them are checked for that screen.
        final PICTUREATTRIBUTES values = new PICTUREATTRIBUTES(this, vDrawable.getScreen(), raw.pictureAttributes);
        // Validation runs here, before any picture exists, so a bad attribute aborts the request
        // with nothing registered.
        values.validate();

        // For example, a depth 24 drawable with a depth 32 format fails here with BadMatch.
        if (vFormat.getDepth() != vDrawable.getDepth()) {
            throw new ErrorException("Drawable and PictFormat depths are not the same", ErrorCode.BadMatch);
        }

        // Only windows have a visual to match; pixmaps skip this check.
        if (vDrawable.getDrawableType().isWindow()) {
            final Window vWindow = (Window) vDrawable;
            if (!vFormat.isCompatibleWithVisual(vWindow.getVisual())) {
                throw new ErrorException("PictFormat mismatches the window's visual", ErrorCode.BadMatch);
            }
        }

        final Picture picture = new Picture(pid.getXID(), vFormat, vDrawable);
        final IResourceType rtPicture = client.getXserver().getGlobals().getResourceTypeManager().rtRenderPicture;
        client.addResource(new Resource(client, pid.getXID(), rtPicture, picture));

        // Attributes are applied after the picture is created and registered, since they need the
        // Picture object to act on.
        values.changeAttributes(picture);
    }
}
