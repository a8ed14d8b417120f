/*
 * Base for generic-event requests. It binds the raw request type to this extension's opcode enum
 * and gives the shared ExtensionRequest the two per-extension answers it asks for: the extension
 * name and the error for an unsupported request.
 */
package com.meldavex.rx.xserver.extensions.xge.request;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xge.protocol.XGenericEventOpCode;

import org.jetbrains.annotations.NotNull;

public abstract class XGenericEventExtensionRequest<E extends RawExtensionRequest<XGenericEventOpCode>> extends ExtensionRequest<XGenericEventOpCode, E> {
    protected XGenericEventExtensionRequest(Client client, @NotNull E rawRequest) {
        super(client, rawRequest);
    }

    @Override public String getExtensionName() { return ExtensionDefinition.XGenericEvent.name; }

    @Override
    @NotNull
    protected ErrorCode getUnsupportedRequestError() {
        // Generic-event requests that are not supported are reported as BadRequest, whereas the
        // Xinerama base uses BadImplementation.
        return ErrorCode.BadRequest;
    }
}
