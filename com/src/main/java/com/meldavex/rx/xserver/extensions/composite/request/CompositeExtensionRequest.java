/*
 * Base class shared by the Composite requests. The type parameter ties each raw request to
 * CompositeOpCode, and the constructor looks up the server's CompositeExtension so that subclasses
 * reach redirect and overlay state through one field. The class also supplies the extension name,
 * gives BadRequest for unsupported requests, and has a helper that turns raw update-type numbers
 * into CompositeUpdateType values.
 */
package com.meldavex.rx.xserver.extensions.composite.request;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.composite.CompositeExtension;

import org.jetbrains.annotations.NotNull;

public abstract class CompositeExtensionRequest<E extends RawExtensionRequest<CompositeOpCode>> extends ExtensionRequest<CompositeOpCode, E> {

    protected final CompositeExtension extension;

	/**
     * Validates a raw update type and converts it to its enum value.
     */
    protected static CompositeUpdateType validateUpdateType(int rawUpdateType) throws ErrorException {
        // Delegates to Request.verifyEnum, and any ErrorException it raises carries the message
        // given here.
        return Request.verifyEnum(CompositeUpdateType.class, rawUpdateType, "Invalid Composite update type");
    }

	public CompositeExtensionRequest(Client client, @NotNull E rawRequest) {
		super( client, rawRequest);
		// Read from the client's server when the request is built, so each subclass works with the
		// extension that the manager holds at that time.
		this.extension = client.getXserver().getExtensionManager().getCompositeExtension();
	}

    @Override
    public String getExtensionName() {
        return ExtensionDefinition.Composite.name;
    }

    @Override
    protected @NotNull ErrorCode getUnsupportedRequestError() {
        return ErrorCode.BadRequest;
    }

}
