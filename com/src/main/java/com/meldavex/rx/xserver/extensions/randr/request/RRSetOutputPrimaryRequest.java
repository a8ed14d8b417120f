/*
 * Accepts a RandR set-output-primary request and returns at once. runRequest validates neither
 * output nor window, stores no primary output, and writes no reply or error.
 */
package com.meldavex.rx.xserver.extensions.randr.request;

import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRSetOutputPrimaryRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class RRSetOutputPrimaryRequest extends RRExtensionRequest<RawRRSetOutputPrimaryRequest> {
  public RRSetOutputPrimaryRequest(
      Client client, @NotNull RawRRSetOutputPrimaryRequest rawRequest) {
    super(client, rawRequest);
  }

  @Override
  public void runRequest() throws ErrorException {
    // Accepted without effect.
  }
}
