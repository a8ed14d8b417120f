package com.meldavex.rx.xserver.dix.window;

import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.window.shape.IShapeableRegion;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;

import java.awt.Point;

import org.jetbrains.annotations.NotNull;

/**
 * Window geometry: origin, size, border width, and the clip, border and input regions derived from
 * them.
 */
public interface IWindowExtents {
  boolean hasBorder();
  /**
   * @param width The new border-width.
   */
  void setBorderWidth(final int width);
  
  int getBorderWidth();
  
  @NotNull Point getOrigin();
  void setOrigin(final int x, final int y);
  /**
   * @param x Logical x location (dix-space).
   * @param y Logical y location (dix-space).
   */
  void setOriginOutsideBorder(final int x, final int y);
  /**
   * @param x Logical x location (dix-space).
   * @param y Logical y location (dix-space).
   */
  void setOriginInsideBorder(final int x, final int y);
  
  /**
   * Origin with borderWidth applied.
   */
  @NotNull Point getBorderOrigin();
  
  /**
   * Returns short, matching 16-bit X protocol coordinates, while origin and size use int.
   */
  short getX();
  short getY();
  /**
   * Updates x/y from the current origin and border width.
   */
  void calcXY();
  
  int getWidth();
  /**
   * @param width Window width (logical).
   * @param height Window height (logical).
   */
  void setSize(final int width, final int height);
  int getHeight();
  
  IShapeableRegion getRegion(final ShapeKind kind);
  Box getDefaultBorder();
  Region getEffectiveBorder();
  Box getDefaultClip();
  /**
   * @see #updateExtents()
   */
  Region getEffectiveClip();
  /**
   * @see #updateExtents()
   */
  Region getEffectiveInput();
  
  Region getBorderSize();
  Region getWinSize();
  
  /**
   * getEffectiveClip and getEffectiveInput refer here. After changing origin, size or border,
   * refresh these.
   */
  void updateExtents();
}
