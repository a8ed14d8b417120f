/*
 * Sets or clears a picture's transform after checking the negotiated version against 0.6 and
 * resolving the picture. The request's matrix must be affine. An empty matrix clears the transform
 * by passing null; otherwise the matrix is built into an AffineTransform and wrapped in a
 * PictureTransform.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawTRANSFORM;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderSetPictureTransformRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTURE;
import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;
import com.meldavex.rx.xserver.extensions.render.structures.picture.PictureTransform;

import java.awt.geom.AffineTransform;

import org.jetbrains.annotations.NotNull;

public class RenderSetPictureTransformRequest extends RenderExtensionRequest<RawRenderSetPictureTransformRequest> {
    @NotNull
    private final PICTURE picture;

    public RenderSetPictureTransformRequest(Client client, @NotNull final RawRenderSetPictureTransformRequest rawRequest) {
        super(client, rawRequest);
        picture = new PICTURE(this, raw.picture);
    }

    @Override
    public void runRequest() throws ErrorException {
        validateNegotiatedVersion(0, 6);

        IPicture vPicture = picture.validate();

        // This is checked before anything is built, so a non-affine matrix fails with BadValue
        // carrying the offending value, and the picture keeps its old transform.
        if (!raw.transform.isAffine()) {
            throw new ErrorException("Transform is not affine; last row must be [ 0 0 N ]", ErrorCode.BadValue, raw.transform.getBadAffineValue());
        }

        final PictureTransform picTransform;
        // Here null means no transform at all, rather than an identity object.
        if (raw.transform.isEmpty()) {
            picTransform = null;
        } else {
            AffineTransform vTransform = RawTRANSFORM.buildTransform(raw.transform.matrix);
            picTransform = new PictureTransform(vTransform);
        }
        vPicture.changeTransform(picTransform);
    }
}
