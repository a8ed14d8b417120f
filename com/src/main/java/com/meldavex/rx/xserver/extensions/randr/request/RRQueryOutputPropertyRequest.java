/*
 * Handles a RandR query-output-property request by always failing it with a BadName error, so no
 * output property is ever reported.
 */
package com.meldavex.rx.xserver.extensions.randr.request;

import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRQueryOutputPropertyRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;

import org.jetbrains.annotations.NotNull;

public class RRQueryOutputPropertyRequest
    extends RRExtensionRequest<RawRRQueryOutputPropertyRequest> {
  public RRQueryOutputPropertyRequest(
      Client client, @NotNull RawRRQueryOutputPropertyRequest rawRequest) {
    super(client, rawRequest);
  }

  @Override
  public void runRequest() throws ErrorException {
    // Thrown before any raw field is read, so the named output and property never change the
    // outcome.
    throw new ErrorException("Always rejected", ErrorCode.BadName);
  }
}
