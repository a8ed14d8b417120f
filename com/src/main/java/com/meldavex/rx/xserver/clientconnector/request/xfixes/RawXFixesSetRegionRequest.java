/*
 * Holds one decoded XFixes SetRegion request: the target region and the variable-length list of
 * rectangles that follows the fixed part of the request. No explicit rectangle count is carried.
 * Instead, the OBJECT_ARRAY expression derives the count from the request length and the
 * fixed-size constant. equals and hashCode compare the array by content through java.util.Arrays,
 * not by identity. createRealRequest passes the client and this object to the executable request,
 * and the trace prints the region followed by the rectangle array.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesSetRegionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXFixesSetRegionRequest extends RawExtensionRequest<XFixesOpCode> {

  // Size in bytes of the fixed part of the request, before the rectangle list.
  public static final int sz_xXFixesSetRegionReq = 8;

  @NotNull
  public final RawREGION region;

  /**
   * The length is multiplied by four to get bytes, the eight fixed bytes are removed, and the rest
   * is divided by eight per rectangle. A length of 6 gives (24 - 8) >> 3 = 2 rectangles. A length
   * of 7 also gives 20 >> 3 = 2, because the shift drops the four leftover bytes.
   */
  @OBJECT_ARRAY("((that.length << 2) - RawXFixesSetRegionRequest.sz_xXFixesSetRegionReq) >> 3")
  @NotNull
  public final RawRECTANGLE[] rects;

  public RawXFixesSetRegionRequest(int clientIndex, long sequenceNumber, @NotNull RawREGION region, @NotNull RawRECTANGLE[] rects) {
    super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesSetRegion, sequenceNumber);
    this.region = region;
    this.rects = rects;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawXFixesSetRegionRequest that = (RawXFixesSetRegionRequest)o;

    return region.equals(that.region) && Arrays.equals(rects, that.rects);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + region.hashCode();
    result = 31 * result + Arrays.hashCode(rects);
    return result;
  }

  @Override
  @NotNull
  public XFixesSetRegionRequest createRealRequest(Client client) {
    return new XFixesSetRegionRequest(client, this);
  }

  @Override
  protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
    region.debugString(protocolDebugBuilder);
    protocolDebugBuilder.array("rectangles", rects);
  }
}
