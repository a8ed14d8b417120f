/*
 * Holds one decoded XFixes ShowCursor request whose only operand is a window. The constructor
 * fixes the XFIXES extension code and the ShowCursor minor opcode. equals and hashCode extend the
 * inherited comparison with that window, createRealRequest hands the client and this object to the
 * executable request, and the trace prints just the window.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesShowCursorRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXFixesShowCursorRequest extends RawExtensionRequest<XFixesOpCode> {

  @NotNull
  public final RawWINDOW window;

  public RawXFixesShowCursorRequest(int clientIndex, long sequence, @NotNull RawWINDOW window) {
    super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesShowCursor, sequence);
    this.window = window;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawXFixesShowCursorRequest that = (RawXFixesShowCursorRequest)o;

    // Reached only after the class check and the inherited comparison both pass, so the cast above
    // cannot fail.
    return window.equals(that.window);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + window.hashCode();
    return result;
  }

  @Override
  @NotNull
  public XFixesShowCursorRequest createRealRequest(Client client) {
    return new XFixesShowCursorRequest(client, this);
  }

  @Override
  protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
    window.debugString(protocolDebugBuilder);
  }
}
