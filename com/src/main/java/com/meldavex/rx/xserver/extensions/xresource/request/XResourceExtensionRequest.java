package com.meldavex.rx.xserver.extensions.xresource.request;

import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.ExtensionDefinition;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.xresource.XResourceExtension;
import com.meldavex.rx.xserver.extensions.xresource.protocol.XResourceOpCode;

import org.jetbrains.annotations.NotNull;

/**
 * The base class for XResource Requests
 */
public abstract class XResourceExtensionRequest<E extends RawExtensionRequest<XResourceOpCode >>
								  extends ExtensionRequest<XResourceOpCode, E>
{
	/**
	 * The base constructor
	 * @param client The client making the request
	 * @param rawRequest The raw portion of the request
	 */
	XResourceExtensionRequest(final Client client, final @NotNull E rawRequest)
	{
		// The constructor is package-private, so only request classes in this package can extend
		// this base.
		super(client, rawRequest);
	}
	
	@Override
	public String getExtensionName()
	{
		// This name is also the key under which QueryVersion registers the negotiated version on
		// the client.
		return ExtensionDefinition.XResource.name;
	}
	
	/**
	 * 	Unsupported xresource requests are reported as BadImplementation.
	 */
	@SuppressWarnings("DesignForExtension")
	@Override
	protected @NotNull ErrorCode getUnsupportedRequestError()
	{
		return ErrorCode.BadImplementation;
	}
	
	/**
	 * This request uses the {@link XResourceExtension}
	 * @return The XResource extension
	 */
	protected XResourceExtension getExtension()
	{
		return null;
	}
}
