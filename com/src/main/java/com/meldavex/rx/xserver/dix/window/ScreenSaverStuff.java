/*
 * Holds a window, an XID and a blanked flag, and declares an abstract externalScreenSaver hook
 * that takes a screen, a kind and an on flag. equals and hashCode cover all three fields.
 */
package com.meldavex.rx.xserver.dix.window;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.screen.IScreen;
import com.meldavex.rx.xserver.dix.structures.XID;

import java.io.Serializable;

public abstract class ScreenSaverStuff implements Serializable {
  private Window pWindow;
  private XID wid;
  /**
   * Compared directly and hashed as its numeric char value.
   */
  private char blanked;

  /**
   * Being package-private, it can be implemented only by subclasses in this package.
   */
  abstract boolean externalScreenSaver(IScreen screen, int kind, boolean on);

  public Window getpWindow() {
    return pWindow;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final ScreenSaverStuff that = (ScreenSaverStuff) o;

    if (blanked != that.blanked) return false;
    // Windows are compared by their XID rather than by reference, and hashCode uses the same XID.
    if (pWindow != null ? !pWindow.getXID().equals(that.pWindow.getXID()) : that.pWindow != null) return false;
    if (wid != null ? !wid.equals(that.wid) : that.wid != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = pWindow != null ? pWindow.getXID().hashCode() : 0;
    result = 31 * result + (wid != null ? wid.hashCode() : 0);
    result = 31 * result + (int) blanked;
    return result;
  }
}
