/*
 * Holds one decoded XFixes SubtractRegion request that names two source regions and a destination
 * region. The constructor fixes the XFIXES extension code and the SubtractRegion minor opcode.
 * equals and hashCode use the same three regions on top of the inherited state, and
 * createRealRequest hands the client and this object to the executable request. The trace labels
 * each region explicitly, so the three same-typed operands stay distinguishable in the output.
 */
package com.meldavex.rx.xserver.clientconnector.request.xfixes;

import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesSubtractRegionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXFixesSubtractRegionRequest extends RawExtensionRequest<XFixesOpCode> {

  /**
   * source1 and source2 are not interchangeable. equals pairs source1 with source1 and source2
   * with source2, so swapping them gives a request that is not equal.
   */
  @NotNull
  public final RawREGION source1;

  @NotNull
  public final RawREGION source2;

  @NotNull
  public final RawREGION destination;

  public RawXFixesSubtractRegionRequest(int clientIndex, long sequence, @NotNull RawREGION source1, @NotNull RawREGION source2,
                                        @NotNull RawREGION destination)
  {
    super(clientIndex, OpCode.XFIXES, XFixesOpCode.XFixesSubtractRegion, sequence);
    this.source1 = source1;
    this.source2 = source2;
    this.destination = destination;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawXFixesSubtractRegionRequest that = (RawXFixesSubtractRegionRequest)o;

    // destination is checked first here, while hashCode mixes it in last; the order changes only
    // which mismatch ends the comparison, not the result.
    return destination.equals(that.destination) && source1.equals(that.source1) && source2.equals(that.source2);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + source1.hashCode();
    result = 31 * result + source2.hashCode();
    result = 31 * result + destination.hashCode();
    return result;
  }

  @Override
  @NotNull
  public XFixesSubtractRegionRequest createRealRequest(Client client) {
    return new XFixesSubtractRegionRequest(client, this);
  }

  @Override
  protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
    source1.debugString(protocolDebugBuilder, "source1");
    source2.debugString(protocolDebugBuilder, "source2");
    destination.debugString(protocolDebugBuilder, "destination");
  }
}
