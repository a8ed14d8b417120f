/*
 * Common base for BigFont requests. It binds the extension's opcode enum to each raw request type
 * and supplies the extension name and the error used when a request is not supported.
 */
package com.meldavex.rx.xserver.extensions.bigfont.request;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.bigfont.protocol.BigFontOpCode;

import org.jetbrains.annotations.NotNull;

public abstract class BigFontExtensionRequest<E extends RawExtensionRequest<BigFontOpCode>> extends ExtensionRequest<BigFontOpCode, E> {
    public BigFontExtensionRequest(Client client, @NotNull E rawRequest) {
        super(client, rawRequest);
    }

    @Override
    public String getExtensionName() {
        return ExtensionDefinition.BigFont.name;
    }

    /**
     * An unknown BigFont request is answered with the core BadRequest error.
     */
    @Override
    protected @NotNull ErrorCode getUnsupportedRequestError() {
        return ErrorCode.BadRequest;
    }
}
