/*
 * Declares window queries for root status, parent size and position, and shape and composite
 * state. It also declares two callbacks that report a changed location or shaped state.
 */
package com.meldavex.rx.xserver.dix.window;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;

public interface IWindowExtentsAccessor {
  boolean isRoot();
  
  Region getParentWinSize();
  
  short getParentX();
  
  short getParentY();
  
  boolean isShapeEnabled();
  
  boolean isCompositeRedirected();
  
  void notifyLocationChanged(final int x, final int y, final int borderWidth);
  
  void notifyShapedChanged(final ShapeKind kind, final boolean shaped);

  /**
   * @return true if it owns its composite surface entirely.
   */
  public boolean isCompositeUniqueSurfaceOwner();

}
