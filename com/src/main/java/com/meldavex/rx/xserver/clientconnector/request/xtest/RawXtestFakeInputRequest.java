/*
 * Holds the decoded fields of an XTEST FakeInput request: the event type, a one-byte detail, a
 * delay timestamp, a root window and an x/y position. createRealRequest chooses among three
 * request classes by event type: key, button or motion. The trace output follows the same split.
 * The static pad constants only carry @PAD8 byte counts and take no part in instance state, equals
 * or hashCode.
 */
package com.meldavex.rx.xserver.clientconnector.request.xtest;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xtest.RawFAKEEVENT;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XTestOpCode;
import com.meldavex.rx.xserver.extensions.xtest.request.XtestFakeButtonRequest;
import com.meldavex.rx.xserver.extensions.xtest.request.XtestFakeKeyRequest;
import com.meldavex.rx.xserver.extensions.xtest.request.XtestFakeMotionRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXtestFakeInputRequest extends RawExtensionRequest<XTestOpCode> {
  /**
   * getType on this field drives both switches below, so it must be non-null before
   * createRealRequest or tracing runs.
   */
  public final RawFAKEEVENT fakeEventType;

  /**
   * The meaning depends on the event type: tracing labels it keycode for key events, button for
   * button events and relativeXY for motion.
   */
  @CARD8
  public final int subDetail;

  @PAD8(2)
  private static final int pad1 = 0;

  public final RawTIMESTAMP delayTime;

  /**
   * This window appears in the trace only for MotionNotify events.
   */
  public final RawWINDOW rootMotionNotify;

  @PAD8(8)
  private static final int pad2 = 0;

  @CARD16
  public final int xPosition;

  @CARD16
  public final int yPosition;

  @PAD8(8)
  private static final int pad3 = 0;

  public RawXtestFakeInputRequest(final int clientIndex, final long sequenceNumber,
                                  final RawFAKEEVENT fakeEventType, final int subDetail,
                                  final RawTIMESTAMP delayTime,
                                  final RawWINDOW rootMotionNotify, final int xPosition, final int yPosition) {
    // The XTEST extension opcode and the FakeInput minor opcode are fixed here, whatever the event
    // type.
    super(clientIndex, OpCode.XTEST, XTestOpCode.XTESTFakeInput, sequenceNumber);
    this.fakeEventType = fakeEventType;
    this.subDetail = subDetail;
    this.delayTime = delayTime;
    this.rootMotionNotify = rootMotionNotify;
    this.xPosition = xPosition;
    this.yPosition = yPosition;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawXtestFakeInputRequest that = (RawXtestFakeInputRequest) o;

    // Primitive fields are compared directly, and object fields are compared with null tolerance.
    return subDetail == that.subDetail && xPosition == that.xPosition && yPosition == that.yPosition && (delayTime != null ? delayTime.equals(that.delayTime) : that.delayTime == null) && (fakeEventType != null ? fakeEventType.equals(that.fakeEventType) : that.fakeEventType == null) && (rootMotionNotify != null ? rootMotionNotify.equals(that.rootMotionNotify) : that.rootMotionNotify == null);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (fakeEventType != null ? fakeEventType.hashCode() : 0);
    result = 31 * result + subDetail;
    result = 31 * result + (delayTime != null ? delayTime.hashCode() : 0);
    result = 31 * result + (rootMotionNotify != null ? rootMotionNotify.hashCode() : 0);
    result = 31 * result + xPosition;
    result = 31 * result + yPosition;
    return result;
  }

  @Override
  public @Nullable
  Request createRealRequest(Client client) {
    Request r = null;
    // Any type other than the five listed leaves r null, which is why the method is @Nullable.
    // Callers must handle a null result.
    switch (this.fakeEventType.getType()) {
      case KeyPress:
      case KeyRelease:
        r = new XtestFakeKeyRequest(client, this);
        break;
      case ButtonPress:
      case ButtonRelease:
        r = new XtestFakeButtonRequest(client, this);
        break;
      case MotionNotify:
        r = new XtestFakeMotionRequest(client, this);
        break;
    }
    return r;
  }

  @Override
  public boolean hasTime() {
    return true;
  }

  @Override
  protected void traceExtensionRequestData(@NotNull final ProtocolDebugBuilder protocolDebugBuilder) {
    fakeEventType.debugString(protocolDebugBuilder);
    // Key and button events trace only the detail and the delay. Motion events also trace the root
    // window and the x and y values. A type outside the listed cases writes only the event type.
    switch (fakeEventType.getType()) {
      case KeyPress:
      case KeyRelease:
        protocolDebugBuilder.decimal("keycode", subDetail);
        this.delayTime.debugString(protocolDebugBuilder, "delay");
        break;
      case ButtonPress:
      case ButtonRelease:
        protocolDebugBuilder.decimal("button", subDetail);
        this.delayTime.debugString(protocolDebugBuilder, "delay");
        break;
      case MotionNotify:
        protocolDebugBuilder.decimal("relativeXY", subDetail);
        this.delayTime.debugString(protocolDebugBuilder, "delay");
        this.rootMotionNotify.debugString(protocolDebugBuilder, "root");
        protocolDebugBuilder.decimal("x", xPosition);
        protocolDebugBuilder.decimal("y", yPosition);
        break;
    }
  }
}
