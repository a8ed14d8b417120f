/*
 * Serves as the common base of the damage requests. It fixes the opcode type to DamageOpCode,
 * returns the Damage extension definition's name as the extension name, and makes BadRequest the
 * error for unsupported requests. Subclasses supply the raw request type and runRequest.
 */
package com.meldavex.rx.xserver.extensions.damage.request;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;

import org.jetbrains.annotations.NotNull;

public abstract class DamageExtensionRequest<E extends RawExtensionRequest<DamageOpCode>> extends ExtensionRequest<DamageOpCode, E> {
    public DamageExtensionRequest(Client client, @NotNull E rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public String getExtensionName() {
        return ExtensionDefinition.Damage.name;
    }

    @Override
    @NotNull
    protected ErrorCode getUnsupportedRequestError() {
        return ErrorCode.BadRequest;
    }
}
