/*
 * Writes into the destination region a copy of the source region with every box grown outward, and
 * needs XFixes version 3.0. The request's left and top amounts move each box's start outward, and
 * its right and bottom amounts move each box's end outward.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesExpandRegionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionAppender;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.REGION;

import org.jetbrains.annotations.NotNull;

public class XFixesExpandRegionRequest extends XFixesExtensionRequest<RawXFixesExpandRegionRequest> {
  @NotNull private final REGION sourceID;
  @NotNull private final REGION destID;

  public XFixesExpandRegionRequest(Client client, RawXFixesExpandRegionRequest rawRequest) {
    super(client, rawRequest);

    sourceID = new REGION(this, raw.source);
    destID = new REGION(this, raw.destination);
  }

  @Override
  public void runRequest() throws ErrorException {
    validateNegotiatedVersion(3, 0);

    Region pSource = sourceID.validate();
    RegionWriter pDest = destID.validate();

    RegionAppender appender = RegionFactory.getInstance().createRegionAppender();
    for (Box box : pSource) {
      // Example: with left 1, top 3, right 2 and bottom 4, the box (5,5)-(10,10) becomes
      // (4,2)-(12,14).
      Box offsetBox = new Box(box.getX1() - raw.left, box.getY1() - raw.top, box.getX2() + raw.right, box.getY2() + raw.bottom);
      appender.append(offsetBox);
    }

    // The whole result is built before the copy, so source and destination may name the same
    // region without the loop reading boxes it has already replaced.
    pDest.copy(appender.getResult());
  }
}
