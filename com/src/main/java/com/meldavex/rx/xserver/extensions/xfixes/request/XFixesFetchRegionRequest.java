/*
 * Replies to a client with the rectangles of one of its regions, and needs XFixes version 2.0.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.reply.xfixes.RawXFixesFetchRegionReply;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesFetchRegionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.REGION;

import org.jetbrains.annotations.NotNull;

public class XFixesFetchRegionRequest extends XFixesExtensionRequest<RawXFixesFetchRegionRequest> {
  @NotNull protected final REGION regionID;

  public XFixesFetchRegionRequest(Client client, @NotNull RawXFixesFetchRegionRequest rawRequest) {
    super(client, rawRequest);

    regionID = new REGION(this, rawRequest.region);
  }

  @Override
  public void runRequest() throws ErrorException {
    validateNegotiatedVersion(2, 0);

    Region region = regionID.validate();

    // The reply pairs the region's extents box with the rectangle list from asRectangles. It is
    // tagged with this request's sequenceNumber and the client index.
    RawRECTANGLE[] rects = region.asRectangles();

    RawXFixesFetchRegionReply reply = new RawXFixesFetchRegionReply(client.getClientIndex(), sequenceNumber,
      new RawRECTANGLE(region.getExtents()), rects);
    sendReply(reply);
  }
}
