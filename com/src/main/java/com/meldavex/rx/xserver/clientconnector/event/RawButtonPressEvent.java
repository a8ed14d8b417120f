/*
 * Holds a decoded X ButtonPress event: the button number, timestamp, root window, pointer location
 * block and same-screen flag, on top of the sequence and send-event data kept by
 * RawEventWithSequence. The button doubles as the event detail through getDetail and
 * debugEventDetail. The event window comes from the pointer location block, not from root.
 * debugEventData writes time, root, the event and child windows, both coordinate pairs, the state
 * mask and same-screen, in that order.
 */
package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINTERLOCATION;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.ButtonPress)
public class RawButtonPressEvent extends RawEventWithSequence {
  @DETAIL @AUTO_CACHE public final int button;
  @NotNull public final RawTIMESTAMP time;
  /**
   * Held outside the pointer location block, yet still included in equals, hashCode and the debug
   * text.
   */
  @NotNull public final RawWINDOW root /* not in data-structure */;
  @NotNull public final RawPOINTERLOCATION data;
  /**
   * Stored as a plain int and rendered through XBoolean in the debug output; the constructor
   * accepts any value, not only the two boolean ones.
   */
  @ENUM(XBoolean.class) public final int sameScreen;
  @PAD8(1) private static final int pad = 0;

  public RawButtonPressEvent(int connectionId, boolean sendEvent, long sequence,
                             int button, @NotNull RawTIMESTAMP time, @NotNull RawWINDOW root,
                             @NotNull RawPOINTERLOCATION data, int sameScreen) {
    // The event code is fixed to ButtonPress, so callers cannot choose it.
    super(connectionId, EventCode.ButtonPress, sendEvent, sequence);
    this.button = button;
    this.time = time;
    this.root = root;
    this.data = data;
    this.sameScreen = sameScreen;
  }

  @Override public int getEventWindow() {
    return data.event.xid;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RawButtonPressEvent that = (RawButtonPressEvent)o;

    // The primitive fields are compared first, so the object equals calls run only when those
    // match.
    return (button == that.button) && (sameScreen == that.sameScreen) &&
           (data.equals(that.data)) && (root.equals(that.root)) && (time.equals(that.time));
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + button;
    result = 31 * result + time.hashCode();
    result = 31 * result + root.hashCode();
    result = 31 * result + data.hashCode();
    result = 31 * result + sameScreen;
    return result;
  }

  @Override
  public int getDetail() {
    return button;
  }

  @Override protected void debugEventData(ProtocolDebugBuilder t) {
    time.debugString(t);
    root.debugString(t, "root");
    data.event.debugString(t, "event");
    data.child.debugString(t, "child");
    t.decimal("root-x", data.rootX);
    t.decimal("root-y", data.rootY);
    t.decimal("event-x", data.winX);
    t.decimal("event-y", data.winY);
    // The state mask is shown as a set of ModifierKeyOrButton flags, and winX and winY appear
    // under the labels event-x and event-y.
    t.enumSet("state", data.mask, ModifierKeyOrButton.class);
    t.enumeration("same-screen", sameScreen, XBoolean.class);
  }

  @Override
  protected void debugEventDetail(@NotNull ProtocolDebugBuilder t) {
    t.decimal("button", button);
  }
}
