/*
 * Implements every state listener callback as an empty method, so it can fill any place that
 * requires a listener without reacting to events.
 */
package com.meldavex.rx.xserver.dix.window;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;

public class NullWindowStateListener implements IWindowStateListener {
  @Override
  public void windowDestroyed() {

  }

  @Override
  public void windowUnrealizing() {

  }

  @Override
  public void windowRealized() {

  }

  @Override
  public void windowClipChanged() {

  }

  @Override
  public void windowResized() {

  }

  @Override
  public void windowBorderClipChanged(Region newBorderClip) {

  }

  @Override
  public void windowBackgroundNoneChanged(boolean nowNoneAfterChange) {

  }

  @Override
  public void windowVisibilityChanged(Visibility newVisibility) {

  }

  @Override
  public void windowLocationChanged(int x, int y, int borderWidth) {

  }

  @Override
  public void windowShapedChanged(ShapeKind kind, boolean isShaped) {

  }

  @Override
  public void surfaceChanged() {

  }

  @Override
  public void windowChildAdded(Window addedWindow) {

  }

  @Override
  public void windowChildRemoved(Window removedWindow) {

  }

  /**
   * It holds no state, so any two instances of this exact class are equal. Subclasses never equal
   * it, because the classes must match.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    return true;
  }

  /**
   * Uses the class hash so all equal instances hash alike.
   */
  @Override
  public int hashCode() {
    return getClass().hashCode();
  }
}
