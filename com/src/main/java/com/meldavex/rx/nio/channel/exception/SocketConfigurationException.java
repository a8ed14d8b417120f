/*
 * Signals a failed socket configuration step, with or without a cause; rethrow always builds an
 * instance from the given cause alone.
 */
package com.meldavex.rx.nio.channel.exception;

public class SocketConfigurationException extends NioException {
  public SocketConfigurationException() {
  }

  public SocketConfigurationException(final Throwable cause) {
    super(cause);
  }

  @Override
  public void rethrow(final Throwable causeOfFailure) throws SocketConfigurationException {
    throw new SocketConfigurationException(causeOfFailure);
  }
}
