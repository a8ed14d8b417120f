/*
 * Holds a window ID, an optional colormap ID, a flag and an installation state for a
 * ColormapNotify event, and converts them into the raw event. All fields are fixed at
 * construction. equals and hashCode add all four fields to the base event's comparison, and a null
 * colormap equals only another null one. getRawEvent maps each field to its wire form.
 */
package com.meldavex.rx.xserver.dix.xevent;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawColormapNotifyEvent;
import com.meldavex.rx.xserver.dix.structures.XID;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ColormapNotifyEvent extends XEvent {
  private final @NotNull XID windowID;
  /**
   * Null is allowed; getRawEvent then sends colormap 0.
   */
  private final @Nullable XID colormapID;
  private final boolean newWindowAttribute;
  private final @NotNull ColormapInstalledState state;

  public ColormapNotifyEvent(@NotNull XID windowID,
      @Nullable XID colormapID,
      boolean newWindowAttribute,
      @NotNull ColormapInstalledState state) {
    super(EventCode.ColormapNotify);
    this.windowID = windowID;
    this.colormapID = colormapID;
    this.newWindowAttribute = newWindowAttribute;
    this.state = state;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    ColormapNotifyEvent that = (ColormapNotifyEvent) o;

    return newWindowAttribute == that.newWindowAttribute
        && state == that.state
        && windowID.equals(that.windowID)
        && (colormapID != null
        ? colormapID.equals(that.colormapID)
        : that.colormapID == null);
  }

  @Override public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + windowID.hashCode();
    // A null colormap hashes as 0, in line with the equals rule that null matches only null.
    result = 31 * result + (colormapID != null ? colormapID.hashCode() : 0);
    result = 31 * result + (newWindowAttribute ? 1 : 0);
    result = 31 * result + state.hashCode();
    return result;
  }

  @Override public @NotNull IRawEvent getRawEvent(int sequence , long byteSequence) {
    // The flag and the state go out as integers: newWindowAttribute true gives 1, and Installed
    // gives ordinal 1.
    return new RawColormapNotifyEvent(sequence, isSendEvent(), byteSequence, 
        new RawWINDOW(windowID.value()), 
        new RawCOLORMAP((colormapID == null) ? (0) : (colormapID.value())), 
        newWindowAttribute ? 1 : 0, this.state.ordinal());
  }
}
