/*
 * Creates an XFixes region resource from the client clip of an existing GC, and needs negotiated
 * XFixes version 2.0. runRequest validates the new region ID and then the GC. It turns the clip
 * into a Region and hands it to XFixesCreateRegionRequest.createRegionResource, which registers it
 * for the client.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesCreateRegionFromGCRequest;
import com.meldavex.rx.xserver.ddx.javami.pixmap.Pixmap1;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.RegionID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.REGION;
import com.meldavex.rx.xserver.protocol.datatypes.GCONTEXT;

import org.jetbrains.annotations.NotNull;

public class XFixesCreateRegionFromGCRequest extends XFixesExtensionRequest<RawXFixesCreateRegionFromGCRequest> {
  /**
   * These initializers read raw, which works because Java runs field initializers only after
   * super(client, rawRequest) returns.
   */
  @NotNull protected final REGION regionID = new REGION(this, raw.region);
  @NotNull private final GCONTEXT gcid = new GCONTEXT(this, raw.gc);

  public XFixesCreateRegionFromGCRequest(Client client, RawXFixesCreateRegionFromGCRequest rawRequest) {
    super(client, rawRequest);
  }

  @Override
  public void runRequest() throws ErrorException {
    validateNegotiatedVersion(2, 0);

    // This request takes only the *client clip* from the GC and creates a new region resource from it

    final RegionID vRegionID = regionID.validateNewID();

    // The new ID is checked before the GC, so when both are bad the new-ID error is the one
    // reported.
    GC pGC = gcid.validateExisting();

    Region region;
    // A pixmap clip is accepted only when its DDX drawable is a Pixmap1, which converts itself to
    // a region; any other pixmap gives BadMatch. A GC with neither a pixmap nor a region clip
    // gives BadImplementation.
    switch (pGC.getClientClipType()) {
      case PIXMAP -> {
        Pixmap pPixmap = (Pixmap) pGC.getClientClip();
        if (pPixmap.getDDXDrawable() instanceof Pixmap1) {
          region = ((Pixmap1) pPixmap.getDDXDrawable()).asRegion();
        } else {
          throw new ErrorException("Pixmap of wrong depth", ErrorCode.BadMatch);
        }
      }
      case REGION -> region = (Region) pGC.getClientClip();
      default -> throw new ErrorException("GC has no client clip", ErrorCode.BadImplementation);
    }

    // Resource creation is the last step, so any error thrown above leaves no region resource
    // behind.
    XFixesCreateRegionRequest.createRegionResource(client, vRegionID, RegionFactory.getInstance().createRegionWriter(region));
  }
}
