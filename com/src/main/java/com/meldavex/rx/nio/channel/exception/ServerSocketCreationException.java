/*
 * Wraps the cause of a failed server socket creation; rethrow throws a new instance whose only
 * content is the given cause.
 */
package com.meldavex.rx.nio.channel.exception;

public class ServerSocketCreationException extends NioException {
  public ServerSocketCreationException(final Throwable cause) {
    super(cause);
  }

  @Override
  public void rethrow(final Throwable causeOfFailure) throws ServerSocketCreationException {
    throw new ServerSocketCreationException(causeOfFailure);
  }
}
