/*
 * Base class for all RENDER requests on top of the generic extension request. Subclasses supply
 * the raw request type and runRequest, while this class reports the extension name taken from
 * ExtensionDefinition.Render and BadRequest as the error for requests that are not supported.
 */
package com.meldavex.rx.xserver.extensions.render.request;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;

import org.jetbrains.annotations.NotNull;

/**
 * Common base for RENDER requests. It fixes the extension name and the error used for unsupported
 * requests.
 */
public abstract class RenderExtensionRequest<E extends RawExtensionRequest<RenderOpCode>> extends ExtensionRequest<RenderOpCode,E> {
  public RenderExtensionRequest(Client client, @NotNull E rawRequest) {
    super(client, rawRequest);
  }

  @Override
  public String getExtensionName() {
    return ExtensionDefinition.Render.name;
  }

  @Override
  @NotNull
  protected ErrorCode getUnsupportedRequestError() {
    return ErrorCode.BadRequest;
  }
}
