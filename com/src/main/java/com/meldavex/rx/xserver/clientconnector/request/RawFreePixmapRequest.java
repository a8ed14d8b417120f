/*
 * Holds the pixmap identifier of a free-pixmap request. createRealRequest pairs this object with
 * the Client to produce a FreePixmapRequest, and traceRequestData leaves the debug text to the
 * identifier. equals and hashCode extend RawRequest's versions with that identifier.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.FreePixmapRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawFreePixmapRequest extends RawRequest {
  @NotNull
  public final RawPIXMAP pid;

  public RawFreePixmapRequest(int clientIndex, long sequenceNumber, @NotNull RawPIXMAP pid) {
    super(clientIndex, sequenceNumber, OpCode.FREE_PIXMAP);
    this.pid = pid;
  }

  @NotNull
  @Override
  public FreePixmapRequest createRealRequest(Client cmi) {
    return
        new FreePixmapRequest(cmi, this);
  }

  @Override
  public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
    pid.debugString(protocolDebugBuilder);

  }
  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    if (!super.equals(o))
      return false;

    RawFreePixmapRequest that = (RawFreePixmapRequest) o;

    return pid.equals(that.pid);
  }

  /**
   * Stays consistent with equals because both use RawRequest's state plus pid, so equal requests
   * hash alike: a base hash of 2 and a pid hash of 7 give 31 * 2 + 7 = 69.
   */
  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + pid.hashCode();
    return result;
  }
}
