/*
 * Holds one decoded XFixes SetPictureClipRegion request: a Render picture, a region and a signed
 * 16-bit x/y origin, all final. It has the same shape as the GC clip request, but its target is a
 * picture, and its constructor fixes the XFIXES extension code and the SetPictureClipRegion minor
 * opcode. equals and hashCode use the same fields on top of the inherited state. createRealRequest
 * passes the client and this object to the executable request, and traceExtensionRequestData
 * prints the picture, the region and then both origins, in that order.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesSetPictureClipRegionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXFixesSetPictureClipRegionRequest extends RawExtensionRequest<XFixesOpCode> {

  @NotNull
  public final RawPICTURE picture;

  @NotNull
  public final RawREGION region;

  /**
   * Stored exactly as passed to the constructor; the INT16 annotation describes the wire type, and
   * no range check happens here.
   */
  @INT16
  public final int xOrigin;

  @INT16
  public final int yOrigin;

  public RawXFixesSetPictureClipRegionRequest(int clientIndex, long sequence, @NotNull RawPICTURE picture, @NotNull RawREGION region, int xOrigin, int yOrigin) {
    super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesSetPictureClipRegion, sequence);
    this.picture = picture;
    this.region = region;
    this.xOrigin = xOrigin;
    this.yOrigin = yOrigin;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawXFixesSetPictureClipRegionRequest that = (RawXFixesSetPictureClipRegionRequest)o;

    // The origins are checked before picture and region, so a differing int ends the comparison
    // early.
    return xOrigin == that.xOrigin && yOrigin == that.yOrigin && picture.equals(that.picture) && region.equals(that.region);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + picture.hashCode();
    result = 31 * result + region.hashCode();
    // Each step multiplies by 31 before adding, so the hash depends on field order. For example,
    // origins 3,5 add 3*31+5 = 98 to the remaining terms, while 5,3 add 5*31+3 = 158, so swapping
    // x and y changes the hash.
    result = 31 * result + xOrigin;
    result = 31 * result + yOrigin;
    return result;
  }

  @Override
  @NotNull
  public XFixesSetPictureClipRegionRequest createRealRequest(Client client) {
    return new XFixesSetPictureClipRegionRequest(client, this);
  }

  @Override
  protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
    picture.debugString(protocolDebugBuilder);
    region.debugString(protocolDebugBuilder);
    protocolDebugBuilder.decimal("xOrigin", xOrigin);
    protocolDebugBuilder.decimal("yOrigin", yOrigin);
  }
}
