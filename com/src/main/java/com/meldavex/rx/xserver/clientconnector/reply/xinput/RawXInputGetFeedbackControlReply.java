/*
 * Carries the reply to XInput GetFeedbackControl: a feedback count and the array of feedback-state
 * records that the count describes, both given to the constructor. The array's annotation refers
 * to the count field by name. equals and hashCode work over the count and then the array element
 * by element, and the debug printer walks the array.
 */
package com.meldavex.rx.xserver.clientconnector.reply.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ReplyProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFEEDBACK_STATE;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.IArrayElementDebug;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("ALL")
@ReplyProtocol(        value = OpCode.XINPUT,
                 minorOpCodeClass = "com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode",
                      minorOpcode = "XInputGetFeedbackControl")
public class RawXInputGetFeedbackControlReply extends RawXInputReply {
  @INT16
  public final int nFeedbacks;

  @PAD8(22)
  private static final int pad = 0;

  /**
   * The constructor stores the array as passed and does not compare its length with nFeedbacks, so
   * callers must keep the two consistent.
   */
  @OBJECT_ARRAY(value = "that.nFeedbacks")
  @NotNull
  public final RawFEEDBACK_STATE[] feedback;

  public RawXInputGetFeedbackControlReply(int clientIndex, long sequence, int nFeedbacks, @NotNull RawFEEDBACK_STATE[] feedback) {
    super(clientIndex, sequence);
    this.nFeedbacks = nFeedbacks;
    this.feedback = feedback;
  }

  @Override
  public XInputOpCode getMinorOpCode() {
    return XInputOpCode.XInputGetFeedbackControl;
  }

  @Override
  public void debugReplyData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
    // Each element reaches the callback as an Object and is cast back, so every entry must be a
    // RawFEEDBACK_STATE; the index argument is not used.
    protocolDebugBuilder.iteration("feedback", feedback, new IArrayElementDebug() {
      @Override
      public void debugElement(int index, Object element) {
        RawFEEDBACK_STATE rawFeedback = (RawFEEDBACK_STATE) element;
        rawFeedback.debugString(protocolDebugBuilder);
      }
    });
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawXInputGetFeedbackControlReply that = (RawXInputGetFeedbackControlReply) o;

    if (nFeedbacks != that.nFeedbacks) return false;

    // Arrays.equals compares the arrays element by element through each RawFEEDBACK_STATE's
    // equals, not by array identity.
    return Arrays.equals(feedback, that.feedback);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + nFeedbacks;
    result = 31 * result + Arrays.hashCode(feedback);
    return result;
  }
}
