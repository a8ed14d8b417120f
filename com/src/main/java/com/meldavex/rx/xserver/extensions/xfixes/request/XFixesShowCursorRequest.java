/*
 * Handles XFixes ShowCursor, which undoes one earlier hide by the same client on the screen of the
 * given window. It first checks for a bypass, then requires version 4.0. It finds the window's
 * screen number and asks the XFixes extension to decrement this client's hide count there, turning
 * a refused decrement into BadMatch.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.util.SystemProperties;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesShowCursorRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * XFixesShowCursorRequest
 */
public class XFixesShowCursorRequest extends XFixesExtensionRequest<RawXFixesShowCursorRequest> {
  @NotNull private final WINDOW windowEditor = new WINDOW(this, raw.window);
  private static final Logger LOGGER = LogManager.getLogger();

  public XFixesShowCursorRequest(Client client, @NotNull RawXFixesShowCursorRequest rawRequest) {
    super(client, rawRequest);
  }

  public void runRequest() throws ErrorException {
    boolean swm = client.getXserver().getSettings().isSingleWindowMode();
    boolean skipRequest = SystemProperties.IgnoreXFCursor.isTrue();
    // The request is dropped only when single-window mode and the IgnoreXFCursor property are both
    // on. It then returns before the version check, so no error is raised.
    if (swm && skipRequest) {
      LOGGER.info("Ignoring XFIXES Show Cursor Request");
      return;
    }

    validateNegotiatedVersion(4, 0);

    //verify that the window is valid.
    Window vWindow = windowEditor.validate();
    int screenNbr = vWindow.getScreen().getMyNum();

    //decrement hide count
    boolean success = client.getXserver().getExtensionManager().getXFixesExtension().decrementCursorHide(screenNbr, client);
    if (!success) {
      throw new ErrorException("Client has no hide in effect on this screen", ErrorCode.BadMatch);
    }
  }
}
