/*
 * Tells a window state forwarder whenever a background pix union enters or leaves the none state.
 * Every override records isNone() before delegating to the superclass, then hands that earlier
 * value to checkNoneState. checkNoneState compares it with the current isNone() and notifies the
 * forwarder only when the two differ. Changes that keep the none status, such as replacing one
 * pixel with another, send nothing.
 */
package com.meldavex.rx.xserver.dix.window;

import com.meldavex.rx.xserver.dix.Pixmap;
import com.meldavex.rx.xserver.dix.pixmap.BackgroundPixUnion;
import com.meldavex.rx.xserver.dix.pixmap.PixUnion;
import com.meldavex.rx.xserver.dix.screen.IScreen;

import org.jetbrains.annotations.NotNull;

/**
 * Overrides the methods that may change the background state in order to
 * notify the forwarder when the state has changed to or from {@link BackgroundState#NONE}.
 */
public class BackgroundPixUnionUpdater extends BackgroundPixUnion {
  /**
   * Receives every none-state transition; it is also part of equality and the hash.
   */
  private @NotNull final WindowStateForwarder forwarder;

  public BackgroundPixUnionUpdater(@NotNull final WindowStateForwarder forwarder) {
    this.forwarder = forwarder;
  }

  /**
   * Two updaters are equal only if the superclass state matches and their forwarders are equal.
   * hashCode mixes in the forwarder with factor 31 so equal objects hash alike.
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    final BackgroundPixUnionUpdater that = (BackgroundPixUnionUpdater) o;

    if (!forwarder.equals(that.forwarder)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + forwarder.hashCode();
    return result;
  }

  @Override
  public void copy(final PixUnion other) {
    // Read before delegating, because afterwards isNone() already reflects the new state.
    final boolean wasNone = isNone();
    super.copy(other);
    checkNoneState(wasNone);
  }

  @Override
  public void setDefaultState() {
    final boolean wasNone = isNone();
    super.setDefaultState();
    checkNoneState(wasNone);
  }

  @Override
  public void setPixel(final int newPixel) {
    final boolean wasNone = isNone();
    super.setPixel(newPixel);
    checkNoneState(wasNone);
  }

  @Override
  protected void setPixelFromUniformPixmap() {
    final boolean wasNone = isNone();
    super.setPixelFromUniformPixmap();
    checkNoneState(wasNone);
  }

  @Override
  public void setPixmap(final Pixmap newPixmap) {
    final boolean wasNone = isNone();
    super.setPixmap(newPixmap);
    checkNoneState(wasNone);
  }

  @Override
  public void setPixmapForPixel(final IScreen screen, final int depth) {
    final boolean wasNone = isNone();
    super.setPixmapForPixel(screen, depth);
    checkNoneState(wasNone);
  }

  @Override
  public void setState(@NotNull final BackgroundState newState) {
    final boolean wasNone = isNone();
    super.setState(newState);
    checkNoneState(wasNone);
  }

  /**
   * Fires only on a real change. For example, wasNone true and isNone now false sends
   * notifyBackgroundNoneChanged(false), while true followed by true sends nothing.
   */
  private void checkNoneState(final boolean wasNone) {
    final boolean isNone = isNone();
    if (wasNone != isNone) {
      forwarder.notifyBackgroundNoneChanged(isNone);
    }
  }
}
