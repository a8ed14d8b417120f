/*
 * Creates an XFixes region resource from a window's bounding or clip region, and needs XFixes
 * version 2.0. runRequest validates the new region ID, the window and the kind value. It copies
 * the chosen region into a RegionWriter, shifts it into window-relative coordinates and registers
 * it through XFixesCreateRegionRequest.createRegionResource.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesCreateRegionFromWindowRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.structures.RegionID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.REGION;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.WindowRegionType;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class XFixesCreateRegionFromWindowRequest extends XFixesExtensionRequest<RawXFixesCreateRegionFromWindowRequest> {
  @NotNull protected final REGION regionID = new REGION(this, raw.region);
  @NotNull protected final WINDOW windowID = new WINDOW(this, raw.window);

  public XFixesCreateRegionFromWindowRequest(Client client, RawXFixesCreateRegionFromWindowRequest rawRequest) {
    super(client, rawRequest);
  }

  @Override
  public void runRequest() throws ErrorException {
    validateNegotiatedVersion(2, 0);

    // This request takes the bounding or clip region of the window and creates a new region resource from it

    final RegionID vRegionID = regionID.validateNewID();

    Window pWin = windowID.validate();
    // verifyEnum turns the raw kind into a WindowRegionType before the switch. Bounding uses the
    // window's effective border and Clip its effective clip, and the default throws
    // IllegalStateException for any other constant.
    WindowRegionType kind = Request.verifyEnum(WindowRegionType.class, raw.kind, "Bad WindowRegionType value");

    RegionWriter region;
    switch (kind) {
      case Bounding -> region = RegionFactory.getInstance().createRegionWriter(pWin.getEffectiveBorder());
      case Clip -> region = RegionFactory.getInstance().createRegionWriter(pWin.getEffectiveClip());
      default -> throw new IllegalStateException("Unexpected enum value: " + kind);
    }

    // Make the region relative to the window origin
    region.translate(-pWin.getX(), -pWin.getY());

    // Example: for a window at x=10, y=20 whose border box starts at (10, 20), the translation
    // above yields a region box starting at (0, 0).
    XFixesCreateRegionRequest.createRegionResource(client, vRegionID, region);
  }
}
