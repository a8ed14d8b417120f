/*
 * Stores the reply to XInput OpenDevice: a class count and the RawINPUTCLASSINFO array that its
 * annotation sizes from that count, both kept as given. The debug printer, equals and hashCode
 * each read the count and then the array.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawINPUTCLASSINFO;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("ALL")
@ReplyProtocol(        value = OpCode.XINPUT,
                 minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode",
                      minorOpcode = "XInputOpenDevice")
public class RawXInputOpenDeviceReply extends RawXInputReply {

  @CARD8
  public final int numClasses;

  @PAD8(23)
  private static final int pad = 0;

  /**
   * The constructor does not check this array against numClasses, so callers must keep the length
   * and the count in step.
   */
  @OBJECT_ARRAY(value = "that.numClasses")
  public final RawINPUTCLASSINFO[] info;

  public RawXInputOpenDeviceReply(int clientIndex, long sequence, int numClasses, RawINPUTCLASSINFO[] info) {
    super(clientIndex, sequence);
    this.numClasses = numClasses;
    this.info = info;
  }

  @Override
  public XInputOpCode getMinorOpCode() {
    return XInputOpCode.XInputOpenDevice;
  }

  @Override
  public void debugReplyData(@NotNull ProtocolDebugBuilder t) {
    t.decimal("num_classes", numClasses);
    // Prints every element of info, each through its own debugString, regardless of numClasses; a
    // null array throws NullPointerException here, although hashCode tolerates null.
    for (RawINPUTCLASSINFO anInfo : info) {
      anInfo.debugString(t);
    }
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    if (!super.equals(obj)) return false;

    RawXInputOpenDeviceReply that = (RawXInputOpenDeviceReply) obj;

    if (numClasses != that.numClasses) return false;
    return Arrays.equals(info, that.info);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + numClasses;
    // A null info array hashes to 0, which is consistent with Arrays.equals treating two null
    // arrays as equal.
    result = 31 * result + (info != null ? Arrays.hashCode(info) : 0);
    return result;
  }
}
