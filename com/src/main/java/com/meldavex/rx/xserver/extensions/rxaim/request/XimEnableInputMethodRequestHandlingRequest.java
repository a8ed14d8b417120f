/*
 * Handles the request that turns input method handling on or off and ties it to a client window.
 * runRequest first validates the raw window id, then updates the server-wide
 * InputMethodRequestHandler reached through the globals. Because validation comes first, if it
 * throws, neither the enable flag nor the client window changes.
 */
package com.meldavex.rx.xserver.extensions.rxaim.request;

import com.meldavex.rx.xserver.clientconnector.request.rxaim.RawXimEnableInputMethodRequestHandling;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.rxaim.InputMethodRequestHandler;
import com.meldavex.rx.xserver.extensions.rxaim.protocol.ReflectionInputMethodOpCode;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.jetbrains.annotations.NotNull;

public class XimEnableInputMethodRequestHandlingRequest extends ExtensionRequest< ReflectionInputMethodOpCode,
                                                                                  RawXimEnableInputMethodRequestHandling > {

	public XimEnableInputMethodRequestHandlingRequest( Client client, @NotNull RawXimEnableInputMethodRequestHandling rawRequest ) {
		super( client, rawRequest );
	}

	@Override
	public void runRequest() throws ErrorException {

        WINDOW forWindow = new WINDOW( this, raw.clientWindow );

        Window vWindow = forWindow.validate();

        InputMethodRequestHandler handler = client.getXserver().getGlobals().getInputMethodRequestHandler();

        logger.debug("XimEnableInputMethodRequestHandling: enable={}, window={}", raw.enableHandling, raw.clientWindow);

        // Any nonzero byte counts as enabled. For example, 1 and 255 both enable handling, and
        // only 0 disables it.
        handler.setEnableHandler( raw.enableHandling != 0 );
        handler.setClientWindow(vWindow);
	}

}
