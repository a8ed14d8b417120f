/*
 * Frees one of the client's region resources by ID, and needs XFixes version 2.0.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesDestroyRegionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.REGION;

import org.jetbrains.annotations.NotNull;

public class XFixesDestroyRegionRequest extends XFixesExtensionRequest<RawXFixesDestroyRegionRequest> {
  @NotNull protected final REGION regionEditor = new REGION(this, raw.region);

  public XFixesDestroyRegionRequest(Client client, RawXFixesDestroyRegionRequest rawRequest) {
    super(client, rawRequest);
  }

  @Override
  public void runRequest() throws ErrorException {
    validateNegotiatedVersion(2, 0);

    // Validation comes first, so a bad region ID raises its error and freeResource is never
    // called.
    regionEditor.validate();
    client.freeResource(regionEditor.getRegionID());
  }
}
