/*
 * Holds one decoded XFixes SetGCClipRegion request as final fields: a graphics context, a region
 * and a signed 16-bit origin pair. The constructor fixes the XFIXES extension code and the
 * SetGCClipRegion minor opcode, so callers supply only the client index, the sequence and the
 * operands. equals and hashCode combine the inherited state with all four operands.
 * createRealRequest hands the client and this object to the executable request, and
 * traceExtensionRequestData writes the operands for protocol debugging.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesSetGCClipRegionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXFixesSetGCClipRegionRequest extends RawExtensionRequest<XFixesOpCode> {

  @NotNull
  public final RawGCONTEXT gc;

  @NotNull
  public final RawREGION region;

  /**
   * The INT16 annotation gives this a signed 16-bit wire type, but the constructor stores whatever
   * int it receives without checking that range.
   */
  @INT16
  public final int xOrigin;

  @INT16
  public final int yOrigin;

  public RawXFixesSetGCClipRegionRequest(int clientIndex, long sequence, @NotNull RawGCONTEXT gc, @NotNull RawREGION region, int xOrigin, int yOrigin) {
    super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesSetGCClipRegion, sequence);
    this.gc = gc;
    this.region = region;
    this.xOrigin = xOrigin;
    this.yOrigin = yOrigin;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // The inherited state is compared before any operand, so a mismatch there returns false
    // without evaluating the cast or the field checks below.
    if (!super.equals(o)) return false;

    RawXFixesSetGCClipRegionRequest that = (RawXFixesSetGCClipRegionRequest)o;

    // The two int origins are compared first, so the cheap primitive checks short-circuit before
    // the object equals calls on gc and region.
    return xOrigin == that.xOrigin && yOrigin == that.yOrigin && gc.equals(that.gc) && region.equals(that.region);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + gc.hashCode();
    result = 31 * result + region.hashCode();
    result = 31 * result + xOrigin;
    result = 31 * result + yOrigin;
    return result;
  }

  @Override
  @NotNull
  public XFixesSetGCClipRegionRequest createRealRequest(Client client) {
    return new XFixesSetGCClipRegionRequest(client, this);
  }

  @Override
  protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
    gc.debugString(protocolDebugBuilder);
    region.debugString(protocolDebugBuilder);
    protocolDebugBuilder.decimal("xOrigin", xOrigin);
    protocolDebugBuilder.decimal("yOrigin", yOrigin);
  }
}
