/*
 * Handles XFixes SetGCClipRegion. After requiring version 2.0, it resolves an existing graphics
 * context and an optional region. It then sets the GC's clip origin from raw.xOrigin and
 * raw.yOrigin and uses the region as its clip mask.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSetGCClipRegionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.REGION;
import com.meldavex.rx.xserver.protocol.datatypes.GCONTEXT;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * XFixesSetGCClipRegionRequest
 */
public class XFixesSetGCClipRegionRequest extends XFixesExtensionRequest<RawXFixesSetGCClipRegionRequest> {

  /**
   * Declared optional, so the request may name no region; whatever validate returns, null
   * included, goes straight to changeClipMask.
   */
  @NotNull protected final REGION regionID = new REGION(this, raw.region, Optional.ISOPTIONAL);
  @NotNull private final GCONTEXT gcid = new GCONTEXT(this, raw.gc);

  public XFixesSetGCClipRegionRequest(Client client, @NotNull RawXFixesSetGCClipRegionRequest rawRequest) {
    super(client, rawRequest);
  }

  public void runRequest() throws ErrorException {
    //Check Version
    validateNegotiatedVersion(2, 0);

    //Handled Errors
    GC pGC = gcid.validateExisting();
    Region region = regionID.validate();

    //Apply clip origin and mask
    pGC.changeClipXOrigin(raw.xOrigin);
    pGC.changeClipYOrigin(raw.yOrigin);
    pGC.changeClipMask(region);
  }
}
