/*
 * Holds a decoded X CirculateNotify event: the event window, the circulated window and a place
 * code, on top of the sequence and send-event data from RawEventWithSequence. getEventWindow
 * reports the event window, not the circulated one. Equality, hashing and the debug text cover all
 * three fields.
 */
package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.xevent.Place;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@EventProtocol(EventCode.CirculateNotify)
public class RawCirculateNotifyEvent extends RawEventWithSequence {
  @NotNull public final RawWINDOW event;
  @NotNull public final RawWINDOW window;
  @PAD8(4) private static final int pad1 = 0;
  /**
   * Any int is stored here, and the debug output maps it through Place; the static pad fields
   * around it carry only their PAD8 byte counts, 4 before it and 15 after.
   */
  @CARD8 @ENUM(Place.class) public final int place;
  @PAD8(15) private static final int pad2 = 0;

  public RawCirculateNotifyEvent(int connectionId, boolean sendEvent, long sequence,
                                 @NotNull RawWINDOW event, @NotNull RawWINDOW window, int place) {
    // The event code is always CirculateNotify, regardless of what the caller passes.
    super(connectionId, EventCode.CirculateNotify, sendEvent, sequence);
    this.event = event;
    this.window = window;
    this.place = place;
  }

  @Override public int getEventWindow() {
    return event.xid;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawCirculateNotifyEvent that = (RawCirculateNotifyEvent)o;

    return (place == that.place) && (event.equals(that.event)) && (window.equals(that.window));
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + event.hashCode();
    result = 31 * result + window.hashCode();
    result = 31 * result + place;
    return result;
  }
  
  @Override protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
    event.debugString(t, "event");
    window.debugString(t, "window");
    t.enumeration("place", place, Place.class);
  }
}
