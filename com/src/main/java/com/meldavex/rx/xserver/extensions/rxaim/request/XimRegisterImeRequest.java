/*
 * Handles the IME registration request by passing the sending client's index to the server-wide
 * local IME data collector reached through the globals.
 */
package com.meldavex.rx.xserver.extensions.rxaim.request;

import com.meldavex.rx.xserver.clientconnector.request.rxaim.RawXimRegisterImeRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.rxaim.protocol.ReflectionInputMethodOpCode;

import org.jetbrains.annotations.NotNull;

public class XimRegisterImeRequest extends ExtensionRequest< ReflectionInputMethodOpCode,
                                                            RawXimRegisterImeRequest > {

	public XimRegisterImeRequest( Client client, @NotNull RawXimRegisterImeRequest rawRequest ) {
		super( client, rawRequest );
	}
	

	@Override
	public void runRequest() throws ErrorException {

		// Nothing checks whether another client registered earlier, and no error is raised; the
		// requesting client's index is passed through as is.
		client.getXserver().getGlobals().getLocalImeDataCollector().setImeClientIndex( client.getClientIndex() );
	}

}
