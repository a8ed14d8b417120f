/*
 * Holds the drawable id of a get-geometry request. createRealRequest builds a GetGeometryRequest
 * from a Client and this object, and traceRequestData has the drawable write itself into debug
 * output. isQuery reports the request as a query, and equals and hashCode extend RawRequest's
 * versions with the drawable id.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.GetGeometryRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawGetGeometryRequest extends RawRequest {
  @NotNull
  public final RawDRAWABLE drawableID;

  public RawGetGeometryRequest(int clientIndex, long sequenceNumber, @NotNull RawDRAWABLE drawableID) {
    super(clientIndex, sequenceNumber, OpCode.GET_GEOMETRY);

    this.drawableID = drawableID;
  }

  @Override
  @NotNull
  public GetGeometryRequest createRealRequest(Client cmi) {
    return
        new GetGeometryRequest(cmi, this);
  }

  @Override
  public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
    drawableID.debugString(protocolDebugBuilder);
  }

  /**
   * Returns true whatever the drawable id is.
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

    RawGetGeometryRequest that = (RawGetGeometryRequest) o;

    return drawableID.equals(that.drawableID);
  }

  /**
   * Mixes the drawable hash into the base hash with a multiplier of 31, using the same fields that
   * equals compares, so equal requests hash alike.
   */
  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + drawableID.hashCode();
    return result;
  }
}
