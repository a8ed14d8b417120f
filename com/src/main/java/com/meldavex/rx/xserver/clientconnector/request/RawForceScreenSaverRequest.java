/*
 * Holds a decoded force-screen-saver request for one client, whose only data is the mode value,
 * kept as a raw int and tagged with ScreenSaverForceState. createRealRequest wraps this object
 * together with the given Client into a ForceScreenSaverRequest, and traceRequestData writes the
 * mode into debug output as an enumeration of that same type.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.ForceScreenSaverRequest;
import com.meldavex.rx.xserver.dix.structures.ScreenSaverForceState;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

public class RawForceScreenSaverRequest extends RawRequest {
  @DETAIL
  @ENUM(ScreenSaverForceState.class)
  public final int mode;

  public RawForceScreenSaverRequest(int clientIndex, long sequenceNumber, int mode) {
    super(clientIndex, sequenceNumber, OpCode.FORCE_SCREEN_SAVER);

    this.mode = mode;
  }

  @Override
  public int getDetail() {
    return mode;
  }

  @NotNull
  @Override
  public ForceScreenSaverRequest createRealRequest(Client cmi) {
    return
        new ForceScreenSaverRequest(cmi, this);
  }

  @Override
  public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
    protocolDebugBuilder.enumeration("mode", mode, ScreenSaverForceState.class);
  }
}
