/*
 * Creates an XFixes region resource from a client-supplied list of rectangles, and needs XFixes
 * version 2.0. It also provides createRegionResource, the shared helper that the region-from-GC,
 * region-from-picture and region-from-window requests call to register their result.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesCreateRegionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.resource.Resource;
import com.meldavex.rx.xserver.dix.resource.ResourceTypeManager;
import com.meldavex.rx.xserver.dix.structures.RegionID;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.REGION;

import org.jetbrains.annotations.NotNull;

public class XFixesCreateRegionRequest extends XFixesExtensionRequest<RawXFixesCreateRegionRequest> {
  @NotNull protected final REGION regionID = new REGION(this, raw.region);

  /**
   * Wraps the region in a Resource of the server's region resource type, owned by the client and
   * keyed by the given ID, then adds it to the client's resources. Each caller validates the new
   * ID with validateNewID before calling this.
   */
  public static void createRegionResource(@NotNull Client client, RegionID vRegionID, RegionWriter pRegion) {
    ResourceTypeManager rtm = client.getXserver().getGlobals().getResourceTypeManager();

    client.addResource(new Resource(client, vRegionID, rtm.rtRegion, pRegion));
  }

  public XFixesCreateRegionRequest(Client client, RawXFixesCreateRegionRequest rawRequest) {
    super(client, rawRequest);
  }

  @Override
  public void runRequest() throws ErrorException {
    validateNegotiatedVersion(2, 0);

    final RegionID vRegionID = regionID.validateNewID();

    RegionWriter pRegion = RawRECTANGLE.asRegionWriter(raw.rects);
    createRegionResource(client, vRegionID, pRegion);
  }
}
