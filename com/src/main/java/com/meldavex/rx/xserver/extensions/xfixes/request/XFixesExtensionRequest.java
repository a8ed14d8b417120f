/*
 * Common base for XFixes requests, typed on XFixes opcodes. It reports the extension name from
 * ExtensionDefinition.XFixes and returns BadRequest as the error for a request the extension does
 * not support.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;

import org.jetbrains.annotations.NotNull;

public abstract class XFixesExtensionRequest<E extends RawExtensionRequest<XFixesOpCode>> extends ExtensionRequest<XFixesOpCode,E> {
  public XFixesExtensionRequest(Client client, @NotNull E rawRequest) {
    super(client, rawRequest);
  }

  @Override
  public String getExtensionName() {
    return ExtensionDefinition.XFixes.name;
  }

  @Override
  @NotNull
  protected ErrorCode getUnsupportedRequestError() {
    return ErrorCode.BadRequest;
  }
}
