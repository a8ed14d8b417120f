/*
 * Declares the callbacks a window sends about lifecycle, clip, size, border clip, background-none,
 * visibility, location, shape, surface and child changes. It extends Serializable, so every
 * implementation is Serializable.
 */
package com.meldavex.rx.xserver.dix.window;

import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;

import java.io.Serializable;

public interface IWindowStateListener extends Serializable {
  void windowDestroyed();
  void windowUnrealizing();
  void windowRealized();
  void windowClipChanged();
  void windowResized();
  void windowBorderClipChanged(Region newBorderClip);
  /**
   * nowNoneAfterChange is true when the background has just become none.
   */
  void windowBackgroundNoneChanged(boolean nowNoneAfterChange);
  
  void windowVisibilityChanged(Visibility newVisibility);
  void windowLocationChanged(int x, int y, int borderWidth);
  void windowShapedChanged(ShapeKind kind, boolean shaped);
  void surfaceChanged();
  void windowChildAdded(Window addedWindow);
  /**
   * See notes on {@link #windowChildAdded(Window)}
   */
  void windowChildRemoved(Window removedWindow);
}
