/*
 * Handles SetCursorName on the session side: it registers raw.name with the session client's own
 * atom factory, then forwards the unchanged raw request through sendRequest, wrapped in an
 * envelope.
 */
package com.meldavex.rx.xserver.extensions.xfixes.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xprotocol.envelope.request.xfixes.XFixesSetCursorNameRequestEnvelope;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSetCursorNameRequest;
import com.meldavex.rx.xserver.dix.request.SessionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;

public class XFixesSetCursorNameSessionRequest extends SessionRequest<RawXFixesSetCursorNameRequest> {

  public XFixesSetCursorNameSessionRequest(SessionClient client, RawXFixesSetCursorNameRequest raw) {
    super(client, raw);
  }

  @Override
  protected void runRequest() throws ErrorException {
    // The atom is created before the envelope is sent, so it already exists locally when the
    // request is forwarded.
    client.getAtomFactory().createAtom(raw.name);
    sendRequest(new XFixesSetCursorNameRequestEnvelope(raw));
  }
}
