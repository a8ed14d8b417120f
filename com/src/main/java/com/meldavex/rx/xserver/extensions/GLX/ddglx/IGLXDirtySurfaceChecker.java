package com.meldavex.rx.xserver.extensions.GLX.ddglx;

/**
 * Signals the detection of a dirty drawing surface.
 */
public interface IGLXDirtySurfaceChecker
{
  /**
   * Signals the detection of a dirty drawing surface.
   */
  void check();
}
