package com.meldavex.rx.xserver.clientconnector.datatypes.xinput;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD16;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawBARRIER;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

/*
From the DIX XInput2Proto.txt
<ul>
<li>BarrierRelease - Each BarrierRelease event contains the barrier and the event ID, which identify
 * which pointer is to be released through the barrier</li>
</ul>
 */
@DataTypeProtocol
public class RawXI_BARRIER_RELEASE_POINTER_INFO
{
  @CARD16
  public final int deviceID;
  /**Pad 32 bit boundary*/
  @PAD16
  public final static int pad = 0;
  /**
   * Declared NotNull. equals, hashCode and debugString dereference it without a null check.
   */
  @NotNull
  public final RawBARRIER barrier;
  /**Unique ID for this event. Send from server to client and from client back to server in
   * XIBarrierReleasePointer->pointers field.*/
  @CARD32
  public final int eventID;

  /**
   * Values are stored unchecked. deviceID is encoded as a CARD16 and eventID as a CARD32. eventID
   * is a signed Java int, so a wire value above 2^31-1 reads as negative.
   */
  public RawXI_BARRIER_RELEASE_POINTER_INFO(int deviceID, @NotNull RawBARRIER barrier, int eventID)
  {
    this.deviceID = deviceID;
    this.barrier = barrier;
    this.eventID = eventID;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    RawXI_BARRIER_RELEASE_POINTER_INFO that = (RawXI_BARRIER_RELEASE_POINTER_INFO) o;

    // The int fields are compared before the barrier.equals call.
    if (deviceID != that.deviceID) return false;
    if (eventID != that.eventID) return false;
    return barrier.equals(that.barrier);
  }

  @Override
  public int hashCode()
  {
    int result = deviceID;
    result = 31 * result + barrier.hashCode();
    result = 31 * result + eventID;
    return result;
  }

  /**
   * The output follows field order, with the barrier printing its own fields between device-id and
   * event-id.
   */
  public void debugString(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
  {
    protocolDebugBuilder.decimal("device-id", deviceID);
    barrier.debugString(protocolDebugBuilder);
    protocolDebugBuilder.decimal("event-id", eventID);
  }
}
