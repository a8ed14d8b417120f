/*
 * Handles XFixes SetCursorName, which needs version 2.0 or later. It resolves the cursor resource
 * named in the request, looks up the atom whose value is raw.name in the server's global atom
 * factory, and stores that atom's key as the cursor's name.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSetCursorNameRequest;
import com.meldavex.rx.xserver.dix.Atom;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.cursor.CursorResource;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.datatypes.CURSOR;

import org.jetbrains.annotations.NotNull;

/**
 * XFixesSetCursorNameRequest
 */
public class XFixesSetCursorNameRequest extends XFixesExtensionRequest<RawXFixesSetCursorNameRequest> {

  @NotNull private final CURSOR cursorEditor = new CURSOR(this, raw.cursor);

  public XFixesSetCursorNameRequest(Client client, @NotNull RawXFixesSetCursorNameRequest rawRequest) {
    super(client, rawRequest);
  }

  @Override
  public void runRequest() throws ErrorException {
    validateNegotiatedVersion(2, 0);
    CursorResource cRes = cursorEditor.validate();
    // The atom is looked up by raw.name rather than created here, and only its key is kept on the
    // cursor.
    Atom atom = client.getXserver().getGlobals().getAtomFactory().getAtomByValue(raw.name);
    cRes.getCursor().setNameAtom(atom.getKey());
  }
}
