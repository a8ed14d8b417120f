/*
 * Models the RandR GetMonitors reply. The status goes in the detail byte, followed in the data by
 * a timestamp, the monitor and output counts, three padding words and the monitor records.
 * numMonitors is the count that the OBJECT_ARRAY annotation names as the length of monitorInfos. A
 * second constructor accepts values for the padding words and discards them, because the padding
 * fields are fixed at zero. equals and hashCode combine the counts, the timestamp and the monitor
 * records; debug output prints the timestamp and numMonitors.
 */
package com.meldavex.rx.xserver.clientconnector.reply.randr;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD32;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.ConfigStatusType;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawMONITOR_INFO;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
@ReplyProtocol(value = OpCode.RANDR, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode", minorOpcode = "RRGetMonitors")
public class RawRRGetMonitorsReply extends RawRandRReply {
  @DETAIL
  @ENUM(ConfigStatusType.class)
  public final int status;

  @NotNull
  public final RawTIMESTAMP timestamp;

  /**
   * Length of monitorInfos on the wire; the constructor does not check it against the array.
   */
  @CARD32
  public final int numMonitors;

  @CARD32
  public final int numOutputs;

  /**
   * Instance fields fixed at zero; the three PAD32 annotations place the padding words between the
   * counts and the monitor records.
   */
  @PAD32
  public final int pad0 = 0;

  @PAD32
  public final int pad1 = 0;

  @PAD32
  public final int pad2 = 0;

  @NotNull
  @OBJECT_ARRAY("that.numMonitors")
  public final RawMONITOR_INFO[] monitorInfos;

  /**
   * Stores the arguments as given, with no copy of monitorInfos.
   */
  public RawRRGetMonitorsReply(final int clientIndex, final long sequence, final int status, @NotNull final RawTIMESTAMP timestamp, final int numMonitors,
      final int numOutputs, @NotNull final RawMONITOR_INFO[] monitorInfos) {
    super(clientIndex, sequence);

    this.status = status;
    this.timestamp = timestamp;
    this.numMonitors = numMonitors;
    this.numOutputs = numOutputs;
    this.monitorInfos = monitorInfos;
  }

  /**
   * Takes a value for every wire field, padding included, and drops the three padding values,
   * since the padding fields are always zero.
   */
  public RawRRGetMonitorsReply(final int clientIndex, final long sequence, final int status, @NotNull final RawTIMESTAMP timestamp, final int numMonitors,
      final int numOutputs, final int pad0, final int pad1, final int pad2, @NotNull final RawMONITOR_INFO[] monitorInfos) {
    this(clientIndex, sequence, status, timestamp, numMonitors, numOutputs, monitorInfos);
  }

  @Override
  @Nullable
  public RandROpCode getMinorOpCode() {
    return RandROpCode.RRGetMonitors;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    else if ((o == null) || (this.getClass() != o.getClass())) {
      return false;
    }
    else if (!super.equals(o)) {
      return false;
    }

    final RawRRGetMonitorsReply that = (RawRRGetMonitorsReply)o;

    // Arrays.equals compares the monitor records element by element.
    return this.numMonitors == that.numMonitors && this.numOutputs == that.numOutputs && this.timestamp.equals(that.timestamp) &&
        Arrays.equals(this.monitorInfos, that.monitorInfos);
  }

  @Override
  public int hashCode() {
    // Objects.hash boxes the ints and combines them in argument order; the array is folded in
    // separately with Arrays.hashCode so that its contents, not its identity, affect the result.
    int result = Objects.hash(super.hashCode(), this.timestamp, this.numMonitors, this.numOutputs);
    result = (31 * result) + Arrays.hashCode(this.monitorInfos);
    return result;
  }

  @Override
  protected void debugReplyData(@NotNull final ProtocolDebugBuilder t) {
    this.timestamp.debugString(t, "timestamp");

    t.decimal("numMonitors", this.numMonitors);
  }
}
