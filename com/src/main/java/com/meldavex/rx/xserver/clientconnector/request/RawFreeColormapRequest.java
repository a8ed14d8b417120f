/*
 * Carries the colormap identifier of a free-colormap request. createRealRequest pairs this object
 * with a Client to build a FreeColormapRequest, and traceRequestData lets the identifier write
 * itself into debug output. equals and hashCode extend RawRequest's versions with that identifier,
 * so two decoded requests compare by content.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.FreeColormapRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawFreeColormapRequest extends RawRequest {
  @NotNull
  public final RawCOLORMAP mid;

  public RawFreeColormapRequest(int clientIndex, long sequenceNumber, @NotNull RawCOLORMAP mid) {
    super(clientIndex, sequenceNumber, OpCode.FREE_COLORMAP);

    this.mid = mid;
  }

  @NotNull
  @Override
  public FreeColormapRequest createRealRequest(Client cmi) {
    return new FreeColormapRequest(cmi, this);
  }

  @Override
  public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
    mid.debugString(protocolDebugBuilder);
  }

  /**
   * Needs an exact class match and an equal inherited RawRequest state before the colormap ids are
   * compared, so an instance of any subclass never counts as equal.
   */
  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    if (!super.equals(o))
      return false;

    RawFreeColormapRequest that = (RawFreeColormapRequest) o;

    return mid.equals(that.mid);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + mid.hashCode();
    return result;
  }
}
