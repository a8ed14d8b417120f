/*
 * Handles XFixes SubtractRegion. After requiring version 2.0, it resolves the two source regions
 * and the destination region, then calls subtract on the destination writer with source1 and
 * source2.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSubtractRegionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.REGION;

import org.jetbrains.annotations.NotNull;

/**
 * XFixesSubtractRegionRequest
 */
public class XFixesSubtractRegionRequest extends XFixesExtensionRequest<RawXFixesSubtractRegionRequest> {

  @NotNull protected final REGION source1ID = new REGION(this, raw.source1);
  @NotNull protected final REGION source2ID = new REGION(this, raw.source2);
  @NotNull protected final REGION destID = new REGION(this, raw.destination);

  public XFixesSubtractRegionRequest(Client client, @NotNull RawXFixesSubtractRegionRequest rawRequest) {
    super(client, rawRequest);
  }

  @Override
  public void runRequest() throws ErrorException {
    //Check Version
    validateNegotiatedVersion(2, 0);

    //Handled Errors
    Region source1 =  source1ID.validate();
    Region source2 = source2ID.validate();
    RegionWriter dest = destID.validate();
    dest.subtract(source1, source2);
  }
}
