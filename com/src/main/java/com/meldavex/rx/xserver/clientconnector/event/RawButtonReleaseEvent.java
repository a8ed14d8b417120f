/*
 * Holds a decoded X ButtonRelease event with the same fields as the press variant: button,
 * timestamp, root window, pointer location block and same-screen flag, plus the sequence and
 * send-event data from RawEventWithSequence. The button serves as the event detail for both
 * getDetail and debugEventDetail. getEventWindow reads the event window from the pointer location
 * block, not root. debugEventData prints time, root, event and child windows, root and event
 * coordinates, the state mask and same-screen, in that order.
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

@EventProtocol(EventCode.ButtonRelease)
public class RawButtonReleaseEvent extends RawEventWithSequence {
  @DETAIL @AUTO_CACHE public final int button;
  @NotNull public final RawTIMESTAMP time;
  /**
   * Kept apart from the pointer location block, but equals, hashCode and the debug output all
   * still include it.
   */
  @NotNull public final RawWINDOW root /* not in data-structure */;
  @NotNull public final RawPOINTERLOCATION data;
  /**
   * Stored as an int and shown through XBoolean when debugging; the constructor does not restrict
   * it to the two boolean values.
   */
  @ENUM(XBoolean.class) public final int sameScreen;
  @PAD8(1) private static final int pad = 0;

  public RawButtonReleaseEvent(int connectionId, boolean sendEvent, long sequence,
                               int button, @NotNull RawTIMESTAMP time, @NotNull RawWINDOW root,
                               @NotNull RawPOINTERLOCATION data, int sameScreen) {
    // Always passes ButtonRelease as the event code, whatever the caller intends.
    super(connectionId, EventCode.ButtonRelease, sendEvent, sequence);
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

    RawButtonReleaseEvent that = (RawButtonReleaseEvent)o;

    // Cheap primitive checks run before the object equals calls on data, root and time.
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
    // The mask is rendered as a ModifierKeyOrButton set, while winX and winY are printed with the
    // labels event-x and event-y.
    t.enumSet("state", data.mask, ModifierKeyOrButton.class);
    t.enumeration("same-screen", sameScreen, XBoolean.class);
  }

  @Override
  protected void debugEventDetail(@NotNull ProtocolDebugBuilder t) {
    t.decimal("button", button);
  }
}
