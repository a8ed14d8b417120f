/*
 * Checked exception for GLX failures, built from a message or a cause.
 */
package com.meldavex.rx.xserver.extensions.GLX.ddglx;

public class GLXException extends Exception
{
  public GLXException(final String message){super(message);}
  public GLXException(Throwable cause) {super(cause);}
}
