/*
 * Handles XFixes SetPictureClipRegion, the Render-picture counterpart of the GC clip request.
 * After requiring version 2.0, it resolves the picture and rejects any picture that is not a
 * Picture. It then resolves an optional region and sets the picture's clip origin and clip mask
 * from the request.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSetPictureClipRegionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTURE;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.REGION;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * XFixesSetPictureClipRegionRequest
 */
public class XFixesSetPictureClipRegionRequest extends XFixesExtensionRequest<RawXFixesSetPictureClipRegionRequest> {

  @NotNull protected final REGION regionID = new REGION(this, raw.region, Optional.ISOPTIONAL);
  @NotNull protected final PICTURE pictureID = new PICTURE(this, raw.picture);

  public XFixesSetPictureClipRegionRequest(Client client, @NotNull RawXFixesSetPictureClipRegionRequest rawRequest) {
    super(client, rawRequest);
  }

  public void runRequest() throws ErrorException {
    //Check Version
    validateNegotiatedVersion(2, 0);

    //Handled Errors
    IPicture picture = pictureID.validate();
    // The clip setters are called only on the Picture type; any other IPicture implementation
    // fails with a RenderPicture error carrying the raw id from pictureID.getValue().
    if (!(picture instanceof Picture vPicture)) {
      throw new ErrorException("Picture is not an image type", ErrorCode.RenderPicture, pictureID.getValue());
    }
    // The picture check runs before the region lookup, so a request with both a wrong picture and
    // a bad region reports the picture error.
    Region pRegion = regionID.validate();

    vPicture.changeClipXOrigin(raw.xOrigin);
    vPicture.changeClipYOrigin(raw.yOrigin);
    vPicture.changeClipMask(pRegion);
  }
}
