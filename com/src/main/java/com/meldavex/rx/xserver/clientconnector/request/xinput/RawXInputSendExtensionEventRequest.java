/*
 * Holds the decoded fields of an XInput SendExtensionEvent request as final values: a target
 * window, a device id, a propagate flag, and two CARD32 arrays whose annotated lengths come from
 * the count fields. The field annotations give each value's wire type and each array's length
 * expression. createRealRequest hands the record and the client to
 * XInputSendExtensionEventRequest. traceExtensionRequestData writes the fields to a debug builder
 * in declaration order. equals and hashCode cover the superclass state plus all seven instance
 * fields.
 */
package com.meldavex.rx.xserver.clientconnector.request.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.extensions.xinput.request.XInputSendExtensionEventRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawXInputSendExtensionEventRequest extends RawExtensionRequest<XInputOpCode>
{
  @NotNull
  public final RawWINDOW wid;

  public final @CARD8
  byte id;
  public final @ENUM(XBoolean.class)
  int propagate;
  public final @CARD16
  int neventclasses;
  public final @CARD8
  int nevents;
  /**
   * This holds no per-request data. As a static field it is shared by every instance and only
   * marks the three padding bytes that follow nevents in the layout.
   */
  @PAD8(3) private static final int pad = 0;
  /**
   * One CARD32 entry per event class, neventclasses in all.
   */
  @OBJECT_ARRAY(value = "that.neventclasses", rawType = WireTypeEnum.CARD32)
  public final int[] eventClasses;
  /**
   * Eight CARD32 entries (32 bytes) per event, nevents shifted left by 3 in all.
   */
  @OBJECT_ARRAY(value = "that.nevents << 3", rawType = WireTypeEnum.CARD32)
  public final int[] events;

  /**
   * Each argument is stored unchanged, so the counts and the array lengths agree only if the
   * caller passes them that way. With nevents 2, the annotated length of events is 2 << 3 = 16
   * CARD32 entries, which is 64 bytes.
   */
  public RawXInputSendExtensionEventRequest(int clientIndex, long clientSequence, @NotNull RawWINDOW wid, byte id,
                                            int propagate, int neventclasses, int nevents, int[] eventClasses, int[] events)
  {
    // Passes the XINPUT major opcode and the SendExtensionEvent minor opcode to the superclass,
    // along with the client index and sequence.
    super(clientIndex, OpCode.XINPUT, XInputOpCode.XInputSendExtensionEvent, clientSequence);
    this.wid = wid;
    this.id = id;
    this.propagate = propagate;
    this.neventclasses = neventclasses;
    this.nevents = nevents;
    this.eventClasses = eventClasses;
    this.events = events;
  }

  @NotNull
  @Override
  public XInputSendExtensionEventRequest createRealRequest(Client client)
  {
    // Builds a new server-side request on each call from this raw record and the given client.
    return new XInputSendExtensionEventRequest(client, this);
  }

  @Override
  public void traceExtensionRequestData(@NotNull ProtocolDebugBuilder b)
  {
    // The window writes itself through its own debugString before the scalar fields, so the trace
    // follows field declaration order.
    wid.debugString(b);

    b.decimal("id", id);
    b.enumeration("propagate", propagate, XBoolean.class);
    b.decimal("neventclasses", neventclasses);
    b.decimal("nevents", nevents);
    b.array("event classes", eventClasses);
    b.array("events", events);
  }

  @Override
  public boolean equals(@Nullable Object o)
  {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    // The superclass state is checked before the fields, so two requests with identical fields but
    // different superclass data are unequal.
    if (!super.equals(o))
      return false;

    RawXInputSendExtensionEventRequest that = (RawXInputSendExtensionEventRequest) o;

    // The primitive counts and flags are compared before the window and the element-wise array
    // comparisons.
    if (id != that.id)
      return false;
    if (neventclasses != that.neventclasses)
      return false;
    if (nevents != that.nevents)
      return false;
    if (propagate != that.propagate)
      return false;
    return wid.equals(that.wid) && Arrays.equals(eventClasses, that.eventClasses) && Arrays.equals(events, that.events);
  }

  @Override
  public int hashCode()
  {
    // Mixes exactly the fields that equals compares, using 31 as the multiplier, so equal requests
    // hash alike. The null guards give 0 for a null array, which matches Arrays.equals treating
    // two null arrays as equal.
    int result = super.hashCode();
    result = 31 * result + wid.hashCode();
    result = 31 * result + (int) id;
    result = 31 * result + propagate;
    result = 31 * result + neventclasses;
    result = 31 * result + nevents;
    result = 31 * result + (eventClasses != null ? Arrays.hashCode(eventClasses) : 0);
    result = 31 * result + (events != null ? Arrays.hashCode(events) : 0);
    return result;
  }
}
