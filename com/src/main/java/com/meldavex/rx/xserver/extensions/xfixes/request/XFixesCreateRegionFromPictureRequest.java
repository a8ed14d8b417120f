/*
 * Creates an XFixes region resource from the clip mask of a Render picture, and needs XFixes
 * version 2.0. runRequest validates the new region ID and then the picture. It wraps the picture's
 * clip mask in a RegionWriter from the factory and registers it through
 * XFixesCreateRegionRequest.createRegionResource.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesCreateRegionFromPictureRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.RegionID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.render.datatypes.PICTURE;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;
import com.meldavex.rx.xserver.extensions.render.structures.picture.IPicture;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.REGION;

import org.jetbrains.annotations.NotNull;

public class XFixesCreateRegionFromPictureRequest extends XFixesExtensionRequest<RawXFixesCreateRegionFromPictureRequest> {
  @NotNull protected final REGION regionID = new REGION(this, raw.region);
  @NotNull protected final PICTURE pictureID = new PICTURE(this, raw.picture);

  public XFixesCreateRegionFromPictureRequest(Client client, RawXFixesCreateRegionFromPictureRequest rawRequest) {
    super(client, rawRequest);
  }

  @Override
  public void runRequest() throws ErrorException {
    validateNegotiatedVersion(2, 0);

    // This request takes the clip mask from the picture and creates a new region resource from it

    final RegionID vRegionID = regionID.validateNewID();

    // validate yields an IPicture, but only the Picture implementation provides a clip mask. Any
    // other picture kind is rejected with the RenderPicture error, which carries the picture ID.
    IPicture pPicture = pictureID.validate();
    if (!(pPicture instanceof Picture)) {
      throw new ErrorException("Picture is not an image type", ErrorCode.RenderPicture, pictureID.getValue());
    }
    RegionWriter rw = RegionFactory.getInstance().createRegionWriter(((Picture) pPicture).getClipMask());

    // Registration comes last, so a rejected picture or ID never leaves a region resource behind.
    XFixesCreateRegionRequest.createRegionResource(client, vRegionID, rw);
  }
}
