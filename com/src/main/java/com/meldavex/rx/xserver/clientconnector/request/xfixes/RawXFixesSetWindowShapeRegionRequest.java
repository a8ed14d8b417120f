/*
 * Holds one decoded XFixes SetWindowShapeRegion request: a destination window, which of its shapes
 * to set, a signed 16-bit offset pair and the source region. destKind stays a raw int tagged with
 * the ShapeKind enumeration and is mapped to a name only when tracing. equals and hashCode cover
 * every instance field and leave out the static pad constant. createRealRequest passes the client
 * and this object to the executable request, and traceExtensionRequestData writes the window under
 * the label destination, then destKind, xoffset and yoffset, and finally the region.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesSetWindowShapeRegionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXFixesSetWindowShapeRegionRequest extends RawExtensionRequest<XFixesOpCode> {

  @NotNull
  public final RawWINDOW dest;

  /**
   * Kept as the integer received, with no mapping or check in the constructor; ShapeKind appears
   * only in this annotation and in the trace.
   */
  @ENUM(ShapeKind.class)
  public final int destKind;

  /**
   * Marks three padding bytes after destKind. Because it is a static constant, it carries no
   * per-request data and takes no part in equals, hashCode or tracing.
   */
  @PAD8(3)
  private static final int pad = 0;

  @INT16
  public final int xOff;

  @INT16
  public final int yOff;

  @NotNull
  public final RawREGION region;

  /**
   * The xOffset and yOffset parameters are stored into the fields xOff and yOff. The ints are kept
   * as given, with no 16-bit range check.
   */
  public RawXFixesSetWindowShapeRegionRequest(int clientIndex, long sequenceNumber, @NotNull RawWINDOW dest,
                                              int destKind, int xOffset, int yOffset, @NotNull RawREGION region) {

    super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesSetWindowShapeRegion, sequenceNumber);
    this.dest = dest;
    this.destKind = destKind;
    this.xOff = xOffset;
    this.yOff = yOffset;
    this.region = region;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawXFixesSetWindowShapeRegionRequest that = (RawXFixesSetWindowShapeRegionRequest)o;

    return destKind == that.destKind && xOff == that.xOff && yOff == that.yOff && dest.equals(that.dest) && region.equals(that.region);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + dest.hashCode();
    result = 31 * result + destKind;
    result = 31 * result + xOff;
    result = 31 * result + yOff;
    result = 31 * result + region.hashCode();
    return result;
  }

  @Override
  @NotNull
  public XFixesSetWindowShapeRegionRequest createRealRequest(Client client) {
    return new XFixesSetWindowShapeRegionRequest(client, this);
  }

  @Override
  protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
    dest.debugString(protocolDebugBuilder, "destination");
    protocolDebugBuilder.enumeration("destKind", destKind, ShapeKind.class);
    protocolDebugBuilder.decimal("xoffset", xOff);
    protocolDebugBuilder.decimal("yoffset", yOff);
    region.debugString(protocolDebugBuilder);
  }
}
