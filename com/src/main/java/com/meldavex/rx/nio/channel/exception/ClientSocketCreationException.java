/*
 * Wraps the cause of a failed client socket creation; rethrow throws a new instance that carries
 * only the given throwable.
 */
package com.meldavex.rx.nio.channel.exception;

public class ClientSocketCreationException extends NioException {
  public ClientSocketCreationException(final Throwable cause) {
    super(cause);
  }

  @Override
  public void rethrow(final Throwable causeOfFailure) throws ClientSocketCreationException {
    throw new ClientSocketCreationException(causeOfFailure);
  }
}
