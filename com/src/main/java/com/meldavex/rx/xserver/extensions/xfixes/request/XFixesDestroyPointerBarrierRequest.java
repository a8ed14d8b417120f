/*
 * Frees a pointer barrier resource on request, and needs negotiated XFixes version 5.0.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesDestroyPointerBarrierRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.BARRIER;

import org.jetbrains.annotations.NotNull;

public class XFixesDestroyPointerBarrierRequest extends XFixesExtensionRequest<RawXFixesDestroyPointerBarrierRequest> {
  @NotNull protected final BARRIER barrierEditor = new BARRIER(this, raw.barrier);

  public XFixesDestroyPointerBarrierRequest(Client client, RawXFixesDestroyPointerBarrierRequest rawRequest) {
    super(client, rawRequest);
  }

  @Override
  public void runRequest() throws ErrorException {
    validateNegotiatedVersion(5, 0);

    // The barrier is validated first, so an invalid barrier ID ends the request with its error
    // before freeResource is reached.
    barrierEditor.validate();
    client.freeResource(barrierEditor.getBarrierID());
  }
}
