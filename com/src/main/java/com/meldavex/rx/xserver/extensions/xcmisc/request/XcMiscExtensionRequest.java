/*
 * Shared base that XcMisc requests extend to get the extension name from ExtensionDefinition,
 * BadImplementation as the error for unsupported requests, and a lookup of the XcMisc extension
 * through the client's server and its extension manager. Subclasses supply only runRequest.
 */
package com.meldavex.rx.xserver.extensions.xcmisc.request;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xcmisc.XcMiscExtension;
import com.meldavex.rx.xserver.extensions.xcmisc.protocol.XcMiscOpCode;

import org.jetbrains.annotations.NotNull;

public abstract class XcMiscExtensionRequest<E extends RawExtensionRequest<XcMiscOpCode>> extends ExtensionRequest<XcMiscOpCode, E>
{
	protected XcMiscExtensionRequest(Client client, @NotNull E rawRequest)
	{
		super(client, rawRequest);
	}

	@Override
	public String getExtensionName()
	{
		return ExtensionDefinition.XcMisc.name;
	}

	@Override
	@NotNull
	protected ErrorCode getUnsupportedRequestError()
	{
		return ErrorCode.BadImplementation;
	}

	@NotNull
	protected XcMiscExtension getExtension()
	{
		return client.getXserver().getExtensionManager().getXcMiscExtension();
	}
}
