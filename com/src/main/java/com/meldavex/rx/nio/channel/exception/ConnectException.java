/*
 * Records the remote channel address that a failed connection was aimed at, and is the base for
 * more specific connect failures. Equality and hash code depend only on the address and the exact
 * class.
 */
package com.meldavex.rx.nio.channel.exception;

import com.meldavex.rx.nio.channel.NioChannelAddress;

import org.jetbrains.annotations.NotNull;

public class ConnectException extends NioException {
  @NotNull
  private final NioChannelAddress address;


  public ConnectException(
      final String message,
      @NotNull final NioChannelAddress address
 ) {
    super(message);
    this.address = address;
  }

  public ConnectException(
      final Throwable cause,
      @NotNull final NioChannelAddress address
 ) {
    super(cause);
    this.address = address;
  }

  public ConnectException(
      final String message,
      final Throwable cause,
      @NotNull final NioChannelAddress address
 ) {
    super(message, cause);
    this.address = address;
  }

  @NotNull
  public NioChannelAddress getAddress() {
    return this.address;
  }

  /**
   * Only the cause and the address are passed on, so the new exception's message comes from the
   * cause rather than from this exception's message; subclasses override this method to keep their
   * own type.
   */
  @Override
  public void rethrow(final Throwable causeOfFailure) throws ConnectException {
    throw new ConnectException(causeOfFailure, this.address);
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    // Because getClass is compared, a HostConnectionRefusedException never equals a plain
    // ConnectException, even with the same address.
    if ((o == null) || (this.getClass() != o.getClass())) {
      return false;
    }

    final ConnectException that = (ConnectException) o;

    if (!this.address.equals(that.address)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return this.address.hashCode();
  }
}
