/*
 * Handles the XFixes request that registers a client's interest in changes to one selection. It
 * checks that the negotiated extension version is at least 1.0 and resolves the window and the
 * required selection atom from the raw request. It then turns the raw event mask into an EnumSet
 * of selection event kinds and hands all four values to the server's global SelectionManager.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSelectSelectionInputRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.selection.SelectionManager;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.datatypes.SETofSELECTIONEVENT;
import com.meldavex.rx.xserver.extensions.xfixes.protocol.SelectionEventType;
import com.meldavex.rx.xserver.protocol.datatypes.ATOM;
import com.meldavex.rx.xserver.protocol.datatypes.Optional;
import com.meldavex.rx.xserver.protocol.datatypes.WINDOW;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;

/**
 * XFixesSelectSelectionInput
 */
public class XFixesSelectSelectionInputRequest extends XFixesExtensionRequest<RawXFixesSelectSelectionInputRequest> {

  @NotNull protected final WINDOW windowID = new WINDOW(this, raw.window);
  @NotNull protected final ATOM atomID = new ATOM(this, raw.selection, Optional.NOTOPTIONAL);
  /**
   * Wraps raw.eventMask so that validate can turn the bit mask into the EnumSet of
   * SelectionEventType that setMonitor receives.
   */
  @NotNull private final SETofSELECTIONEVENT setEditor = new SETofSELECTIONEVENT(this, raw.eventMask);

  public XFixesSelectSelectionInputRequest(Client client, @NotNull RawXFixesSelectSelectionInputRequest rawRequest) {
    super(client, rawRequest);
  }

  public void runRequest() throws ErrorException {
    validateNegotiatedVersion(1, 0);
    Window window = windowID.validate();
    Atom selectionAtom = atomID.validateNotOptional();
    EnumSet<SelectionEventType> events = setEditor.validate();

    // All validation happens above, so if any of it throws, the selection manager is never
    // reached.
    SelectionManager manager = client.getXserver().getGlobals().getSelectionManager();
    manager.setMonitor(selectionAtom, client, window, events);
  }

}
