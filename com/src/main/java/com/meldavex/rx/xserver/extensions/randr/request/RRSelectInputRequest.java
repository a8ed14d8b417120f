/*
 * Accepts a RandR select-input request and returns at once. runRequest stores no selection and
 * writes no reply, so selecting RandR events has no effect here.
 */
package com.meldavex.rx.xserver.extensions.randr.request;

import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRSelectInputRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class RRSelectInputRequest extends RRExtensionRequest<RawRRSelectInputRequest> {
  public RRSelectInputRequest(
      Client client, @NotNull RawRRSelectInputRequest rawRequest) {
    super(client, rawRequest);
  }

  @Override
  public void runRequest() throws ErrorException {
    // Accepted without effect.
  }
}
