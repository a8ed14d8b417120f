/*
 * Carries the atom id of a get-atom-name request. Unlike the requests here that are built from a
 * Client, this one becomes a GetAtomNameRequest through createSessionRequest with a SessionClient,
 * and it reports itself as a query. traceRequestData passes the name "atom" along with the
 * builder, and equals and hashCode add the atom id to RawRequest's comparison and hash.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.session.SessionClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.dix.request.GetAtomNameRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGetAtomNameRequest extends RawRequest {
  @NotNull
  public final RawATOM atomID;

  public RawGetAtomNameRequest(int clientIndex, long sequenceNumber, @NotNull RawATOM atomID) {
    super(clientIndex, sequenceNumber, OpCode.GET_ATOM_NAME);
    this.atomID = atomID;
  }

  @Override
  public GetAtomNameRequest createSessionRequest(SessionClient sessionClient) {
    return
        new GetAtomNameRequest(sessionClient, this);
  }

  @Override
  public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
    atomID.debugString(protocolDebugBuilder, "atom");
  }

  /**
   * Returns true whatever the atom id is.
   */
  @Override
  public boolean isQuery() {
    return true;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    if (!super.equals(o))
      return false;

    RawGetAtomNameRequest that = (RawGetAtomNameRequest) o;

    return atomID.equals(that.atomID);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + atomID.hashCode();
    return result;
  }
}
