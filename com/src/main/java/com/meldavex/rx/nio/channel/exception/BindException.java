/*
 * Carries the channel address that a failed bind was aimed at. Its rethrow method throws a new
 * instance that keeps this message and address and takes the supplied throwable as the cause.
 * Equality and hash code use only the address, so two instances with different messages or causes
 * for the same address compare equal.
 */
package com.meldavex.rx.nio.channel.exception;

import com.meldavex.rx.nio.channel.NioChannelAddress;

import org.jetbrains.annotations.NotNull;

/**
 * This exception is thrown when a channel cannot be bound to a local address.
 */
public class BindException extends NioException {
  @NotNull
  private final NioChannelAddress address;

  public BindException(
      final String message,
      @NotNull final NioChannelAddress address
 ) {
    super(message);
    this.address = address;
  }

  public BindException(@NotNull final NioChannelAddress address) {
    super();
    this.address = address;
  }

  public BindException(
      final Throwable cause,
      @NotNull final NioChannelAddress address
 ) {
    super(cause);
    this.address = address;
  }

  public BindException(
      final String message,
      final Throwable cause,
      @NotNull final NioChannelAddress address
 ) {
    super(message, cause);
    this.address = address;
  }

  /**
   * This method always throws and never returns normally.
   */
  @Override
  public void rethrow(final Throwable causeOfFailure) throws BindException {
    throw new BindException(getMessage(), causeOfFailure, this.address);
  }

  @NotNull
  public NioChannelAddress getAddress() {
    return this.address;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    // Because getClass is compared, an instance of a subclass never equals a plain BindException,
    // even with the same address.
    if ((o == null) || (this.getClass() != o.getClass())) {
      return false;
    }

    final BindException that = (BindException) o;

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
