/*
 * Models the reply to the MIT-SUNDRY-NONSTANDARD get-bug-mode request, which carries a single mode
 * value interpreted through XBoolean. The field annotations describe the wire layout: mode is
 * marked DETAIL, so it travels in the reply's detail byte, and the data part holds only the
 * padding declared by the PAD8(24) constant. equals and hashCode extend the superclass comparison
 * with mode. Debug output prints mode in the detail section and nothing in the data section.
 */
package com.meldavex.rx.xserver.clientconnector.reply.mitsundry;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.mitsundry.protocol.MITSundryOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ReplyProtocol(value = OpCode.MIT_SUNDRY_NONSTANDARD, minorOpCodeClass = "com.meldavex.rx.xserver.extensions.mitsundry.protocol.MITSundryOpCode", minorOpcode = "MITSundryGetBugMode")
public class RawMITSundryGetBugModeReply extends RawMITSundryReply {
  /**
   * Read by getDetail; the constructor stores it without checking that it is a valid XBoolean
   * value.
   */
  @DETAIL
  @ENUM(XBoolean.class)
  public final int mode;

  /**
   * Static, so it holds no per-reply state; only its annotation contributes to the layout.
   */
  @PAD8(24)
  private static final int pad = 0;

  public RawMITSundryGetBugModeReply(final int clientIndex, final long sequenceNumber, final int mode) {
    super(clientIndex, sequenceNumber);

    this.mode = mode;
  }

  @Override
  public MITSundryOpCode getMinorOpCode() {
    return MITSundryOpCode.MITSundryGetBugMode;
  }

  @Override
  public boolean equals(@Nullable final Object obj) {
    if (this == obj) {
      return true;
    }
    else if ((obj == null) || (this.getClass() != obj.getClass())) {
      return false;
    }
    else if (!super.equals(obj)) {
      return false;
    }

    final RawMITSundryGetBugModeReply that = (RawMITSundryGetBugModeReply)obj;

    return this.mode == that.mode;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // For example, a superclass hash of 7 and mode 1 give 31 * 7 + 1 = 218.
    result = (31 * result) + this.mode;
    return result;
  }

  @Override
  public byte getDetail() {
    // The cast keeps only the low 8 bits, so mode 1 gives 1 but 256 would give 0.
    return (byte)this.mode;
  }

  @Override
  protected void debugReplyData(@NotNull ProtocolDebugBuilder t) {
    // The mode travels in the detail byte; the data part is only padding.
  }

  @Override
  protected void debugReplyDetail(@NotNull final ProtocolDebugBuilder t) {
    t.enumeration("OnOff", this.mode, XBoolean.class);
  }
}
