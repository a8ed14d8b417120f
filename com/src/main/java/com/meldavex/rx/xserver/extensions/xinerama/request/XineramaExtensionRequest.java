/*
 * Base for Xinerama requests. It fixes the opcode enum, names the extension from its definition
 * and chooses the unsupported-request error. It also lets subclasses reach the server's Xinerama
 * extension object through the client's server and its extension manager.
 */
package com.meldavex.rx.xserver.extensions.xinerama.request;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xinerama.XineramaExtension;
import com.meldavex.rx.xserver.extensions.xinerama.protocol.XineramaOpCode;

import org.jetbrains.annotations.NotNull;

public abstract class XineramaExtensionRequest<E extends RawExtensionRequest<XineramaOpCode>> extends ExtensionRequest<XineramaOpCode, E> {
    protected XineramaExtensionRequest(Client client, @NotNull E rawRequest) {
        super(client, rawRequest);
    }

    @Override public String getExtensionName() { return ExtensionDefinition.Xinerama.name; }

    @Override
    @NotNull
    protected ErrorCode getUnsupportedRequestError() {
        // Unsupported Xinerama requests are reported as BadImplementation rather than BadRequest.
        return ErrorCode.BadImplementation;
    }

    @NotNull
    protected XineramaExtension getExtension() {
        // Looked up on each call rather than cached, so callers see whatever width and height the
        // extension holds at that moment.
        return client.getXserver().getExtensionManager().getXineramaExtension();
    }

}
