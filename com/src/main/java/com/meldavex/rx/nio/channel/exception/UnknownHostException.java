/*
 * Keeps the host string that could not be resolved, together with the cause of the failure.
 * Rethrowing creates a new instance with the same host and the given throwable as the cause.
 * Equality and hash code use only the host string and the exact class, so messages and causes are
 * ignored.
 */
package com.meldavex.rx.nio.channel.exception;

import org.jetbrains.annotations.NotNull;

/**
 * This exception is thrown when a channel address cannot be resolved to a specific IP (or similar physical) address.
 */
public class UnknownHostException extends NioException {
  @NotNull
  private final String host;

  public UnknownHostException(
      final Throwable cause,
      @NotNull final String host
 ) {
    super(cause);
    this.host = host;
  }

  @NotNull
  public String getHost() {
    return this.host;
  }

  @Override
  public void rethrow(final Throwable causeOfFailure) throws UnknownHostException {
    throw new UnknownHostException(causeOfFailure, this.host);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (this.getClass() != o.getClass())) {
      return false;
    }

    final UnknownHostException that = (UnknownHostException) o;

    if (!this.host.equals(that.host)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return this.host.hashCode();
  }
}
