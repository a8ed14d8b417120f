/*
 * Handles XFixes SetRegion. After requiring version 2.0, it resolves the destination region as a
 * writer, builds a new Region from the request's rectangle list, and copies that Region into the
 * destination through the writer.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSetRegionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.REGION;

import org.jetbrains.annotations.NotNull;

/**
 * XFixesSetRegionRequest
 */
public class XFixesSetRegionRequest extends XFixesExtensionRequest<RawXFixesSetRegionRequest> {

  @NotNull protected final REGION regionID = new REGION(this, raw.region);

  public XFixesSetRegionRequest(Client client, @NotNull RawXFixesSetRegionRequest rawRequest) {
    super(client, rawRequest);
  }

  @Override
  public void runRequest() throws ErrorException {
    //Check Version
    validateNegotiatedVersion(2, 0);

    //Handled Errors
    RegionWriter region = regionID.validate();
    // The rectangles are converted only after the destination id has been validated, so an unknown
    // region stops the request before any conversion happens.
    Region pRegion = RawRECTANGLE.asRegion(raw.rects);
    region.copy(pRegion);
  }
}
