/*
 * Accepts a RandR set-screen-size request without resizing anything. The screen keeps its size, so
 * a later screen-size-range query still reports that unchanged size.
 */
package com.meldavex.rx.xserver.extensions.randr.request;

import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRSetScreenSizeRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class RRSetScreenSizeRequest extends RRExtensionRequest<RawRRSetScreenSizeRequest> {
  public RRSetScreenSizeRequest(
      Client client, @NotNull RawRRSetScreenSizeRequest rawRequest) {
    super(client, rawRequest);
  }

  @Override
  public void runRequest() throws ErrorException {
    // Accepted without effect.
  }
}
