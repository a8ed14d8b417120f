/*
 * Returns the whole server to a fresh state. It closes every client, empties the font, selection
 * and atom tables, and rebuilds input devices, screens, root windows, extensions and XDMCP state.
 * It then sets the input server to -1 and tells the requesting client with a server-reset event.
 */
package com.meldavex.rx.xserver.dix.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawServerResetEvent;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawResetServerRequest;
import com.meldavex.rx.xserver.ddx.javami.presentation.rwmevents.ViewFocusTime;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Globals;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.dix.screen.ScreenManager;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.ExtensionRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;

public class ResetServerRequest extends ExtensionRequest<PseudoRequestsOpCode, RawResetServerRequest> {
	public ResetServerRequest(Client client, RawResetServerRequest rawRequest) {
		super(client, rawRequest);
	}

	@Override
	public void runRequest() throws ErrorException {
		XServer xserver = client.getXserver();
		Globals globals = xserver.getGlobals();

		globals.getClientManager().closeDownAllClients();
		globals.getFonts().clear();
		logger.debug("Reset font cache");
		globals.getSelectionManager().reset();

		globals.getAtomFactory().reset();
		xserver.initInputDevices();
		ScreenManager screenManager = globals.getScreenManager();
		// Screens are reset before their root windows are created again, and this server's focus
		// time is set to 0 between those two steps.
		screenManager.reset();
		ViewFocusTime.getInstance().setFocusTime(xserver.getServerID(), 0);
		screenManager.initRootWindows();
		xserver.initExtensions();
		globals.getXdmcpManager().reset();
		xserver.setInputServer(-1);

		// The event is written last; if any earlier step throws, the reset stops part way and no
		// event is sent.
		client.writeEvent(new PseudoRawServerResetEvent());
	}
}
