/*
 * Handles XFixes TranslateRegion. After requiring version 2.0, it resolves the region as a writer
 * and shifts it in place by the request's dx and dy offsets.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesTranslateRegionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.region.RegionWriter;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.REGION;

import org.jetbrains.annotations.NotNull;

/**
 * XFixesTranslateRegionRequest
 */
public class XFixesTranslateRegionRequest extends XFixesExtensionRequest<RawXFixesTranslateRegionRequest> {

  @NotNull protected final REGION regionID = new REGION(this, raw.region);

  public XFixesTranslateRegionRequest(Client client, @NotNull RawXFixesTranslateRegionRequest rawRequest) {
    super(client, rawRequest);
  }

  @Override
  public void runRequest() throws ErrorException {
    //Check Version
    validateNegotiatedVersion(2, 0);

    //Handled Errors
    RegionWriter region =  regionID.validate();
    // For example, dx 10 and dy -5 move every part of the region by +10 in x and -5 in y.
    region.translate(raw.dx, raw.dy);
  }
}
