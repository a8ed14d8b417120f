/*
 * Handles the XFixes HideCursor request by raising the hide count for the screen that holds the
 * given window, for this client. A system property together with single-window mode can make the
 * request a logged no-op.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesHideCursorRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class XFixesHideCursorRequest extends XFixesExtensionRequest<RawXFixesHideCursorRequest> {
	@NotNull private final WINDOW windowEditor;
	
	private static final Logger LOGGER = LogManager.getLogger();

	public XFixesHideCursorRequest(Client client, @NotNull RawXFixesHideCursorRequest rawRequest) {
		super(client, rawRequest);
		windowEditor = new WINDOW(this, rawRequest.window);
	}

	@Override
	public void runRequest() throws ErrorException {
		
		boolean swm = client.getXserver().getSettings().isSingleWindowMode();
		boolean skipRequest = SystemProperties.IgnoreXFCursor.isTrue();
		// The skip needs both conditions. It returns before the version check, so in that mode
		// even a client that never negotiated XFixes 4.0 gets no error.
		if (swm && skipRequest) {
			LOGGER.info("Ignoring XFIXES Hide Cursor Request");
			return;
		}
	
		validateNegotiatedVersion(4,0);
		
		Window vWindow = windowEditor.validate();
		int screenNbr = vWindow.getScreen().getMyNum();
		// The count is kept per screen and per client, and the window only chooses the screen.
		client.getXserver().getExtensionManager().getXFixesExtension().incrementCursorHide(screenNbr, client);
		
	}

}
