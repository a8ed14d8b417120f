package com.meldavex.rx.xserver.dix.window;

import com.meldavex.rx.xserver.dix.Window;

import org.jetbrains.annotations.Nullable;

/**
 * visiting functor when walking the window hierarchy
 */
public interface IVisitWindow {
  /**
   * Called for each window visited while walking the window hierarchy.
   */
  WalkTree visit(Window w, @Nullable Object userData);
}
