/*
 * Carries the graphics-context identifier named by a free-GC request. createRealRequest turns this
 * object, with the Client, into a FreeGCRequest, and traceRequestData asks the identifier to
 * describe itself. equals and hashCode build on RawRequest's versions and add the identifier.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.FreeGCRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawFreeGCRequest extends RawRequest {
  @NotNull
  public final RawGCONTEXT gcid;

  public RawFreeGCRequest(int clientIndex, long sequenceNumber, @NotNull RawGCONTEXT gcid) {
    super(clientIndex, sequenceNumber, OpCode.FREE_GC);
    this.gcid = gcid;
  }

  @NotNull
  @Override
  public FreeGCRequest createRealRequest(Client cmi) {
    return new FreeGCRequest(cmi, this);
  }

  @Override
  public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
    gcid.debugString(protocolDebugBuilder);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    // Returns true at once for the same reference. Otherwise the classes must match exactly and
    // the inherited RawRequest state must be equal before the identifiers are compared.
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    if (!super.equals(o))
      return false;

    RawFreeGCRequest that = (RawFreeGCRequest) o;

    return gcid.equals(that.gcid);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + gcid.hashCode();
    return result;
  }
}
