/*
 * Session-side counterpart of ExtensionRequest: it wraps a raw extension request for a
 * SessionClient and keeps the minor opcode read from it at construction. It has no version check
 * or extension-name hooks.
 */
package com.meldavex.rx.xserver.extensions;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.request.SessionRequest;

import org.jetbrains.annotations.NotNull;

public abstract class ExtensionSessionRequest<T extends Enum<T>, E extends RawExtensionRequest<T>> extends SessionRequest<E>
{
	protected final T minorOpcode;

	public ExtensionSessionRequest(SessionClient client, @NotNull E rawRequest)
	{
		super(client, rawRequest);
		// Read once here, so later calls to getMinorOpcode do not go back to the raw request.
		this.minorOpcode = rawRequest.getMinorOpcode();
	}

	public final T getMinorOpcode()
	{
		return minorOpcode;
	}
}
