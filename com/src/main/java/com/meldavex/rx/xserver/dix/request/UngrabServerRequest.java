/*
 * Ends a server grab for the requesting session client by passing its client index to the
 * session's server grab manager; the request carries no fields and validates nothing.
 */
package com.meldavex.rx.xserver.dix.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.clientconnector.request.RawUngrabServerRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

import org.jetbrains.annotations.NotNull;

public class UngrabServerRequest extends SessionRequest<RawUngrabServerRequest>
{
	public UngrabServerRequest(final SessionClient client, @NotNull final RawUngrabServerRequest r)
	{
		super(client, r);
	}

	@Override
	public void runRequest() throws ErrorException
	{
		this.client.getServerGrabManager().ungrab(this.client.getClientIndex());
	}
}
