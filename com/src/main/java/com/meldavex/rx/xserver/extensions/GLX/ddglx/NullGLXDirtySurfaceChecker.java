package com.meldavex.rx.xserver.extensions.GLX.ddglx;

/**
 * Default implementation of {@link IGLXDirtySurfaceChecker IGLXDirtySurfaceChecker} that does nothing.
 */
public class NullGLXDirtySurfaceChecker implements IGLXDirtySurfaceChecker
{
  /**
   * Shared stateless instance; the private constructor keeps it the only one.
   */
  public static final IGLXDirtySurfaceChecker INSTANCE = new NullGLXDirtySurfaceChecker();

  private NullGLXDirtySurfaceChecker(){}

  @Override
  public void check(){/*nop*/}
}
